/*
 * Turns a JSON reply into Results, building one OrderGroup per "groups" entry and handing out the
 * flat "links" array among the groups by matching "type".
 */
package com.RendaRia.main;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Парсер Результатов работ
 */
public class ResultsParser {

    public Results parse(StringBuilder JSON) {
        Results res = null;
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(JSON.toString()).nextValue();
            //general
            JSONArray groups = jsonObject.getJSONArray("groups");
            JSONArray links = jsonObject.getJSONArray("links");
            res = new Results(jsonObject.getString("stopped"));
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                Results.OrderGroup orderGroup = new Results.OrderGroup(0, group.getString("type"),
                        Utils.escapeString(group.getString("name")), group.getString("value"));
                // Each group scans the whole links array. A link whose type matches no group is
                // dropped, and a link matching several groups with the same type is added to each
                // of them.
                for (int j = 0; j < links.length(); j++) {
                    JSONObject link = links.getJSONObject(j);
                    // get returns the raw value, so a numeric link type such as 3 does not equal
                    // the group's string "3" and that link is skipped; a link with no "type"
                    // throws here.
                    if (orderGroup.type.equals(link.get("type"))) {
                        orderGroup.addOrder(Utils.escapeString(link.getString("name")), link.getString("link"));
                    }
                }
                res.addOrderGroup(orderGroup);
            }
        } catch (Exception ex) {
            // A missing key or a non-object reply makes the whole result null, and any groups
            // already built are discarded.
            res = null;
        }
        return res;
    }
}
