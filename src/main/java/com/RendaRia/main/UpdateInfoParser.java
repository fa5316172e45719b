package com.RendaRia.main;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Парсер с данными об обновлениях
 */
public class UpdateInfoParser {

    public UpdateInfo parse(StringBuilder JSON) {
        UpdateInfo updInfo = null;
        try {
            updInfo = new UpdateInfo(0, 0);
            JSONObject jsonObject = (JSONObject) new JSONTokener(JSON.toString()).nextValue();
            // A response with a status of "error" returns null. A missing status does not stop
            // parsing.
            String status = null;
            //попытка выяснить статус операции
            try {
                status = jsonObject.getString("status");
                // This throws when there is no message, so an "error" status without a message is
                // skipped by the catch and parsing continues.
                jsonObject.getString("message");
                if (status != null && status.equals("error")) {
                    return null;
                }
            } catch (Exception ex) { //статуса в ответе нет
            }
            //updates
            JSONArray newsUpdates = jsonObject.getJSONArray("newsupdates");
            // The newcnt of every entry is added up. Both arrays must be present, or the result
            // is null.
            for (int i = 0; i < newsUpdates.length(); i++) {
                JSONObject newsUpdate = newsUpdates.getJSONObject(i);
                updInfo.newsUpdCnt += newsUpdate.getInt("newcnt");
            }
            JSONArray leadsUpdates = jsonObject.getJSONArray("leadsupdates");
            for (int i = 0; i < leadsUpdates.length(); i++) {
                JSONObject leadsUpdate = leadsUpdates.getJSONObject(i);
                updInfo.ordersUpdCnt += leadsUpdate.getInt("newcnt");
            }
        } catch (Exception ex) {
            updInfo = null;
        }
        return updInfo;
    }
}
