/*
 * Runs the app's main screen, which shows one of five list modes (news, orders, results, reports,
 * about) picked from a bottom tool bar. The path is onResume to setMode, then setModeView, then
 * getModeData, which either starts a DataManager fetch for the current mode or calls refreshView
 * to draw cached data. refreshView builds the mode's adapter, shows either the flat ListView or
 * the ExpandableListView, and restores the scroll state saved per mode. The shared state is
 * currentMode, the one-shot forceLoad flag, the five data fields and the saved positions. In about
 * mode the PR button runs text-to-speech: a voice-data check comes back through onActivityResult,
 * the engine is created, and onInit speaks the about text.
 */
package com.RendaRia.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.tts.TextToSpeechBeta;

import java.util.LinkedList;
import java.util.Locale;

/**
 * One activity serves as item-click listener for both lists, as click listener for the tool bar,
 * header and about buttons, and as init listener for the speech engine, so each callback branches
 * on currentMode or on the tapped view's tag.
 */
public class MainFrm extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, TextToSpeechBeta.OnInitListener{

	/**
	 * Holds this activity as a Context, for anonymous listeners and resource lookups where `this`
	 * would mean the listener.
	 */
	private Context cont;
	/**
	 * The mode being shown. It persists across pause and resume because onResume reapplies it
	 * instead of resetting to news.
	 */
	private int currentMode;
	/**
	 * Set only when the launch intent carries STRT_MODE. setModeView passes it to getModeData and
	 * then clears it, so only the first display refetches.
	 */
	private Boolean forceLoad;
	/**
	 * True from a successful speak call until stopSpeak runs. startSpeak checks it so a second
	 * init callback cannot queue the text twice.
	 */
	private Boolean speaking;
	
	/**
	 * Ids for showDialog, built in onCreateDialog: a confirmation before speech starts, and an
	 * offer to install a speech engine.
	 */
	public static final int DIALOG_CONF_PR = 1;
	public static final int DIALOG_CONF_INSTALL = 2;

	private RelativeLayout toolBarRLayout;
	private GridView toolBar;
	
	/**
	 * Static, so every instance shares it. builToolsItems replaces it on each initViews, and
	 * setToolBarView changes the item colors in place.
	 */
	private static LinkedList<ToolsItem> tools;

	/**
	 * Request codes for startActivityForResult. onActivityResult compares against them to tell
	 * comment returns from the speech-data check.
	 */
	public static int GET_COMMENTS_NEWS = 0;
	public static int GET_COMMENTS_ORDERS = 1;
	public static int CH_TTS = 123;
	
	private TextView headerText;
	private ListView list;
	private ExpandableListView exList;
	
	private LinearLayout headerRefresh;
	private LinearLayout bodyHeader;

	/**
	 * Saved scroll state per mode. resultsGr stays -1 until a result row is tapped, and
	 * restoreListState expands no group while it is -1.
	 */
	public int newsPos = 0;
	public int ordersPos = 0;
	public int resultsGr = -1;
	public int resultsPos = 0;
	
	/**
	 * The last loaded data for each mode. A null field makes getModeData fetch for that mode even
	 * when force is false.
	 */
	public News news;
	public Orders orders;
	public Results results;
	public Reports reports;
	public LinkedList<String> about;

