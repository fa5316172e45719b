/*
 * Turns a JSON object with a "news" array into a News list, keeping array order. Any missing field
 * or bad JSON discards the items already parsed and returns null.
 */
package com.RendaRia.main;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewsParser {

	public News parse(Context cont, StringBuilder str) {

		try{
			final News newsList = new News();
			final JSONObject jMain = (JSONObject)new JSONTokener(str.toString()).nextValue();
			final JSONArray jNews = jMain.getJSONArray("news");

			for (int ind=0;ind<jNews.length();ind++) {
				final JSONObject jItem = jNews.getJSONObject(ind);
					
				newsList.addNewsItem(
						cont, 
						jItem.getString("id"),
						jItem.getString("created_ts"),
						Utils.escapeString(jItem.getString("title")),
						Utils.escapeString(Utils.makeBreef(cont, jItem.getString("postbody"))),
						Utils.escapeString(jItem.getString("postbody")),
						String.format("http://%s%s", Utils.getSettings(cont, "server"), jItem.getString("url")),
						jItem.getString("comments_count"));
			}
			return newsList;
		} catch (Exception err) {
		}
		return null;
	}
}
