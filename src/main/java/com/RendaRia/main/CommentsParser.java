/*
 * Parses a JSON reply holding a "comments" array into a Comments object. Each entry supplies its
 * user_name and created_ts, a preview shortened by makeBreef and then escaped, and the escaped
 * full comment.
 */
package com.RendaRia.main;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommentsParser {
    public Comments parse(Context cont, StringBuilder result) {
        Comments rslt = null;
    	try
    	{
    		JSONObject object = (JSONObject) new JSONTokener(result.toString()).nextValue();
    		JSONArray posts = object.getJSONArray("comments");
    		rslt = new Comments();
    		for(int i=0; i < posts.length(); i++)
    		{
    			JSONObject post = posts.getJSONObject(i);
    			// addCommentsItem prepends, so the result is in reverse array order: an array a,
    			// b, c yields c, b, a.
    			rslt.addCommentsItem(post.getString("user_name"), post.getString("created_ts"),
    					Utils.escapeString(Utils.makeBreef(cont, post.getString("comment"))), Utils.escapeString(post.getString("comment")));
    		}
    	}
    	catch (Exception ex)
    	{
    		// Any parse failure gives null, not a partial list.
    		rslt = null;
    	}
    	return rslt;
    }
}