	private Button prMode;
	private Button share;
	private TextToSpeechBeta speaker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The views are built before the extra is read, and no data is loaded here; the first load
		// happens in onResume through setMode.
		super.onCreate(savedInstanceState);
		cont = this;
		speaking = false;
		forceLoad = false;
		currentMode = Utils.MODE_NEWS; // by default
		Utils.initSettings(this, false);
		initViews();
		// A start mode from the intent replaces the news default and forces a fetch on the first
		// display.
		if(getIntent().hasExtra("STRT_MODE")){
			forceLoad = true;
			currentMode = getIntent().getExtras().getInt("STRT_MODE");
			getIntent().getExtras().remove("STRT_MODE");
		}
		// The notifier service is started only while the "notify" setting is on.
		if(Utils.getSettingsBoolean(this, "notify"))
			startService(new Intent(this, NotifierService.class));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Each return to the foreground clears the notification, then redraws the current mode,
		// which fetches only if its data is missing or forced, and recolors the tool bar.
		Utils.cancelNotify(this);
		setMode(currentMode);
		setToolBarView(currentMode); 
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		// The stored "luser", "luserid" and "cookie" settings are blanked when the activity is
		// destroyed, and the speech engine is shut down if one was created.
		super.onDestroy();
		Utils.setSettings(this, "luser", "");
		Utils.setSettings(this, "luserid", "");
		Utils.setSettings(this, "cookie", "");
		if(speaker != null) speaker.shutdown();
	}

	/**
	 * Stores the mode first, because setModeView and getModeData both read currentMode and never
	 * take the mode as an argument.
	 */
	public void setMode(int _mode)
	{
		currentMode = _mode;
		setModeView();
	}
	
	public void getModeData(boolean force)
	{
		// dataMode marks whether currentMode matched a known mode. needUpdate starts from force
		// and is also set when that mode's data field is still null.
		int dataMode = -1;
		boolean needUpdate = force;
		switch(currentMode)
		{
			case Utils.MODE_NEWS: 
				if(news == null)
					needUpdate = true;
				dataMode = 1;
			break;
			case Utils.MODE_ORDERS: 
				if(orders == null)
					needUpdate = true;
				dataMode = 1;
			break;
			case Utils.MODE_RESULTS: 
				if(results == null)
					needUpdate = true;
				dataMode = 1;
			break;
			case Utils.MODE_REPORTS: 
				if(reports == null)
					needUpdate = true;
				dataMode = 1;
			break;
			case Utils.MODE_ABOUT:
				if(about == null) 
					needUpdate = true;
				dataMode = 1;
			break;
		}
		
		// dataMode stays -1 only for a mode outside the five cases, and then nothing is fetched or
		// drawn.
		if(dataMode != -1)
			if(needUpdate)
			{
				// Only news and orders get POST parameters: news sends the "news_limit" setting,
				// and orders asks for page 1 with empty "ids" and "orgid" filters.
				DataManager dl = new DataManager(this, currentMode);
				switch(currentMode)
				{
					case Utils.MODE_NEWS: 
						dl.addParam(new DataManager.Post("limit", Utils.getSettings(this, "news_limit")));
					break;
					case Utils.MODE_ORDERS: 
						dl.addParam(new DataManager.Post("page", "1"));
						dl.addParam(new DataManager.Post("ids", ""));
						dl.addParam(new DataManager.Post("orgid", ""));
					break;
				}
				dl.execute((Void) null);
			}
			else refreshView(false);		
	}
	
	/**
	 * The order of the items fixes their tool bar positions 0 to 4. onClick uses those positions,
	 * not the mode values, to pick the mode.
	 */
	private void builToolsItems()
	{
		tools = new LinkedList<ToolsItem>();
		// mode, color, caption, icon, is fixed
		tools.add(new ToolsItem(Utils.MODE_NEWS, cont.getResources().getColor(R.color.tool_btn_unch), "НОВОСТИ", R.drawable.news_toolbar, false));
		tools.add(new ToolsItem(Utils.MODE_ORDERS, cont.getResources().getColor(R.color.tool_btn_unch), "ЗАКУПКИ", R.drawable.orders_toolbar, false));
		tools.add(new ToolsItem(Utils.MODE_RESULTS, cont.getResources().getColor(R.color.tool_btn_unch), "СДЕЛАНО", R.drawable.results_toolbar, false));
		tools.add(new ToolsItem(Utils.MODE_ABOUT, cont.getResources().getColor(R.color.tool_btn_unch), "ПРОЕКТ", R.drawable.project_toolbar, false));
		// The settings entry starts with the checked color and is fixed, so setToolBarView never
		// resets it to unchecked. Its mode 0 matching the selected mode only sets the same checked
		// color again.
		tools.add(new ToolsItem(0, cont.getResources().getColor(R.color.tool_btn_ch), "НАСТРОЙКИ", R.drawable.settings_toolbar, true));
	}

	/**
	 * Sets every group's state to 0, which ResultsAdapter.getGroupView reads to draw the collapsed
	 * icon. A fresh ExpandableListView also starts with all groups collapsed, so the icons match
	 * it.
	 */
	private void collapseResults()
	{
		if(results != null && results.groups != null)
			for(int i=0;i<results.groups.size();i++)
				results.groups.get(i).state = 0;
	}
	
	/**
	 * setContentView must run first, because every later step looks up views in the new layout.
	 * onConfigurationChanged calls this again, which replaces every stored view reference.
	 */
	private void initViews()
	{
		buildCommonView();
		buildHeaderView();
		buildBodyHeaderView();
		buildListView();
		buildToolsView();
	}
	
	private void getListView()
	{
		list = (ListView)findViewById(android.R.id.list);
		exList = (ExpandableListView)findViewById(R.id.exList);
	}
	
	/**
	 * Overload for flat adapters: hides the expandable list and puts the adapter into the plain
	 * list.
	 */
	private void setListAdapter(ListAdapter adapter)
	{
		exList.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		list.setAdapter(adapter);
	}
	
	/**
	 * Overload chosen for ResultsAdapter: hides the flat list and shows the expandable one.
	 */
	private void setListAdapter(BaseExpandableListAdapter adapter)
	{
		list.setVisibility(View.GONE);
		exList.setVisibility(View.VISIBLE);
		exList.setAdapter(adapter);
	}

	public void buildCommonView()
	{
		setContentView(R.layout.main); 
	}
	
	public void buildHeaderView()
	{
		headerText = (TextView)findViewById(R.id.headerText);
		headerRefresh = (LinearLayout)findViewById(R.id.headerLLyaout);
		// The "REFRESH" tag routes header taps in onClick to getModeData(true), a forced refetch
		// of the current mode.
		headerRefresh.setTag("REFRESH");
		headerRefresh.setOnClickListener(this);
	}
	
	public void buildBodyHeaderView()
	{
		bodyHeader = (LinearLayout)findViewById(R.id.bodyHeader);
	}
	
	public void buildListView()
	{
		getListView();
		list.setOnItemClickListener(this);
		// Each row fades in over 150 ms while sliding down from one row height above over 200 ms.
		// The controller starts each child half an animation duration after the previous one.
		AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(150);
        set.addAnimation(animation);
        animation = new TranslateAnimation(
               Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 
               0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(200);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        list.setLayoutAnimation(controller);
        list.setOnItemClickListener(this);
        exList.setLayoutAnimation(controller);
        exList.setOnItemClickListener(this);
        // The collapse and expand callbacks copy the group state into the results model (0
        // collapsed, 1 expanded), so the group icon follows the user's taps.
        exList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
        	{ 
				@Override
				public void onGroupCollapse(int pos) {
					results.getOrderGroup(pos).state = 0;	
				}
			} 
        );
        exList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
    		{
				@Override
				public void onGroupExpand(int pos) {
					results.getOrderGroup(pos).state = 1;				
				}	
    		}
    	);
	}
	
	public void buildToolsView()
	{
		builToolsItems();
		toolBarRLayout = (RelativeLayout)findViewById(R.id.toolBarRLayout);
		toolBarRLayout.setVisibility(View.VISIBLE);
		toolBar = (GridView)findViewById(R.id.toolBar);
		toolBar.setVisibility(View.VISIBLE);
		toolBar.setAdapter(new ToolBarAdapter(this, tools));
	}
	
	/**
	 * Both lists are hidden until refreshView shows the right one. For results, reports and about,
	 * bodyHeader is emptied and refilled with that mode's title layout.
	 */
	public void setModeView()
	{
		list.setVisibility(View.GONE);
		exList.setVisibility(View.GONE);
		switch(currentMode)
		{
			case Utils.MODE_NEWS: 
				headerText.setText("НОВОСТИ");
				bodyHeader.setVisibility(View.GONE);
				getModeData(forceLoad);
			break; 
			case Utils.MODE_ORDERS: 
				headerText.setText("ЗАКУПКИ");
				bodyHeader.setVisibility(View.GONE);
				getModeData(forceLoad);
			break; 
			case Utils.MODE_RESULTS: 
				headerText.setText("СДЕЛАНО");
				bodyHeader.setVisibility(View.VISIBLE);
				bodyHeader.removeAllViews();
				bodyHeader.addView(LayoutInflater.from(this).inflate(R.layout.results_title, null));
				getModeData(forceLoad);
			break;
			case Utils.MODE_REPORTS: 
				headerText.setText("ОТЧЕТЫ");
				bodyHeader.setVisibility(View.VISIBLE);
				bodyHeader.removeAllViews();
				bodyHeader.addView(LayoutInflater.from(this).inflate(R.layout.reports_title, null));
				getModeData(forceLoad);
			break; 
			case Utils.MODE_ABOUT: 
				headerText.setText("ПРОЕКТ");
				bodyHeader.setVisibility(View.VISIBLE);
				bodyHeader.removeAllViews();
				bodyHeader.addView(LayoutInflater.from(this).inflate(R.layout.about_title, null));
				// The share and PR buttons come from the inflated about title, so they can be
				// found only after the inflate. Their string tags are what onClick tests.
				share = (Button)findViewById(R.id.share);
				share.setTag("SHARE");
				share.setOnClickListener(this);
				prMode = (Button)findViewById(R.id.prmode);
				prMode.setTag("PRMODE");
				prMode.setOnClickListener(this);
				getModeData(forceLoad);
			break;
		}
		// Cleared after any branch so that later mode switches use cached data unless refreshed by
		// hand.
		forceLoad = false;
	}

	/**
	 * Builds a new adapter from the current mode's data, but only when both the data object and
	 * its list are non-null; otherwise the list shown before is left as it is. The setAdapter
	 * argument is not read.
	 */
	public void refreshView(boolean setAdapter)
	{
		switch(currentMode)
		{
			case Utils.MODE_NEWS: 
				if(news != null && news.news != null) setListAdapter(new NewsAdapter(this, news.news));
				break; 	
			case Utils.MODE_ORDERS: 
				if(orders != null && orders.orders != null) setListAdapter(new OrdersAdapter(this, orders.orders));
				break; 	
			case Utils.MODE_RESULTS: 
				if(results != null && results.groups != null) 
				{
					// Groups are collapsed before the new adapter is set, so stale expanded states
					// do not show expanded icons on collapsed groups.
					collapseResults();
					setListAdapter(new ResultsAdapter(this, results.groups));
					// The "stopped" total lives in the results title layout, so it is set only
					// when that view is present. For example, a total of 1200 shows as "1200 руб".
					if(findViewById(R.id.stopped) != null) ((TextView)findViewById(R.id.stopped)).setText(results.stoped+" руб");
				}
				break; 
			case Utils.MODE_REPORTS: 
				if(reports != null && reports.spends != null) 
				{
					setListAdapter(new ReportsAdapter(this, reports.spends));
					if(findViewById(R.id.collected) != null) ((TextView)findViewById(R.id.collected)).setText(reports.collected+" руб");
					if(findViewById(R.id.spended) != null) ((TextView)findViewById(R.id.spended)).setText(reports.spended+" руб");
				}
				break; 
			case Utils.MODE_ABOUT: 
				if(about != null) setListAdapter(new AboutAdapter(this, about));
				break;
		}
		// The scroll state is restored only after the adapter is set, because setSelection and
		// expandGroup need the new rows.
		restoreListState(currentMode);
	}
	
	/**
	 * The position is stored for every mode. resultsGr is used only for mode 2. Called by list
	 * taps and by result child taps, which pass the group.
	 */
	public void saveListState(int mode, int pos, int resultsGr)
	{
		switch(mode)
		{
			case Utils.MODE_NEWS: this.newsPos = pos; break;
			case Utils.MODE_ORDERS: this.ordersPos = pos; break;
			case Utils.MODE_RESULTS: this.resultsGr = resultsGr; this.resultsPos = pos;  break;
		}
	}
	
	/**
	 * Captures the first visible row of the flat list when leaving news or orders. Results state
	 * is saved only by child taps, so leaving results keeps the group from the last tap.
	 */
	public void saveListState(int mode)
	{
		switch(mode)
		{
			case Utils.MODE_NEWS: this.newsPos = list.getFirstVisiblePosition(); break;
			case Utils.MODE_ORDERS: this.ordersPos = list.getFirstVisiblePosition(); break;
		}
	}
	
	/**
	 * Failures while restoring are swallowed, so a saved position past the end of fresh data does
	 * not stop the screen from drawing.
	 */
	public void restoreListState(int mode)
	{
		switch(mode)
		{
			case Utils.MODE_NEWS: try{if(newsPos >=0 ) list.setSelection(newsPos);} catch(Exception e){}; break;
			case Utils.MODE_ORDERS: try{if(ordersPos >=0 ) list.setSelection(ordersPos);} catch(Exception e){}; break;
			// The saved results group is expanded again before scrolling to the saved position.
			case Utils.MODE_RESULTS: try{if(resultsGr != -1) { exList.expandGroup(resultsGr); if(resultsPos >=0) exList.setSelection(resultsPos); }} catch(Exception e){}; break;
		}
	}

	/**
	 * Updates the comment count and clears the new flag for every item whose id matches; the loop
	 * does not stop at the first match. The row view is updated only if it is currently on screen.
	 */
	public void refreshCommentsCnt(String id, String cnt)
	{
		switch(currentMode)
		{
			case Utils.MODE_NEWS: 
				if(news != null && news.news != null)
					for(int i=0;i<news.news.size();i++)
						if(news.news.get(i).id.equals(id)) 
						{
							// Rows are found by id because every adapter calls setId(position) on
							// its row. findViewById(i) returns null when row i is not attached,
							// and then only the model changes.
							View v = list.findViewById(i);
							if(v != null)
							{
								NewsAdapter.ValueViewHolder vH = (NewsAdapter.ValueViewHolder)v.getTag();
								vH.newState.setVisibility(View.GONE);
								vH.commentsCnt.setText(cnt);
							} 
							// The model is always updated, so the count and hidden marker come
							// back when the row is bound again after scrolling.
							news.news.get(i).commentsCnt = cnt;
							news.news.get(i).state = 0;
						}
				break; 	
			case Utils.MODE_ORDERS: 
				if(orders != null && orders.orders != null)
					for(int i=0;i<orders.orders.size();i++)
						if(orders.orders.get(i).id.equals(id)) 
						{
							View v = list.findViewById(i);
							if(v != null)
							{
								OrdersAdapter.ValueViewHolder vH = (OrdersAdapter.ValueViewHolder)v.getTag();
								vH.newState.setVisibility(View.GONE);
								vH.commentsCnt.setText(cnt);
							} 
							orders.orders.get(i).commentsCnt = cnt;
							orders.orders.get(i).state = 0;
						}
				break; 	
		}
	}

	/**
	 * Gives the checked color to the item whose mode matches and resets the other non-fixed items.
	 * Setting a new adapter redraws the labels with the new colors.
	 */
	public void setToolBarView(int mode)
	{
		for(int i=0;i<tools.size();i++)
		{
			if(tools.get(i).mode == mode) tools.get(i).color = cont.getResources().getColor(R.color.tool_btn_ch);
				else if(!tools.get(i).fixed) tools.get(i).color = cont.getResources().getColor(R.color.tool_btn_unch);
		}
		// One column per item keeps the tool bar in a single row; with five items that is five
		// columns.
		toolBar.setNumColumns(tools.size());
		toolBar.setAdapter(new ToolBarAdapter(this, tools));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Activity managed dialogs are created once per id and reused by later showDialog calls.
		// Both kinds fill the body of the shared dialog_custom layout.
		final Dialog dialog = new Dialog(this, R.style.dialog_style);
	    switch(id) 
	    {
		    case DIALOG_CONF_PR:
		    	dialog.setContentView(R.layout.dialog_custom);
		        ((TextView)dialog.findViewById(R.id.actionLabel)).setText("Внимание");
		        RelativeLayout body = (RelativeLayout)dialog.findViewById(R.id.body);
		        body.addView(LayoutInflater.from(this).inflate(R.layout.tts_conf_dialog, null));
		        final CheckBox doNotShow = (CheckBox)body.findViewById(R.id.doNotShow);
		        Button okBtn = (Button)dialog.findViewById(R.id.okButton);
		        okBtn.setText("ПРОДОЛЖИТЬ");
		        okBtn.setOnClickListener
		        (
		        	new View.OnClickListener() 
		        	{
						@Override
						public void onClick(View v) 
						{
							// The checkbox value is stored in "tts_conf". onClick skips this
							// dialog and starts the voice check directly while that setting is
							// true.
							Utils.setSettingsBoolean(cont, "tts_conf", doNotShow.isChecked());
							prepareSpeking();
							dialog.dismiss();
						}
					}
		        );
		    break;
		    // Each install button opens a market page for a speech engine. If no activity can
		    // handle the link, a toast asks the user to install one by hand, and the dialog closes
		    // either way.
		    case DIALOG_CONF_INSTALL:
		    	dialog.setContentView(R.layout.dialog_custom);
		        ((TextView)dialog.findViewById(R.id.actionLabel)).setText("Внимание");
		        RelativeLayout bodyInst = (RelativeLayout)dialog.findViewById(R.id.body);
		        bodyInst.addView(LayoutInflater.from(this).inflate(R.layout.tts_inst_dialog, null));
		        Button btnInstTTS = (Button)dialog.findViewById(R.id.instTTS);
		        btnInstTTS.setOnClickListener
		        (
		        	new View.OnClickListener() 
		        	{
						public void onClick(View v) 
						{
							try 
							{
								Intent installIntent = new Intent();
								installIntent.setData(Uri.parse("market://details?id=com.google.tts"));
								startActivity(installIntent);
							} 
							catch (Exception e2) 
							{
								Toast.makeText(cont, "Не удалось запустить Android Market! Установите синтез речи вручную...", Toast.LENGTH_SHORT).show();
							}
							dialog.dismiss();
						}
		        	}
		        );
		        Button btnInstSVOX = (Button)dialog.findViewById(R.id.instSVOX);
		        btnInstSVOX.setOnClickListener
		        (
		        	new View.OnClickListener() 
		        	{
						public void onClick(View v) 
						{
							try 
							{
								Intent installIntent = new Intent();
								installIntent.setData(Uri.parse("market://details?id=com.svox.classic"));
								startActivity(installIntent);
							}
							catch (Exception e2) 
							{
								Toast.makeText(cont, "Не удалось запустить Android Market! Установите синтез речи вручную...", Toast.LENGTH_SHORT).show();
							}
							dialog.dismiss();
						}
		        	}
		        );
		        Button okBtnInst = (Button)dialog.findViewById(R.id.okButton);
		        okBtnInst.setText("ОТМЕНА");
		        okBtnInst.setOnClickListener
		        (
		        	new View.OnClickListener() 
		        	{
						@Override
						public void onClick(View v) 
						{
							dialog.dismiss();
						}
					}
		        );
		    break;
	    }
	    return dialog;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    // Before the views are rebuilt, results groups are collapsed when currentMode is 2 and
	    // speech is stopped when it is 4. initViews then recreates every view, and the current
	    // mode is drawn again into the new views.
	    super.onConfigurationChanged(newConfig);
	    switch(currentMode)
		{
	    	case 2: collapseResults(); break;
	    	case 4: stopSpeak(); break;
		}
		initViews();
		setMode(currentMode);
		setToolBarView(currentMode);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Only the flat list's item taps run here. The ExpandableListView's child rows use their
		// own click listeners in ResultsAdapter.
		switch(currentMode)
		{
			case 0:
				// The first visible row is saved, not the tapped one, so returning puts the list
				// back where it was scrolled.
				saveListState(Utils.MODE_NEWS, list.getFirstVisiblePosition(), 0);
				NewsAdapter.ValueViewHolder vh = (NewsAdapter.ValueViewHolder)view.getTag();
				// A visible addInfo marker means the news note was shortened, so the tap opens the
				// full item. Otherwise the tap goes straight to the comments.
				if(vh.addInfo.getVisibility() == View.VISIBLE)
				{ 
					Intent intent = new Intent(this, ItemViewFrm.class);
					intent.putExtra("MODE", ItemViewFrm.ITEM_TYPE_NEWS);
					intent.putExtra("ID", news.news.get(position).id);
					intent.putExtra("TIME", news.news.get(position).time);
					intent.putExtra("LABEL", news.news.get(position).label); 
					intent.putExtra("NOTE", news.news.get(position).note);
					intent.putExtra("NOTEFULL", news.news.get(position).noteFull); 
					intent.putExtra("URL", news.news.get(position).url);
					intent.putExtra("COMMENTSCNT", news.news.get(position).commentsCnt);
					// Passing the item's own count leaves the number unchanged and only clears the
					// new marker.
					refreshCommentsCnt(news.news.get(position).id, news.news.get(position).commentsCnt);//after we open one item, mark it's state as 0
					startActivityForResult(intent, GET_COMMENTS_NEWS);
				}
				else
				{
					Intent intent = new Intent(this, CommentsFrm.class);
					intent.putExtra("ID", news.news.get(position).id);
					intent.putExtra("COUNT", news.news.get(position).commentsCnt);
					// A missing label, either null or the literal text "null", makes the title
					// from the note. A 120-character note gives its first 50 characters plus
					// "...", and a 30-character note gives all 30 plus "...".
					if(news.news.get(position).label == null || news.news.get(position).label.equals("null"))
					{
						String note = news.news.get(position).note;
						intent.putExtra("THEME", note.substring(0, Math.min(50, note.length()))+"...");
					}
					else intent.putExtra("THEME", news.news.get(position).label);
					intent.putExtra("LINK", news.news.get(position).url);
					intent.putExtra("MODE", Utils.MODE_NEWS_COMMENTS);
					startActivityForResult(intent, GET_COMMENTS_NEWS);
				}
			break;
			case 1: 
				saveListState(Utils.MODE_ORDERS, list.getFirstVisiblePosition(), 0);
				// Order taps always open the comments, with the order's label as the title, and
				// return under GET_COMMENTS_ORDERS.
				Intent intent = new Intent(this, CommentsFrm.class);
				intent.putExtra("ID", orders.orders.get(position).id);
				intent.putExtra("COUNT", orders.orders.get(position).commentsCnt);
				intent.putExtra("THEME", orders.orders.get(position).label);
				intent.putExtra("LINK", orders.orders.get(position).url);
				intent.putExtra("MODE", Utils.MODE_COMMENTS);
				refreshCommentsCnt(orders.orders.get(position).id, orders.orders.get(position).commentsCnt);//after we open one item, mark it's state as 0
				startActivityForResult(intent, GET_COMMENTS_ORDERS);
			break;
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// Tool bar buttons carry Integer position tags and the other buttons carry string tags.
		// Parsing a string tag throws, the catch swallows it, and control falls through to the
		// string checks below.
		if(v.getTag() != null)
		{
			try
			{
				switch(Integer.parseInt(v.getTag().toString()))
				{
					// The cases are tool bar positions, not mode values. Position 3 selects about
					// and position 4 opens settings without changing the mode.
					case 0:
						saveListState(currentMode);
						setMode(Utils.MODE_NEWS);
						setToolBarView(Utils.MODE_NEWS);
					break;
					case 1: 
						saveListState(currentMode);
						setMode(Utils.MODE_ORDERS);
						setToolBarView(Utils.MODE_ORDERS);
					break;
					case 2: 
						saveListState(currentMode);
						setMode(Utils.MODE_RESULTS);
						setToolBarView(Utils.MODE_RESULTS);
					break;
					case 3: 
						saveListState(currentMode);
						setMode(Utils.MODE_ABOUT);
						setToolBarView(Utils.MODE_ABOUT);
					break;
					case 4: 
						Intent intent = new Intent(cont, SettingsFrm.class);
						startActivity(intent);
					break;
				}
				// This runs only after a numeric tag parses, so any tool bar tap stops speech. The
				// PR and stop buttons reach their own handlers below.
				stopSpeak();
			}
			catch(Exception e){}
			
			if(v.getTag().toString().equals("SHARE"))
			{
				// Shares a fixed title and a store link built from this app's package name.
				Utils.share
				(
					this, 
					"Android-клиент для РосПила", 
					"Android-клиент для РосПила: http://market.android.com/details?id="+getPackageName()+""
				);
			}

			// Asks for confirmation first unless the user chose not to be asked again. Either way,
			// speech starts only after the voice-data check returns.
			if(v.getTag().toString().equals("PRMODE")) 
			{
				if(Utils.getSettingsBoolean(this, "tts_conf")) prepareSpeking();
				else showDialog(DIALOG_CONF_PR);
			}
			
			if(v.getTag().toString().equals("STOPPR")) stopSpeak();
			
			if(v.getTag().toString().equals("REFRESH")) getModeData(true);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Comment screens may return an id and a new count, which updates the matching row and
		// clears its new marker. A cancelled or empty result changes nothing.
		if(requestCode == GET_COMMENTS_NEWS && resultCode == RESULT_OK && data != null)
			refreshCommentsCnt(data.getExtras().getString("ID"), data.getExtras().getString("COUNT"));	
		if(requestCode == GET_COMMENTS_ORDERS && resultCode == RESULT_OK && data != null)
			refreshCommentsCnt(data.getExtras().getString("ID"), data.getExtras().getString("COUNT"));
		if(requestCode == CH_TTS)
		{
			// If the engine reports missing voice data, its install screen is opened. Otherwise
			// any old engine is shut down and a new one is created, and it reports back through
			// onInit.
			if(resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) 
			{
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
			else
			{
				if(speaker != null) speaker.shutdown();
				speaker = new TextToSpeechBeta(this, this);
			}
		}
	}
	
	/**
	 * Starts the platform voice-data check. Its result arrives in onActivityResult under CH_TTS,
	 * which is the only place the speaker is created.
	 */
	public void prepareSpeking()
	{
		Intent chTTS = new Intent();
		chTTS.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(chTTS, CH_TTS);
	}
	
	@Override
	public void onInit(int status, int version) {
		startSpeak(status);
	}
	
	public void startSpeak(int status)
	{
		// Speaks only when not already speaking, the engine started, and there is about text.
		// Empty or missing about text does nothing and shows no message.
		if(!speaking)
		{
			if (status == TextToSpeechBeta.SUCCESS) 
			{
				if(about != null && about.size() > 0) 
				{
					try
					{
						// Russian must be neither missing data nor unsupported. Otherwise the
						// install dialog offers speech engines.
						if(speaker.isLanguageAvailable(new Locale("ru")) != TextToSpeech.LANG_MISSING_DATA && speaker.isLanguageAvailable(new Locale("ru")) != TextToSpeech.LANG_NOT_SUPPORTED)
						{	
							speaker.setLanguage(new Locale("ru"));
							// LinkedList.toString joins the lines as "[a, b, c]", so the brackets
							// and commas are part of the spoken text.
							String text = about.toString(); 
							speaker.setSpeechRate(0.8f);
							speaker.speak(text, TextToSpeechBeta.QUEUE_ADD, null);
							speaking = true;
							// Changing the tag to "STOPPR" makes the next tap on this button stop
							// speech. speaking is cleared only by stopSpeak, not when the text
							// finishes.
							prMode.setText("   <СТОП>   ");
							prMode.setTag("STOPPR");
							Toast.makeText(cont, "Пожождите немного... Если Вы ничего не слышите - проверьте настройки громкости и параметры синтеза речи (русский д. быть по умолчанию)!",  Toast.LENGTH_LONG).show();
						}
						else showDialog(DIALOG_CONF_INSTALL);
					}
					catch(Exception e)
					{
			    		Utils.createMessage(this, "Не удалось начать синтез речи! Проверьте настройки приложения синтеза!").show();
					}
	            }
			}
	        else Utils.createMessage(this, "Не удалось инициализировать синтез речи! Проверьте наличие приложения синтеза и доступность русского языка!").show();
		}
	}
	
	public void stopSpeak()
	{
		// Does nothing unless speaking is true. If stop throws, the error is swallowed and
		// speaking stays true, so the button keeps its stop label and tag.
		if(speaking)
		{
			try
			{
				speaker.stop();
				prMode.setText(" PR - РЕЖИМ ");
				prMode.setTag("PRMODE");
				speaking = false;
			}
			catch(Exception e){}
		}	
	}
	
	/**
	 * One tool bar entry: the mode it selects, the label color as a resolved ARGB value, the
	 * caption, a drawable id, and whether setToolBarView may reset its color.
	 */
	public static class ToolsItem {
		private int mode;
		private int color;
		private String caption;
		private int image;
		private boolean fixed;
		public ToolsItem(int mode, int color, String caption, int image, boolean fixed)
		{
			this.mode = mode;
			this.color = color;
			this.caption = caption;
			this.image = image;
			this.fixed = fixed;
		}
	}

	/**
	 * Draws the tool bar from the shared tools list. Every button sends its clicks to the context,
	 * which is why that context must also be a View.OnClickListener.
	 */
	public static class ToolBarAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
	    private LinkedList <ToolsItem> tools;
	    private Context cont;
	    
	    public ToolBarAdapter(Context _cont, LinkedList <ToolsItem> _tools) {
	        this.cont = _cont;
	        this.tools = _tools;
	        mInflater = LayoutInflater.from(cont);
	    }

	    public final int getCount() {
	        return tools.size();
	    }

	    public final Object getItem(int position) {
	        return tools.get(position);
	    }

	    public final long getItemId(int position) {
	        return position;
	    }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{	
			ViewHolder holder;
			if (convertView == null) 
			{
	            convertView = mInflater.inflate(R.layout.tool_item, null);
	            holder = new ViewHolder();
	            holder.toolImg = (ImageView)convertView.findViewById(R.id.toolImage);
	            holder.toolLabel = (TextView)convertView.findViewById(R.id.toolLabel);
	            holder.toolBtn = (LinearLayout)convertView.findViewById(R.id.toolBtn);
	            // The context is cast to a click listener when each row is first inflated; a
	            // context that is not a listener would throw here.
	            holder.toolBtn.setOnClickListener((View.OnClickListener) cont);
	            convertView.setTag(holder);
	        } 
			else holder = (ViewHolder)convertView.getTag();	
			ToolsItem info = tools.get(position);
			holder.toolImg.setImageResource(info.image);
			holder.toolLabel.setText(info.caption);
			holder.toolLabel.setTextColor(info.color);
			// The tag is set again on every bind, since a recycled view may have held another
			// position. onClick parses this tag to choose the mode.
			holder.toolBtn.setTag(position);
			return convertView;
		}
		
		static class ViewHolder 
		{
			ImageView toolImg;
			TextView toolLabel;
			LinearLayout toolBtn;
	    }  
	}
	
	/**
	 * A non-static inner class, so its child click listener can read the activity's currentMode
	 * and call saveListState on it.
	 */
	public class ResultsAdapter extends BaseExpandableListAdapter 
	{
		private Context cont;
		private LinkedList<Results.OrderGroup> groups;
		
		
		private static final int HEADER = 1;
		private static final int CHILD = 2;
		
		public ResultsAdapter(Context _cont, LinkedList<Results.OrderGroup> _groups) {
		    this.cont = _cont;
		    this.groups = _groups;
		}
		
		public Object getChild(int groupPosition, int childPosition) {
		    return groups.get(groupPosition).orders.get(childPosition);
		}
		public long getChildId(int groupPosition, int childPosition) {
		    return childPosition;
		}
		public int getChildrenCount(int groupPosition) {
		    return groups.get(groupPosition).orders.size();
		}
		
		/**
		 * Inflates a new group or child row for each call; any other row type returns null.
		 */
		public LinearLayout getGenericView(int rowType) {	
		    LinearLayout linearLayout = null;
		    LayoutInflater factory = LayoutInflater.from(cont);
		    switch (rowType) {
		        case HEADER:
		            linearLayout = (LinearLayout) factory.inflate(R.layout.results_group, null);
	             break;
		        case CHILD:
		            linearLayout = (LinearLayout) factory.inflate(R.layout.results_item, null);
		        break;
		    }
		    return linearLayout;
		}
		
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
		{
		    // convertView is not reused: every child bind inflates a new row and attaches a new
		    // click listener.
		    final LinearLayout l = getGenericView(CHILD);
			l.setOnClickListener
			(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View arg0) 
					{
						switch(currentMode)
						{
						    case Utils.MODE_RESULTS: 
						    	((MainFrm)cont).saveListState(Utils.MODE_RESULTS, ((MainFrm)cont).exList.getFirstVisiblePosition(), groupPosition);
						    	Utils.showLink(cont, ((Results.Order)getChild(groupPosition, childPosition)).url, 1);
						    break;
						}
					}
				}
			);
			TextView label = (TextView)l.findViewById(R.id.label);
			TextView value = (TextView)l.findViewById(R.id.value);
			label.setText(((Results.Order)getChild(groupPosition, childPosition)).note);
			value.setText(((Results.Order)getChild(groupPosition, childPosition)).url);
		    return l;	
		}
		
		public Object getGroup(int groupPosition) {
		    return groups.get(groupPosition);
		}
		public int getGroupCount() { 
			return groups.size(); 
		}
		
		public long getGroupId(int groupPosition) {
		    return groupPosition;
		}
		
		/**
		 * The collapsed or expanded icon comes from the group's state field, which the expand and
		 * collapse listeners and collapseResults keep in step with the list.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
		{
			final LinearLayout l = getGenericView(HEADER);
		    ImageView stateImg = (ImageView)l.findViewById(R.id.stateImg);
		    stateImg.setTag("STATE_IMG");
		    TextView label = (TextView)l.findViewById(R.id.label);
		    TextView value = (TextView)l.findViewById(R.id.value);
		    if(((Results.OrderGroup)getGroup(groupPosition)).state == 0) stateImg.setImageResource(R.drawable.ex_item_collapsed_real);
		    	else stateImg.setImageResource(R.drawable.ex_item_expanded_real);
		    label.setText(((Results.OrderGroup)getGroup(groupPosition)).name);
		    value.setText(((Results.OrderGroup)getGroup(groupPosition)).count+" шт");
		    return l;
		}
		
		public boolean hasStableIds() { return true; }
		/**
		 * Children are not selectable, so taps are handled by the click listener on each child row
		 * and not by the list's item click callback.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) { return false; }  
	};
	
	/**
	 * Keeps its own reversed copy of the spends, so positions in this adapter do not match
	 * positions in reports.spends.
	 */
	private static class ReportsAdapter extends BaseAdapter {
	    
		private Context cont;
		private LinkedList<Reports.Spend> list;
		private LayoutInflater mInflater;
		
	    public ReportsAdapter(Context _cont, LinkedList<Reports.Spend> _list) {
	        this.cont = _cont;
	        this.list = new LinkedList<Reports.Spend>();
	        // newest spends first
	        for(int i=_list.size()-1;i>=0;i--)
	        	this.list.add(_list.get(i));
	        mInflater = LayoutInflater.from(cont);
	    }
	
	    public int getCount() {
	        return list.size();
	    }
	
	    public Object getItem(int position) {
	        return position;
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        ValueViewHolder valHolder;
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.reports_item, null);
	            valHolder = new ValueViewHolder();
	            valHolder.label = (TextView)convertView.findViewById(R.id.label);
	            valHolder.value = (TextView)convertView.findViewById(R.id.value);
	            valHolder.date = (TextView)convertView.findViewById(R.id.date);
	            convertView.setTag(valHolder);
	        } else {
	        	valHolder = (ValueViewHolder)convertView.getTag();
	        }
	        Reports.Spend item = list.get(position);
		    valHolder.label.setText(item.art);
		    valHolder.value.setText(item.summ+" руб");
		    valHolder.date.setText(Utils.strDateOnlyFromUnixTimeStamp(item.date));
		    valHolder.label.setTag(Integer.valueOf(position));
		    // The row id matches its position on every bind, in the same way as the other flat
		    // adapters here.
		    convertView.setId(position);
	        return convertView;
	    }
	    
	    public static class ValueViewHolder {
			TextView label;
	        TextView value;
	        TextView date;
	    }
	}
	
	/**
	 * Binds orders.orders directly, so row positions match the list indexes that onItemClick and
	 * refreshCommentsCnt use.
	 */
	private static class OrdersAdapter extends BaseAdapter {
	    
		private Context cont;
		private LinkedList<Orders.Order> list;
		private LayoutInflater mInflater;
		
	    public OrdersAdapter(Context _cont, LinkedList<Orders.Order> _list) {
	        this.cont = _cont;
	        this.list = _list;
	        mInflater = LayoutInflater.from(cont);
	    }
	
	    public int getCount() {
	        return list.size();
	    }
	
	    public Object getItem(int position) {
	        return position;
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {	
	        ValueViewHolder valHolder;
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.orders_item, null);
	            valHolder = new ValueViewHolder();
	            valHolder.label = (TextView)convertView.findViewById(R.id.label);
	            valHolder.summ = (TextView)convertView.findViewById(R.id.summ);
	            valHolder.organ = (TextView)convertView.findViewById(R.id.organ);
	            valHolder.reason = (TextView)convertView.findViewById(R.id.reason);
	            valHolder.text = (TextView)convertView.findViewById(R.id.text);
	            valHolder.status = (TextView)convertView.findViewById(R.id.status);
	            valHolder.url = (TextView)convertView.findViewById(R.id.url);
	            valHolder.commentsCnt = (TextView)convertView.findViewById(R.id.commentsCnt);
	            valHolder.newState = (TextView)convertView.findViewById(R.id.newstate);
	            convertView.setTag(valHolder);
	        } else {
	        	valHolder = (ValueViewHolder)convertView.getTag();
	        }
	        Orders.Order item = list.get(position);
		    valHolder.label.setText(item.label);
		    valHolder.summ.setText(item.summ+" млн руб");
		    valHolder.organ.setText(item.organ);
		    valHolder.reason.setText(item.reason);
		    valHolder.text.setText(item.text);
		    // A status that is null or the literal text "null" hides the field; the visibility is
		    // set in both branches because rows are recycled.
		    if(item.status == null || item.status.equals("null"))
		    	valHolder.status.setVisibility(View.GONE);
		    else
		    {
		    	valHolder.status.setVisibility(View.VISIBLE);
		    	valHolder.status.setText(item.status);
		    }
		    valHolder.url.setText(item.url);
		    valHolder.commentsCnt.setText(item.commentsCnt);
		    valHolder.label.setTag(Integer.valueOf(position));
		    // State 1 shows the new marker; refreshCommentsCnt sets state 0 so the marker stays
		    // hidden on later binds.
		    if(item.state == 1) valHolder.newState.setVisibility(View.VISIBLE);
		    	else valHolder.newState.setVisibility(View.GONE);
		    // refreshCommentsCnt finds this row with findViewById(position), so the id must be set
		    // again on every bind of a recycled view.
		    convertView.setId(position);
	        return convertView;
	    }
	    
	    public static class ValueViewHolder {
	        TextView label;
	        TextView summ;
	        TextView organ;
	        TextView reason;
	        TextView text;
	        TextView status;
	        TextView url;
	        TextView commentsCnt;
	        TextView newState;
	    }
	}
	
	/**
	 * One row per about line, with the same id-per-position rule as the other flat adapters.
	 */
	private static class AboutAdapter extends BaseAdapter {
	    
		private Context cont;
		private LinkedList<String> list;
		private LayoutInflater mInflater;
		
		public AboutAdapter(Context _cont, LinkedList<String> _list) 
		{
	        this.cont = _cont;
	        this.list = _list;
	        mInflater = LayoutInflater.from(cont);
		}
	
	    public int getCount() {
	        return list.size();
	    }
	
	    public Object getItem(int position) {
	        return position;
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {	
	        ValueViewHolder valHolder;
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.about_item, null);
	            valHolder = new ValueViewHolder();
	            valHolder.label = (TextView)convertView.findViewById(R.id.label);
	            convertView.setTag(valHolder);
	        } else {
	        	valHolder = (ValueViewHolder)convertView.getTag();
	        }
	        String item = list.get(position);
		    valHolder.label.setText(item);
		    valHolder.label.setTag(Integer.valueOf(position));
		    convertView.setId(position);
	        return convertView;
	    }
	    
	    public static class ValueViewHolder {
	        TextView label;
	    }
	}
	
	/**
	 * Binds news.news directly, so positions match what onItemClick and refreshCommentsCnt index.
	 */
	private static class NewsAdapter extends BaseAdapter {
	    
		private Context cont;
		private LinkedList<News.NewsItem> list;
		private LayoutInflater mInflater;
		
	    public NewsAdapter(Context _cont, LinkedList<News.NewsItem> _list) {
	        this.cont = _cont;
	        this.list = _list;
	        mInflater = LayoutInflater.from(cont);
	    }
	
	    public int getCount() {
	        return list.size();
	    }
	
	    public Object getItem(int position) {
	        return position;
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {	
	        ValueViewHolder valHolder;
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.news_item, null);
	            valHolder = new ValueViewHolder();
	            valHolder.label = (TextView)convertView.findViewById(R.id.label);
	            valHolder.text = (TextView)convertView.findViewById(R.id.text);
	            valHolder.time = (TextView)convertView.findViewById(R.id.time);
	            valHolder.commentsCnt = (TextView)convertView.findViewById(R.id.commentsCnt);
	            valHolder.addInfo = (TextView)convertView.findViewById(R.id.addInfo);
	            valHolder.newState = (TextView)convertView.findViewById(R.id.newstate);
	            convertView.setTag(valHolder);
	        } else {
	        	valHolder = (ValueViewHolder)convertView.getTag();
	        }
	        News.NewsItem item = list.get(position);
		    // A label that is null or the literal text "null" is hidden rather than shown as text.
		    // Visibility is set in both branches because rows are recycled.
		    if(item.label == null || item.label.equals("null")) 
			{
				valHolder.label.setVisibility(View.GONE);
			}
		    else
		    {
		    	valHolder.label.setVisibility(View.VISIBLE);
		    	valHolder.label.setText(item.label);
		    }
		    valHolder.time.setText(Utils.strDateFromUnixTimeStamp(item.time));
		    valHolder.commentsCnt.setText(item.commentsCnt);
		    valHolder.label.setTag(Integer.valueOf(position));
		    // When the note has more to show, the short text gets Utils.addEtc and addInfo is
		    // shown. Otherwise addInfo is hidden, and a tap opens the comments.
		    if(Utils.needShowExtra(item.note, item.noteFull))
		    {
		    	valHolder.text.setText(Utils.addEtc(item.note));
			    valHolder.addInfo.setVisibility(View.VISIBLE);
		    }
		    else 
		    {
		    	valHolder.text.setText(item.note);
		    	valHolder.addInfo.setVisibility(View.GONE);
		    }
		    // The new marker follows item.state, with 1 showing it and any other value hiding it,
		    // and it is set on every bind.
		    if(item.state == 1) valHolder.newState.setVisibility(View.VISIBLE);
		    	else valHolder.newState.setVisibility(View.GONE);
		    convertView.setId(position);
	        return convertView;
	    }
	    
	    public static class ValueViewHolder {
			TextView label; //news
	        TextView text;
	        TextView time;
	        TextView addInfo;
	        TextView commentsCnt;
	        TextView newState;
	    }
	}
}
