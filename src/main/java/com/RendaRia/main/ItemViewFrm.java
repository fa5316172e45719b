/*
 * Shows one news item or one comment as a single-row list, chosen by the int extra "MODE".
 * onCreate builds every view first, then setMode stores the mode, sets the header text and toolbar
 * visibility, rebuilds the item from the intent extras and installs a one-row adapter. In news
 * mode the toolbar can open the comments screen for a result, share the item or open its source. A
 * returned comment count updates the item, the shown row, the intent and this activity's result. A
 * configuration change rebuilds all views and reruns setMode.
 */
package com.RendaRia.main;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;

public class ItemViewFrm 
		extends ListActivity 
		implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Mode value for a news item; it shares the value 0 with GET_COMMENTS_NEWS, but that one is a
	 * request code and is only compared in onActivityResult.
	 */
	public static final int ITEM_TYPE_NEWS = 0;
	public static final int GET_COMMENTS_NEWS = 0;
	
	public static final int ITEM_TYPE_COMMENT = 1;

	private ListView list;
	
	/**
	 * Holds ITEM_TYPE_NEWS or ITEM_TYPE_COMMENT; any other value makes setModeView return early,
	 * so no item is read and no adapter is set.
	 */
	private int currentMode;
	
	/**
	 * Only the item matching currentMode is filled by getModeData; the other stays null.
	 */
	private News.NewsItem newsItem;
	private Comments.CommentsItem commentsItem;
	
	private LinearLayout headerRefresh;
    private TextView headerText;
    private ImageView headerImage;
    
    private RelativeLayout toolBarRLayout;
    private GridView toolBar;
    
    private LinearLayout bodyHeader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// getExtras() must be non-null here, and initViews has to run first, because setModeView
		// uses headerText, bodyHeader and the toolbar views that it looks up.
		setMode(getIntent().getExtras().getInt("MODE"));
	} 

	/*
	 * View functions
	 */

	public void setMode(int mode) {
		// setModeView reads the item and sets the adapter, then setToolBarView sizes the toolbar,
		// so a mode change rebuilds the whole screen.
		currentMode = mode;
		setModeView();
		setToolBarView();
	}
	
	public void setResultData() {
		// In news mode the result carries the item's id and current comment count; comment mode
		// still returns RESULT_OK but with an empty intent.
		Intent data = new Intent();
		switch (currentMode) {
		case ITEM_TYPE_NEWS:
			data.putExtra("ID", newsItem.id);
			data.putExtra("COUNT", newsItem.commentsCnt);
			break;
		case ITEM_TYPE_COMMENT:
			break;
		}
		setResult(RESULT_OK, data);
	}
	/**
	 * Rebuilds the item from the intent extras on every call, so values changed at runtime survive
	 * only if they are also written back to the intent.
	 */
	public void getModeData() {
		switch (currentMode) {
		case ITEM_TYPE_NEWS:
			newsItem = new News.NewsItem(
					this, 
					getIntent().getExtras().getString("ID"), 
					getIntent().getExtras().getString("TIME"),
					getIntent().getExtras().getString("LABEL"), 
					getIntent().getExtras().getString("NOTE"), 
					getIntent().getExtras().getString("NOTEFULL"), 
					getIntent().getExtras().getString("URL"), 
					getIntent().getExtras().getString("COMMENTSCNT"));
			break;
		case ITEM_TYPE_COMMENT:
			commentsItem = new Comments.CommentsItem(
					getIntent().getExtras().getString("USER"), 
					getIntent().getExtras().getString("TIME"),
					getIntent().getExtras().getString("TEXT"), 
					getIntent().getExtras().getString("TEXTFULL"));
			break;
		default:
			// An unknown mode returns before refreshView, so no adapter is installed.
			return;
		}
		refreshView();
	}
	/**
	 * Static, so it is shared by all instances; builToolsItems replaces it with a new list on
	 * every initViews.
	 */
	private static LinkedList<MainFrm.ToolsItem> tools;
	/**
	 * Builds three entries: comments, share and source, in that order. setToolBarView uses the
	 * list size, 3, as the grid's column count.
	 */
	private void builToolsItems() {
		tools = new LinkedList<MainFrm.ToolsItem>();
		tools.add(new MainFrm.ToolsItem(0, this.getResources().getColor(R.color.tool_btn_unch), "КОММЕНТАРИИ", R.drawable.comments_toolbar, true));
		tools.add(new MainFrm.ToolsItem(0, this.getResources().getColor(R.color.tool_btn_unch), "ПОДЕЛИТЬСЯ", R.drawable.share_toolbar, true));
		tools.add(new MainFrm.ToolsItem(0, this.getResources().getColor(R.color.tool_btn_unch), "ИСТОЧНИК", R.drawable.link_toolbar, true));
	}	
	private void initViews() {
		// setContentView must come first, because every later step looks views up in that layout.
		buildCommonView();
		buildHeaderView();
		buildBodyHeaderView();
		buildListView();
		buildToolsView();
	}
	public void buildCommonView() {
		setContentView(R.layout.main);
	}
    public void buildHeaderView(){
		headerText = (TextView)findViewById(R.id.headerText);
		headerImage = (ImageView)findViewById(R.id.headerImg);
		// The header image is hidden and the header is not clickable, so this screen offers no
		// refresh.
		headerImage.setVisibility(View.GONE);
		headerRefresh = (LinearLayout)findViewById(R.id.headerLLyaout);
		headerRefresh.setClickable(false);
	}
    public void buildBodyHeaderView() {
    	bodyHeader = (LinearLayout)findViewById(R.id.bodyHeader);
    }
	public void buildListView() {
		// getListView requires the content layout set in buildCommonView to contain the
		// ListActivity list view.
		list = getListView();
		list.setOnItemClickListener(this);
		// Each row fades in over 150 ms while sliding down from one own height above its place
		// over 200 ms; the 0.5 delay staggers rows by half the animation duration, though only one
		// row is ever shown.
		AnimationSet set = new AnimationSet(true);
        Animation a = new AlphaAnimation(0.0f, 1.0f);
        a.setDuration(150);
        set.addAnimation(a);
        
        a = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
        		Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
        a.setDuration(200);
        set.addAnimation(a);
        
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        list.setLayoutAnimation(controller);
    	list.setOnItemClickListener(this);
	}
	public void setModeView() {
		// The body header is hidden in every mode, including unknown ones, because this runs
		// before the switch.
		bodyHeader.setVisibility(View.GONE);
		switch (currentMode) {
		case ITEM_TYPE_NEWS:	
			headerText.setText("НОВОСТИ");
			getModeData();
			// The toolbar area and grid are shown only for news; comment mode hides both.
			toolBarRLayout.setVisibility(View.VISIBLE);
			toolBar.setVisibility(View.VISIBLE);
			break;
		case ITEM_TYPE_COMMENT:
			headerText.setText("КОММЕНТАРИИ");
			getModeData();
			toolBarRLayout.setVisibility(View.GONE);
			toolBar.setVisibility(View.GONE);
			break;
		default:
			return;
		}
	}
	public void refreshView() {
		switch (currentMode) {
		case ITEM_TYPE_NEWS:	
			// A new adapter is made on each refresh; it keeps a reference to newsItem, so later
			// field changes appear on the next redraw.
			setListAdapter(new NewsItemAdapter(this, newsItem));
			break;
		case ITEM_TYPE_COMMENT:
			setListAdapter(new CommentsItemAdapter(this, commentsItem));
			break;
		}
	}
	public void refreshCommentsCnt(String count) {
		switch (currentMode) {
		case ITEM_TYPE_NEWS:
			newsItem.commentsCnt = count;
			// Kept in the intent too, because getModeData rebuilds the item from it on a
			// configuration change.
			getIntent().putExtra("COMMENTSCNT", count);
			// The adapter sets the row's id to its position, so the single row has id 0; if the
			// row is not laid out yet, elem is null and only the item and the intent are updated.
			final View elem = list.findViewById(0);
			if (elem != null) {
				// The tag is the holder that NewsItemAdapter.getView stored on the row.
				NewsItemAdapter.ValueViewHolder valHolder = (NewsItemAdapter.ValueViewHolder)elem.getTag();
				valHolder.commentsCnt.setText(newsItem.commentsCnt);
			}
			// Refreshes the activity result so the caller receives the new count when this screen
			// closes.
			setResultData();
			break;
		case ITEM_TYPE_COMMENT:
			break;
		}
	}
	
	public void buildToolsView() {
		// The tools list must be built before the adapter here and the column count in
		// setToolBarView use it.
		builToolsItems();
		toolBarRLayout = (RelativeLayout)findViewById(R.id.toolBarRLayout);
		toolBar = (GridView)findViewById(R.id.toolBar);
		toolBar.setAdapter(new MainFrm.ToolBarAdapter(this, tools));
	}
	public void setToolBarView() {
		// Column count equals the number of tools, 3, so all buttons fit in one row.
		toolBar.setNumColumns(tools.size());
		toolBar.setAdapter(new MainFrm.ToolBarAdapter(this, tools));
	}
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Rebuilding calls setContentView again, which drops the old views; setMode then rereads
		// the item from the intent, which holds the latest count.
		initViews();
		setMode(currentMode);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both modes ignore row clicks.
		switch (currentMode) {
		case ITEM_TYPE_NEWS:	
			break;
		case ITEM_TYPE_COMMENT:
			break;
		}			
	}	
	
	@Override
	public void onClick(View v) {
		// Views without a tag are ignored, and the buttons act only in news mode; a tag that is
		// not an integer throws, and the exception is swallowed.
		if (v.getTag() != null) {
			if (currentMode == ITEM_TYPE_NEWS) {
				try{
					final int tag = Integer.parseInt(v.getTag().toString());
					switch (tag) {
					case 0: // comments
						final Intent intentComments = new Intent(this, CommentsFrm.class);
						intentComments.putExtra("ID", newsItem.id);
						intentComments.putExtra("COUNT", newsItem.commentsCnt);
						// A null label or the literal text "null" counts as missing; the theme
						// then becomes the first 50 characters of the note plus "...", so a
						// 120-character note gives 50 + "..." and a 30-character note gives all 30
						// + "...".
						if (newsItem.label != null && !newsItem.label.equals("null"))
							intentComments.putExtra("THEME", newsItem.label); 
						else {
							intentComments.putExtra("THEME", newsItem.note.substring(0, Math.min(50, newsItem.note.length()))+"...");
						}
						intentComments.putExtra("LINK", newsItem.url);
						intentComments.putExtra("MODE", Utils.MODE_NEWS_COMMENTS);
						// The request code GET_COMMENTS_NEWS is what onActivityResult checks to
						// apply the returned count.
						startActivityForResult(intentComments, GET_COMMENTS_NEWS);
						break;
					case 1: 
						// The shared text is this prefix, then the label or the shortened note,
						// then ": " and the item url.
						String text = "РосПил - ";
						if (newsItem.label != null && !newsItem.label.equals("null"))
							text += newsItem.label; 
						else {
							text += newsItem.note.substring(0, Math.min(50, newsItem.note.length()))+"...";
						}
						Utils.share(this, "РосПил - Новости", text+": "+newsItem.url);
						break;
					case 2: // source
						Utils.showLink(this, newsItem.url, 0);
						break;
					}
				} catch (Exception err) { }
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to the comments request with data is applied; its extras must be
		// present and COUNT is read as a string.
		if (requestCode == GET_COMMENTS_NEWS) {
			if (resultCode == RESULT_OK && data != null)
				refreshCommentsCnt(data.getExtras().getString("COUNT"));
		}
	}

	/*
	 * View adapters	
	 */

	private static class NewsItemAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context cont;
        private News.NewsItem item;
        
        public NewsItemAdapter(Context context, News.NewsItem nItem) {
            cont = context;
            item = nItem;
            mInflater = LayoutInflater.from(cont);
        }
        /**
         * Always a single row, the one item passed to the constructor.
         */
        public int getCount() {
            return 1;
        }
        public Object getItem(int position) {
            return item;
        }
        public long getItemId(int position) {
            // The news id string must parse as a long, or NumberFormatException is thrown.
            return Long.parseLong(item.id);
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
        	ValueViewHolder valHolder;
            // A row is inflated only when none is recycled; its holder is stored in the tag so
            // reused rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.news_item_view, null);
                valHolder = new ValueViewHolder();
                valHolder.label = (TextView) convertView.findViewById(R.id.label);
                valHolder.text = (TextView) convertView.findViewById(R.id.text);
                valHolder.time = (TextView) convertView.findViewById(R.id.time);
                valHolder.commentsCnt = (TextView) convertView.findViewById(R.id.commentsCnt);
                convertView.setTag(valHolder);
            } else 
            	valHolder = (ValueViewHolder) convertView.getTag();
            
            // A null label or the literal text "null" hides the label view instead of showing it.
            if (item.label != null && !item.label.equals("null")) {
            	valHolder.label.setVisibility(View.VISIBLE);
            	valHolder.label.setText(item.label);
            } else {
            	valHolder.label.setVisibility(View.GONE);
            }
            valHolder.text.setText(item.noteFull);
            // item.time is treated as a unix timestamp string and formatted by Utils.
            valHolder.time.setText(Utils.strDateFromUnixTimeStamp(item.time));
            valHolder.commentsCnt.setText(item.commentsCnt);
           
            valHolder.label.setTag(position);
            // Setting the row id to its position, 0, is what lets refreshCommentsCnt find the row
            // with findViewById(0).
            convertView.setId(position);
            return convertView;
        }
        /**
         * Its fields are package-private so the activity can update commentsCnt directly without
         * rebuilding the adapter.
         */
        public static class ValueViewHolder {
            TextView label;
            TextView text;
            TextView time;
            TextView commentsCnt;
        }
    }

	private static class CommentsItemAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context cont;
        private Comments.CommentsItem item;
        
        public CommentsItemAdapter(Context context, Comments.CommentsItem nItem) {
            cont = context;
            item = nItem;
            mInflater = LayoutInflater.from(cont);
        }
        public int getCount() {
            // Always a single row holding the one comment.
            return 1;
        }
        public Object getItem(int position) {
            return item;
        }
        public long getItemId(int position) {
            // Uses the item's hashCode as the row id.
            return item.hashCode();
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
        	ValueViewHolder valHolder;
            if (convertView == null) {
                // Inflates the comment row once and caches its holder in the tag for reuse.
                convertView = mInflater.inflate(R.layout.comments_item_view, null);
                valHolder = new ValueViewHolder();
                valHolder.user = (TextView) convertView.findViewById(R.id.user);
                valHolder.time = (TextView) convertView.findViewById(R.id.time);
                valHolder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(valHolder);
            } else 
            	valHolder = (ValueViewHolder) convertView.getTag();

            valHolder.user.setText(item.user);
            // A time containing dots is shown with each dot replaced by a slash, so "1.2.3"
            // becomes "1/2/3"; any other value is formatted as a unix timestamp.
            if (item.time.contains(".")) 
            	valHolder.time.setText(item.time.replace(".", "/"));
            else
            	valHolder.time.setText(Utils.strDateFromUnixTimeStamp(item.time));
            valHolder.text.setText(item.textFull);
            
   			// The row id equals the position, 0, for the single row.
   			convertView.setId(position);
            return convertView;
        }
        public static class ValueViewHolder {
            TextView user;
            TextView text;
            TextView time;
        }
    }
}
