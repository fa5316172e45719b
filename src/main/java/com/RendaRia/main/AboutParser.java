/*
 * Turns a JSON reply into a list of strings: each object in the reply's "about" array contributes
 * its "text" field, passed through Utils.escapeString, in array order.
 */
package com.RendaRia.main;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AboutParser {
    public LinkedList<String> parse(StringBuilder result) {
        LinkedList<String> rslt = null;
    	try
    	{
    		JSONObject object = (JSONObject) new JSONTokener(result.toString()).nextValue();
    		JSONArray posts = object.getJSONArray("about");
    		rslt = new LinkedList<String>();
    		for(int i=0; i < posts.length(); i++)
    		{
    			rslt.add(Utils.escapeString(posts.getJSONObject(i).getString("text")));
    		}
    	}
    	catch (Exception ex)
    	{
    		// Any failure gives null rather than a partial list, such as a top-level value that is
    		// not an object, a missing key or a non-string entry.
    		rslt = null;
    	}
    	return rslt;
    } 
}
