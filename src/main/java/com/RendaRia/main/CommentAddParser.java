/*
 * Parses the server's reply to posting a comment. The status and message become the returned
 * Response. The posted comment itself is stored in the public newComment field, which the caller
 * reads after parse returns.
 */
package com.RendaRia.main;

import android.content.Context;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CommentAddParser {
	public Comments.CommentsItem newComment;
    public Response parse(Context cont, StringBuilder result) {
        Response rslt = null;
    	try
    	{
    		JSONObject object = (JSONObject) new JSONTokener(result.toString()).nextValue();
    		rslt = new Response(object.getString("status"), object.getString("message"));
    		// The comment text has its tags removed twice: one copy is shortened by makeBreef for
    		// the list preview, and the other is escaped to serve as the full text.
    		newComment = new Comments.CommentsItem(object.getString("user_name"),
    											object.getString("ts"),
    											Utils.makeBreef(cont, Utils.removeTags(object.getString("comment"))),
    											Utils.escapeString(Utils.removeTags(object.getString("comment"))));
    	}
    	catch (Exception ex)
    	{
    		// newComment is not reset here, so after a failure it may still hold the comment from
    		// an earlier call.
    		rslt = null;
    	}
    	return rslt;
    }
}
