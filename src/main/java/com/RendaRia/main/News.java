/*
 * Holds news entries in insertion order, each with string fields and a state from Utils.checkState
 * computed once at construction. The parser fills the list through addNewsItem, and callers read
 * entries by index.
 */
package com.RendaRia.main;

import android.content.Context;

import java.util.LinkedList;

public class News {
	public static class NewsItem {

		public String id;
		public String time;
		public String label;
		public String note;
		public String noteFull;
		public String url;
		public String commentsCnt;
		/**
		 * Fixed at construction and not recomputed when other fields change.
		 */
		public int state;
		
		public NewsItem(Context cont, String nId, String nTime, String nLabel, String nNote, String nNoteFull, String nUrl, String nComments) {
			id = nId;
			time = nTime;
			label = nLabel;
			note = nNote;
			noteFull = nNoteFull;
			url = nUrl;
			commentsCnt = nComments;
			// state comes from Utils.checkState, judged against the news timestamp.
			state = Utils.checkState(cont, Utils.MODE_NEWS, nTime);
		}
	}
	
	public News(){

	}

	/**
	 * Public and mutable; the add, remove and get methods operate on it by index.
	 */
	public LinkedList<NewsItem> news = new LinkedList<NewsItem>();
	
	public void clearNewsItems() {
		news.clear();
	}
	public void addNewsItem(Context cont, String nId, String nTime, String nLabel, String nNote, String nNoteFull, String nUrl, String nComments) {
		news.add(new NewsItem(cont, nId, nTime, nLabel, nNote, nNoteFull, nUrl, nComments));
	}
	public void removeNewsItem(int ind) {
		// An index outside 0..size-1 makes remove and get throw IndexOutOfBoundsException.
		news.remove(ind);
	}
	public NewsItem getNewsItem(int ind) {
		return news.get(ind);
	}
}
