/*
 * Activity that lists the comments on one item, identified by the ID intent extra, and loads them
 * from the server page by page. Pages are requested from the highest number downwards: page starts
 * at the count derived from COUNT and comments_limit, and getNextPage decrements it. Fetched pages
 * are merged into the shared comments object by addComments, and new posts are merged by
 * addComment. refreshView then rebinds that object to CommentsAdapter, and setResultData reports
 * the ID and the current total back to the caller. A toolbar offers three actions: adding a
 * comment (after logging in), sharing, and opening the source link.
 */
package com.RendaRia.main;

import android.app.Dialog;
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
import android.widget.Toast;

import java.util.LinkedList;

public class CommentsFrm extends ListActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private LinearLayout headerRefresh;
	private ImageView headerImage;
	private TextView headerText;
	private LinearLayout bodyHeader;
	private ListView list;
	private RelativeLayout toolBarRLayout;
	private GridView toolBar;
	/**
	 * Static, so every instance shares it; each buildToolsView call replaces it.
	 */
	private static LinkedList<MainFrm.ToolsItem> tools;
	/**
	 * Either Utils.MODE_COMMENTS or Utils.MODE_NEWS_COMMENTS; any other value leaves the views and
	 * loading untouched, because none of the switches has a default.
	 */
	private int currentMode;
	public Comments comments;
	public static final int DIALOG_COMMENTS = 0;
	/**
	 * Next page to request. It counts down toward 1, and while it is above 1 the "more" footer is
	 * shown.
	 */
	public int page;
	/**
	 * Server-side comment total, taken from COUNT and incremented for each comment added in this
	 * screen.
	 */
	private int totalCount;
	private String leadID;
	/**
	 * Page size kept as a string setting and parsed to int wherever it is compared; a non-numeric
	 * value makes parseInt throw.
	 */
	private String commentsLimit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commentsLimit = Utils.getSettings(this, "comments_limit");
		// Assumes the intent carries extras; if it has none, getExtras() returns null and this
		// call throws.
		if (this.getIntent().getExtras().getString("COUNT") != null)
			totalCount = Integer.parseInt(this.getIntent().getExtras().getString("COUNT"));
		else
			totalCount = 0;
		if (this.getIntent().getExtras().getString("ID") != null)
			leadID = this.getIntent().getExtras().getString("ID");
		else
			leadID = "0";
		// page starts at the value from getPagesCount, the first page fetched; later pages are
		// fetched by counting down from it.
		page = Utils.getPagesCount(Integer.parseInt(commentsLimit), totalCount);
		
		// Views must exist before setMode, because setModeView writes to headerText, bodyHeader
		// and the toolbar.
		initViews();
		
		// Without a MODE extra nothing is loaded and the list stays empty.
		if (this.getIntent().getExtras().get("MODE") != null)
    	{
    		setMode(this.getIntent().getExtras().getInt("MODE"));
    	}
	}
	
	public void setMode(int mode) {
		currentMode = mode;
		setModeView();
		setToolBarView();
	}
	
	/**
	 * COUNT is reported as "0" while nothing has been loaded or added, even if totalCount is
	 * larger.
	 */
	public void setResultData() {
		Intent data = new Intent();
		data.putExtra("ID", this.leadID);
		if (this.comments != null)
			data.putExtra("COUNT", String.valueOf(totalCount));
		else
			data.putExtra("COUNT", "0");
		this.setResult(RESULT_OK, data);
	}
	
	/**
	 * If no comments are held yet, isNext is forced to true, so the first call always fetches;
	 * otherwise a false isNext only redraws what is already held.
	 */
	public void getModeData(boolean isNext) {
		int loadMode = -1;
		switch (currentMode)
		{ 
			case Utils.MODE_COMMENTS:
				loadMode = Utils.MODE_COMMENTS;
				if (this.comments == null)
					isNext = true;
				break;
			case Utils.MODE_NEWS_COMMENTS:
				loadMode = Utils.MODE_NEWS_COMMENTS;
				if (this.comments == null)
					isNext = true;
				break;
		}
		if (loadMode != -1)
		{
			if (isNext)
			{
				// Sends leadid, the current page and perpage to the loader for the current mode.
				DataManager dl = new DataManager(this, loadMode);
				dl.addParam(new DataManager.Post("leadid", leadID));
				dl.addParam(new DataManager.Post("page", String.valueOf(page)));
				dl.addParam(new DataManager.Post("perpage", commentsLimit));
				dl.execute((Void)null);
			}
			else
			{
				refreshView();
			}
		}
	}
	
	/**
	 * Copies the new item to the front of the list, increments totalCount and reports the new
	 * count to the caller immediately.
	 */
	public void addComment(Comments.CommentsItem newComment) {
		if (this.comments == null)
			this.comments = new Comments();
		this.comments.addCommentsItem(newComment.user, newComment.time, newComment.text, newComment.textFull);
		this.totalCount++; 
		this.setResultData();
		refreshView();
		
	}
	
	public void addComments(Comments newComments) {
		// top is the row to scroll to. It stays 0 unless the held list already exceeds one page,
		// in which case it is the index of the first appended item; for example, 25 held with a
		// limit of 20 gives a top of 25.
		int top = 0;
		if (this.comments == null)
			this.comments = newComments;
		else
		{
			if (this.comments.comments.size() > 0)
			{
				if (this.comments.comments.size() > Integer.parseInt(commentsLimit))
					top = this.comments.comments.size();
				for (int i=0; i < newComments.comments.size(); i++)
					this.comments.addCommentsItemLast(newComments.comments.get(i));
			}
			else
			{
				// An empty held list is replaced by the incoming list object rather than filled
				// from it.
				this.comments.comments = newComments.comments;
			}
		}
		// Fetches the next page at once instead of drawing when the server has more comments, a
		// lower page remains and less than one page is held. Example: total 45, limit 20, 5 held
		// from a short last page, page 3: page 2 is requested.
		if (totalCount > this.comments.comments.size() && page != 1 && Integer.parseInt(commentsLimit) > this.comments.comments.size())
		{
			getNextPage();
		}
		else
		{
			refreshView();
			list.setSelection(top);
		}
	}
	
	/**
	 * Does nothing at page 1 or below, so no page number under 1 is ever requested.
	 */
	public void getNextPage()
	{
		if (page >= 2)
		{
			page--;
			getModeData(true);
		}
	}
	
	/**
	 * The three entries are add, share and source link, matching cases 0, 1 and 2 in onClick.
	 */
	private void builToolsItems() {
		tools = new LinkedList<MainFrm.ToolsItem>();
		tools.add(new MainFrm.ToolsItem(0, this.getResources().getColor(R.color.tool_btn_unch), "ДОБАВИТЬ", R.drawable.add_toolbar, true)); 
		tools.add(new MainFrm.ToolsItem(0, this.getResources().getColor(R.color.tool_btn_unch), "ПОДЕЛИТЬСЯ", R.drawable.share_toolbar, true));
		tools.add(new MainFrm.ToolsItem(0, this.getResources().getColor(R.color.tool_btn_unch), "ИСТОЧНИК", R.drawable.link_toolbar, true));
	}
	
	/**
	 * Also rerun by onConfigurationChanged; setContentView makes a new view tree, so every cached
	 * view field must be looked up again.
	 */
	private void initViews() {
		
		buildCommonView();
		
		buildHeaderView();
		
		buildBodyHeaderView();
		
		buildListView();
		
		buildToolsView();
	}
	
	public void buildCommonView() {
		setContentView(R.layout.main);
	}
	
	public void buildHeaderView() {
		headerText = (TextView) this.findViewById(R.id.headerText);
		headerImage = (ImageView) this.findViewById(R.id.headerImg);
		// In this screen the header image is hidden and the header does not respond to clicks.
		headerImage.setVisibility(LinearLayout.GONE);
		headerRefresh = (LinearLayout)this.findViewById(R.id.headerLLyaout);
		headerRefresh.setClickable(false);
	}
	
	public void buildBodyHeaderView() {
		bodyHeader = (LinearLayout) this.findViewById(R.id.bodyHeader);
	}
	
	public void buildListView() {
		list = this.getListView();
		list.setOnItemClickListener(this);
		// list items animation: fade in and slide down
        AnimationSet set = new AnimationSet(true);
        // Each row fades in over 150 ms while sliding down from one row height above its place;
        // the 0.5 delay starts each successive row half an animation length after the previous
        // one.
        Animation animation = new AlphaAnimation(0.0f, 1.0f); 
        animation.setDuration(150);
        set.addAnimation(animation);
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
            					-1.0f, Animation.RELATIVE_TO_SELF, 0.0f
            					);
        animation.setDuration(200);
        set.addAnimation(animation);
        LayoutAnimationController controller =
         new LayoutAnimationController(set, 0.5f);
        list.setLayoutAnimation(controller);
		list.setOnItemClickListener(this);
	}
	
	/**
	 * Both modes build the same view. getModeData(false) fetches only when nothing is held yet;
	 * otherwise it just redraws.
	 */
	public void setModeView() {
		switch (currentMode)
		{
			case Utils.MODE_COMMENTS:
				headerText.setText("КОММЕНТАРИИ");
				bodyHeader.setVisibility(View.VISIBLE);
				bodyHeader.removeAllViews();
				bodyHeader.addView(LayoutInflater.from(this).inflate(R.layout.comments_title, null));
				getModeData(false);
				toolBarRLayout.setVisibility(View.VISIBLE);
				toolBar.setVisibility(GridView.VISIBLE);
				break;
			case Utils.MODE_NEWS_COMMENTS:
				headerText.setText("КОММЕНТАРИИ");
				bodyHeader.setVisibility(View.VISIBLE);
				bodyHeader.removeAllViews();
				bodyHeader.addView(LayoutInflater.from(this).inflate(R.layout.comments_title, null));
				getModeData(false);
				toolBarRLayout.setVisibility(View.VISIBLE);
				toolBar.setVisibility(GridView.VISIBLE);
				break;
		}
	}
	
	public void refreshView() {
		switch (currentMode)
		{
			case Utils.MODE_COMMENTS:
			case Utils.MODE_NEWS_COMMENTS:
				// While pages above 1 remain, a footer shows how many comments are not yet loaded:
				// for example, 45 total with 20 held reads "ЕЩЁ (25)...".
				if (page > 1)
        		{
        			// The footer is added only once; later refreshes just update its text.
        			if (list.getFooterViewsCount() == 0)
        				list.addFooterView(LayoutInflater.from(this).inflate(R.layout.comments_more, null));
        			((TextView) list.findViewById(R.id.moreText)).setText("ЕЩЁ (" + String.valueOf(totalCount - comments.comments.size()) + ")...");
        		}
        		else
        			try {((TextView) list.findViewById(R.id.moreText)).setVisibility(View.GONE);}catch(Exception ex){}
				// Needs comments to be non-null; every path into refreshView first loads or
				// creates it.
				setListAdapter(new CommentsAdapter(this, comments.comments));
				// Shows the THEME extra in the title layout when that layout has a theme view.
				if (this.findViewById(R.id.theme) != null && this.getIntent().getExtras().getString("THEME") != null)
					((TextView) this.findViewById(R.id.theme)).setText(this.getIntent().getExtras().getString("THEME"));
				this.setResultData();
				break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
    {
        Dialog dlg = null;
        
        // Тот вариант диалога, который мы хотим получить
        switch(id)
        {
          // Диалог добавления комментария
          case DIALOG_COMMENTS:
            // Only DIALOG_COMMENTS builds a dialog; any other id returns null.
            dlg = Utils.createCommentsDialog(this, leadID, currentMode);
            break;
        }
        // Возвращаем результирующий диалог
        return dlg;
    }
	
	public void buildToolsView() {
		builToolsItems();
		toolBarRLayout = (RelativeLayout) this.findViewById(R.id.toolBarRLayout);
		toolBar = (GridView) this.findViewById(R.id.toolBar);
		toolBar.setAdapter(new MainFrm.ToolBarAdapter(this, tools));
	}
	

	public void setToolBarView() {
		// One column per tool, so all three buttons sit in a single row.
		toolBar.setNumColumns(tools.size());
		toolBar.setAdapter(new MainFrm.ToolBarAdapter(this, tools));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Rebuilds the views and reapplies the mode. Because comments is kept, getModeData(false)
	    // redraws instead of fetching again.
	    initViews();
	    if (this.getIntent().getExtras().get("MODE") != null)
	    {
	    	setMode(this.getIntent().getExtras().getInt("MODE"));
	    }
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row added by refreshView reports id -1, so a tap on it loads the next page.
		if (id == -1)
		{
			getNextPage();
		}
		else
		{
			// position indexes comments directly, since the list has no header rows.
			Intent i = new Intent(this, ItemViewFrm.class);
			i.putExtra("MODE", ItemViewFrm.ITEM_TYPE_COMMENT);
			i.putExtra("USER", this.comments.comments.get(position).user);
			i.putExtra("TIME", this.comments.comments.get(position).time);
			i.putExtra("TEXT", this.comments.comments.get(position).text);
			i.putExtra("TEXTFULL", this.comments.comments.get(position).textFull);
			this.startActivity(i);	
		}
	}

	@Override
	public void onClick(View v) {
		// Any exception, including a non-numeric tag, is swallowed, so a toolbar click never ends
		// the activity.
		try {
			if (v.getTag() != null)
			{
				switch (Integer.parseInt(v.getTag().toString()))
				{
					// add comment
					case 0:
						// Without a stored user and password, opens settings instead of adding.
						if (Utils.getSettings(this, "user") == null || Utils.getSettings(this, "password") == null)
						{
							Toast.makeText(this, "Настройте переметры авторизации!", Toast.LENGTH_SHORT).show();
							this.startActivity(new Intent(this, SettingsFrm.class));
						}
						else
						{
							// Without a stored session (luser, luserid, cookie), this click only
							// starts a login; the dialog opens only when a session already exists.
							if ((Utils.getSettings(this, "luser") == null || Utils.getSettings(this, "luserid") == null || Utils.getSettings(this, "cookie") == null))
							{
								DataManager dl = new DataManager(this, Utils.MODE_LOGIN);
								dl.addParam(new DataManager.Post("name", Utils.getSettings(this, "user")));
								dl.addParam(new DataManager.Post("password", Utils.getSettings(this, "password")));
								dl.execute((Void)null);
								break;
							}
				   			else
				   			{
				   				showDialog(CommentsFrm.DIALOG_COMMENTS);
				   				break;
				   			}
						}
						break;
					// share
					case 1:
						// Sharing needs both LINK and THEME; the title gets a suffix that depends
						// on the mode.
						if (this.getIntent().getExtras().getString("LINK") != null && this.getIntent().getExtras().getString("THEME") != null)
						{
							String title = "РосПил";
							String text = "РосПил - " + this.getIntent().getExtras().getString("THEME") + ": " + this.getIntent().getExtras().getString("LINK");
							if (currentMode == Utils.MODE_COMMENTS)
							{
								title += "- " + "Госзакупки";
							}
							if (currentMode == Utils.MODE_NEWS_COMMENTS)
							{
								title += "- " + "Новости";
							}
							Utils.share(this, title, text);
						}
						else
						{
							Toast.makeText(this, "Извните, у объекта нет ссылки...", Toast.LENGTH_SHORT).show();	
						}
						break;
					// open source link
					case 2:
						if (this.getIntent().getExtras().getString("LINK") != null)
						{
							Utils.showLink(this, this.getIntent().getExtras().getString("LINK"), 0);
						}
						else
						{
							Toast.makeText(this, "Извините, у объекта нет источника...", Toast.LENGTH_SHORT).show();	
						}
						break;
					
				}	
			}
		}
		catch (Exception ex)
		{
			
		}
	}
	
	/**
	 * Binds comments to list rows, reusing recycled rows through a ValueViewHolder stored in each
	 * view's tag.
	 */
	private static class CommentsAdapter extends BaseAdapter {
	    
		private LayoutInflater mInflater;
	    private Context cont;
	    private LinkedList<Comments.CommentsItem> list;
	    
	    public CommentsAdapter(Context context, LinkedList<Comments.CommentsItem> inList) {
	    	this.cont = context;
	    	this.list = inList;
	        mInflater = LayoutInflater.from(this.cont);
	    }

	    @Override
	    public int getCount() {
	        return this.list.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        // Returns the position, not the comment; callers read the comments list directly.
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }  

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ValueViewHolder holder;

	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.comments_item, null);
	             
	            holder = new ValueViewHolder();
	            holder.user = (TextView) convertView.findViewById(R.id.user);
	            holder.time = (TextView) convertView.findViewById(R.id.time);
	            holder.text = (TextView) convertView.findViewById(R.id.text);
	            holder.addInfo = (TextView) convertView.findViewById(R.id.addInfo);
	            
	            convertView.setTag(holder);
	        }
	        else {
	            
	            holder = (ValueViewHolder) convertView.getTag();
	        }

	        final Comments.CommentsItem item = this.list.get(position);

	        holder.user.setText(item.user);
	        // The time field holds a Unix timestamp string that is formatted for display.
	        holder.time.setText(Utils.strDateFromUnixTimeStamp(item.time));
	        // When the preview differs from the full text, the preview goes through addEtc and the
	        // addInfo hint is shown; otherwise the hint is hidden, which also resets recycled
	        // rows.
	        if (Utils.needShowExtra(item.text, item.textFull))
			{
	        	holder.text.setText(Utils.addEtc(item.text));
	        	holder.addInfo.setVisibility(LinearLayout.VISIBLE);
			}
			else
			{
				holder.text.setText(item.text);
				holder.addInfo.setVisibility(LinearLayout.GONE);
			}
	        // The row's view id is set to its list position.
	        convertView.setId(position);
	        return convertView;
	    }
	    
	    public static class ValueViewHolder {
	        TextView user;
	        TextView time;
	        TextView text;
	        TextView addInfo;
	    }  
	}
}
