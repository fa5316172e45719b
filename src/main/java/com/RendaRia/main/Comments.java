/*
 * Holds an ordered list of comment entries, each with a user, a time, a shortened text and the
 * full text. The plain add methods put a new entry at the front of the list, while the "Last"
 * variants append it at the end.
 */
package com.RendaRia.main;

import java.util.LinkedList;

public class Comments {
	public LinkedList<CommentsItem> comments;
	public static class CommentsItem {
		public String user;
		public String time;
		public String text;
		/**
		 * Full comment text, kept beside the shortened text so views can tell whether more remains
		 * to show.
		 */
		public String textFull;
		
		public CommentsItem(String iUser, String iTime, String iText, String iTextFull) {
			this.user = iUser;
			this.time = iTime;
			this.text = iText;
			this.textFull = iTextFull;
		}
	}
	
	public Comments() {
		this.comments = new LinkedList<CommentsItem>();
	}
	
	public void clearCommentsItems() {
		this.comments.clear();
	}
	
	/**
	 * Prepends, so adding the elements of a server array in order leaves the last element at index
	 * 0.
	 */
	public void addCommentsItem(String user, String time, String text, String textFull) {
		this.comments.addFirst(new CommentsItem(user, time, text, textFull));
	}
	
	public void addCommentsItem(CommentsItem itm) {
		this.comments.addFirst(itm);
	}
	
	public void addCommentsItemLast(String user, String time, String text, String textFull) {
		this.comments.add(new CommentsItem(user, time, text, textFull));
	}
	
	public void addCommentsItemLast(CommentsItem itm) {
		this.comments.add(itm);
	}
	
	/**
	 * num is a list index; an index out of range throws IndexOutOfBoundsException, as LinkedList
	 * does.
	 */
	public void removeCommentsItem(int num) {
		this.comments.remove(num);
	}
	
	public CommentsItem getCommentsItem(int num) {
		return this.comments.get(num);
	}
}
