/*
 * Turns a JSON reply into a Reports object. The top-level "income" and "spend" strings become the
 * totals, and each entry of the "spends" array adds one spend built from its "ts", its escaped
 * "description" and its "amount".
 */
package com.RendaRia.main;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Парсер списка отчетов
 */
public class ReportsParser {

    public Reports parse(StringBuilder JSON) {
        Reports reports = null;
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(JSON.toString()).nextValue();
            //general
            JSONArray spends = jsonObject.getJSONArray("spends");
            reports = new Reports(jsonObject.getString("income"), jsonObject.getString("spend"));
            for (int i = 0; i < spends.length(); i++) {
                JSONObject spend = spends.getJSONObject(i);
                reports.addSpend(spend.getString("ts"), Utils.escapeString(spend.getString("description")),
                        spend.getString("amount"));
            }
        } catch (Exception ex) {
            // A reply that is not a JSON object (the cast throws) or lacks any key lands here, so
            // callers get null instead of a half-filled report.
            reports = null;
        }
        return reports;
    }
}
