/*
 * Parses a login reply from JSON into a Response holding its status and message. On the OK status
 * it stores the name and user id under "luser" and "luserid"; any other status clears both. Any
 * parse failure or missing field also clears both and returns null.
 */
package com.RendaRia.main;

import android.content.Context;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginParser {
	public Response parse(Context cont, StringBuilder str) {
		try{
			final JSONObject jMain = (JSONObject)new JSONTokener(str.toString()).nextValue();
			final Response retVal = new Response(jMain.getString("status"), jMain.getString("message"));
			
			if (retVal.respCode.equals(Response.okResp)) {
				Utils.setSettings(cont, "luser", jMain.getString("name"));
				Utils.setSettings(cont, "luserid", jMain.getString("userid"));
			} else {
				Utils.setSettings(cont, "luser", "");
				Utils.setSettings(cont, "luserid", "");
			}
			return retVal;
		} catch (Exception err) {
			Utils.setSettings(cont, "luser", "");
			Utils.setSettings(cont, "luserid", "");
		}
		return null;
	}
}
