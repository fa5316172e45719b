/*
 * Turns a JSON object with a "list" array into an Orders list in array order. Any missing field or
 * bad JSON discards the partial list and returns null.
 */
package com.RendaRia.main;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OrdersParser {

	public Orders parse(Context cont, StringBuilder str) {

		try{
			final Orders orderList = new Orders();

			final JSONObject jMain = (JSONObject)new JSONTokener(str.toString()).nextValue();
			final JSONArray jOrders = jMain.getJSONArray("list");
			
			for (int ind=0;ind<jOrders.length();ind++) {
				final JSONObject jItem = jOrders.getJSONObject(ind);
					
				orderList.addOrder(cont,
						jItem.getString("leadid"),
						jItem.getString("published_ts"),
						Utils.escapeString(jItem.getString("title")),
						jItem.getString("amount"),
						Utils.escapeString(jItem.getString("org_name")),
						Utils.escapeString(jItem.getString("whyfraud")),
						Utils.escapeString(jItem.getString("description")),
						Utils.escapeString(jItem.getString("status")),
						jItem.getString("link"),
						jItem.getString("comments_count").equals("null") ? "0" : jItem.getString("comments_count"));
			}
			return orderList;
		} catch (Exception err) {

		}
		return null;
	}
}
