/*
 * Static helpers for an Android client that reads news, orders and comments from a configurable
 * server. Every setting lives in the default SharedPreferences under the SETTINGS_* keys:
 * initSettings seeds them, and the getters and setters read and write them one key at a time. Mode
 * constants pick an endpoint template in makeServerURL and a stored timestamp in saveCurrentTS and
 * checkState. Text helpers strip, shorten or link-wrap server text before it is shown as HTML.
 * Dialog, notification, link and share helpers start platform intents, and on failure fall back to
 * a message dialog or toast.
 */
package com.RendaRia.main;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	public static final String DEFAULT_SERVER = "server.example";
	public static final String DEFAULT_USER = "";
	public static final String DEFAULT_PASSWORD = "";
	/**
	 * Limits are stored as strings, not ints, because initSettings writes them with setSettings;
	 * readers must parse them.
	 */
	public static final String DEFAULT_NEWS_LIMIT = "0";
	public static final String DEFAULT_ORDERS_LIMIT = "0";
	public static final String DEFAULT_COMMENTS_LIMIT = "10";
	public static final Boolean DEFAULT_TEXT_LIMIT = true;
	public static final Boolean DEFAULT_NOTIFY = true;
	public static final Boolean DEFAULT_USE_GDRIVE = true;
	public static final Boolean DEFAULT_TTS_NOTCONF = false;
	public static final Boolean DEFAULT_GDRIVE_NOTCONF = false;
	
	public static final String SETTINGS_SERVER = "server";
	public static final String SETTINGS_USER = "user";
	public static final String SETTINGS_PASSWORD = "password";
	public static final String SETTINGS_NEWS_LIMIT = "news_limit";
	public static final String SETTINGS_ORDERS_LIMIT = "orders_limit";
	public static final String SETTINGS_COMMENTS_LIMIT = "comments_limit";
	public static final String SETTINGS_TEXT_LIMIT = "text_limit";
	public static final String SETTINGS_NOTIFY = "notify";
	public static final String SETTINGS_USE_GDRIVE = "use_gdrive";
	/**
	 * Both *_NOTCONF keys hold booleans and are written with setSettingsBoolean, so they must be
	 * read with getSettingsBoolean.
	 */
	public static final String SETTINGS_TTS_NOTCONF = "tts_conf";
	public static final String SETTINGS_GDRIVE_NOTCONF = "gdrive_conf";
	
	public static final String SETTINGS_LOGGED_USER = "luser";
	public static final String SETTINGS_LOGGED_USERID = "luserid";
	public static final String SETTINGS_LOGGED_USERCOOKIE = "cookie";
	
	public static final String SETTINGS_NEWS_TS = "news_ts";
	public static final String SETTINGS_ORDERS_TS = "orders_ts";
	
	/**
	 * Each URL template has one %s slot, which makeServerURL fills with the lowercased host from
	 * SETTINGS_SERVER.
	 */
	public static final String URL_NEWS = "https://%s/a/?f=getnews";
	public static final String URL_ORDERS = "https://%s/a/?f=getmain";
	public static final String URL_RESULTS = "https://%s/a/?f=getresults";
	public static final String URL_REPORTS = "https://%s/a/?f=getreports";
	public static final String URL_ABOUT = "https://%s/a/?f=about";
	public static final String URL_COMMENTS = "https://%s/a/?f=getcomments";
	public static final String URL_NEWS_COMMENTS = "https://%s/a/?f=getnewscomments";	
	public static final String URL_ADD_COMMENTS = "https://%s/a/?f=comment";
	public static final String URL_ADD_NEWS_COMMENTS = "https://%s/a/?f=blogcomment";
	public static final String URL_LOGIN = "https://%s/a/?f=login";
	public static final String URL_CHECK_UPDATES = "https://%s/a/?f=checkupdates";
	
	/**
	 * Length in characters that makeBreef cuts to; needBreef only cuts text longer than this plus
	 * 50.
	 */
	public static final int BREEF_LENGTH = 250;	
	public static final boolean DEBUG = false;
	
	/**
	 * Mode values choose the endpoint in makeServerURL; only MODE_NEWS and MODE_ORDERS have stored
	 * timestamps.
	 */
	public static final int MODE_NEWS = 0;
	public static final int MODE_ORDERS = 1;
	public static final int MODE_RESULTS = 2;
	public static final int MODE_REPORTS = 3;
	public static final int MODE_ABOUT = 4;
	public static final int MODE_COMMENTS = 5;
	public static final int MODE_ADD_COMMENTS = 6;
	public static final int MODE_LOGIN = 7;	
	public static final int MODE_NEWS_COMMENTS = 8;
	public static final int MODE_ADD_NEWS_COMMENTS = 9;
	public static final int MODE_CHECK_UPDATES = 10;
	
	/**
	 * One fixed ID means each call to notify replaces the previous notification, and cancelNotify
	 * removes whichever one is showing.
	 */
	private static final int NOTIFY_ID = 189021;
	
	/**
	 * Builds the alert dialog but does not show it; callers call show(), as makeShowLinks and
	 * share do.
	 */
	public static Dialog createMessage(final Context context, String message) {       
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
                
        dialog.setContentView(R.layout.dialog_custom);        
        
        TextView actionLabel = (TextView) dialog.findViewById(R.id.actionLabel); 
		actionLabel.setText("Внимание");
		
		RelativeLayout body = (RelativeLayout) dialog.findViewById(R.id.body);
		// The alert layout is inflated with no parent and then added to the body container, so
		// alertText must be looked up through body after this line.
		body.addView(LayoutInflater.from(context).inflate(R.layout.dialog_custom_alert, null));
		       
		TextView alertText = (TextView) body.findViewById(R.id.alertText);
		alertText.setText(message);
		        
        Button okButton = (Button) dialog.findViewById(R.id.okButton);
        okButton.setText("OK");
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	dialog.dismiss();
            }
        });
        
        return dialog;
	}
	
	public static void notify(Context context, String title, String message, Intent notificationIntent) {
		NotificationManager mNotificationManager = (NotificationManager)
											  			  context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = null;
		
		// Build.VERSION.SDK is the API level as a string; below 12 the colour icon is used, from
		// 12 on the white one.
		if (Integer.parseInt(Build.VERSION.SDK) < 12)
			notification = new Notification(R.drawable.icon_notify_color, "РосПил - " + title, System.currentTimeMillis());
		else
			notification = new Notification(R.drawable.icon_notify_white, "РосПил - " + title, System.currentTimeMillis());

		// Clears any flags the caller set on the intent before it is wrapped in the PendingIntent.
		notificationIntent.setFlags(0);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	
		notification.setLatestEventInfo(context, "РосПил - " + title, message, contentIntent);
	
		mNotificationManager.notify(NOTIFY_ID, notification);		
	}
	
	/**
	 * Same as the four-argument form, with a tap opening MainFrm.
	 */
	public static void notify(Context context, String title, String message) {		
		Intent notificationIntent = new Intent(context, MainFrm.class);
		notify(context, title, message, notificationIntent);				
	}
	
	public static void cancelNotify(Context context) {
		NotificationManager mNotificationManager = (NotificationManager)
																			  context.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.cancel(NOTIFY_ID);
	}
    
    /**
     * Input with a dot is taken as an already formatted date and only has its dots turned into
     * slashes, so "dd.MM.yyyy" becomes "dd/MM/yyyy". Other input is read as seconds since the
     * epoch and formatted in the device time zone; if it does not parse, the zero placeholder is
     * returned.
     */
    public static String strDateFromUnixTimeStamp(String unixTimeStamp) {
    	String res = "00/00/0000 00:00";    	
    	
    	if (unixTimeStamp.contains(".")) {
    		res = unixTimeStamp.replace(".", "/");    		
    	} else {
    		try {
        		// Seconds are multiplied by 1000 because Date takes milliseconds.
        		Date date = new Date(Long.parseLong(unixTimeStamp) * 1000L);
        		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");    		
        		res = dateFormat.format(date);
        	} catch (Exception ex) {}
    	}
    	
    	return res;
    }
    
    /**
     * Same seconds-based conversion without the time part and without the dotted-date shortcut; a
     * non-numeric string yields the zero placeholder.
     */
    public static String strDateOnlyFromUnixTimeStamp(String unixTimeStamp) {
    	String res = "00/00/0000";
    	
    	try {
    		Date date = new Date(Long.parseLong(unixTimeStamp) * 1000L);
    		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");    		
    		res = dateFormat.format(date);
    	} catch (Exception ex) {}    	
    	
    	return res;
    }
    
    public static String getCurrentTimeStamp() {
    	// Whole seconds since the epoch, the same unit that checkState parses from stored
    	// timestamps.
    	Long tsLong = System.currentTimeMillis() / 1000;        
        return tsLong.toString();
    }
    
    /**
     * A key is written only when it is missing, unless force is true, so saved user values survive
     * a normal start.
     */
    public static void initSettings(Context context, Boolean force) {
    	if (!isSettingsExists(context, SETTINGS_SERVER) || force) setSettings(context, SETTINGS_SERVER, DEFAULT_SERVER);
        if (!isSettingsExists(context, SETTINGS_USER) || force) setSettings(context, SETTINGS_USER, DEFAULT_USER);
        if (!isSettingsExists(context, SETTINGS_PASSWORD) || force) setSettings(context, SETTINGS_PASSWORD, DEFAULT_PASSWORD);
        if (!isSettingsExists(context, SETTINGS_NEWS_LIMIT) || force) setSettings(context, SETTINGS_NEWS_LIMIT, DEFAULT_NEWS_LIMIT);
        if (!isSettingsExists(context, SETTINGS_ORDERS_LIMIT) || force) setSettings(context, SETTINGS_ORDERS_LIMIT, DEFAULT_ORDERS_LIMIT);
        if (!isSettingsExists(context, SETTINGS_COMMENTS_LIMIT) || force) setSettings(context, SETTINGS_COMMENTS_LIMIT, DEFAULT_COMMENTS_LIMIT);
        if (!isSettingsExists(context, SETTINGS_TEXT_LIMIT) || force) setSettingsBoolean(context, SETTINGS_TEXT_LIMIT, DEFAULT_TEXT_LIMIT);
        if (!isSettingsExists(context, SETTINGS_NOTIFY) || force) setSettingsBoolean(context, SETTINGS_NOTIFY, DEFAULT_NOTIFY);
        if (!isSettingsExists(context, SETTINGS_USE_GDRIVE) || force) setSettingsBoolean(context, SETTINGS_USE_GDRIVE, DEFAULT_USE_GDRIVE);
        if (!isSettingsExists(context, SETTINGS_TTS_NOTCONF) || force) setSettingsBoolean(context, SETTINGS_TTS_NOTCONF, DEFAULT_TTS_NOTCONF);
        if (!isSettingsExists(context, SETTINGS_GDRIVE_NOTCONF) || force) setSettingsBoolean(context, SETTINGS_GDRIVE_NOTCONF, DEFAULT_GDRIVE_NOTCONF);
        
        // Seeding both timestamps with the current time means checkState reports only items newer
        // than this first start as new.
        if (!isSettingsExists(context, SETTINGS_NEWS_TS) || force) setSettings(context, SETTINGS_NEWS_TS, getCurrentTimeStamp());
        if (!isSettingsExists(context, SETTINGS_ORDERS_TS) || force) setSettings(context, SETTINGS_ORDERS_TS, getCurrentTimeStamp());
        
        //force logout
        setSettings(context, SETTINGS_LOGGED_USER, "");
        // The logged-in values are cleared on every call, whatever force is; getSettings then
        // returns null for them because it maps "" to null.
        setSettings(context, SETTINGS_LOGGED_USERID, "");
        setSettings(context, SETTINGS_LOGGED_USERCOOKIE, "");
    }

    public static boolean isSettingsExists(Context context, String paramName) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        
        return settings.contains(paramName);
    }

    /**
     * commit writes synchronously, so a later getSettings in the same thread sees the new value.
     */
    public static void setSettings(Context context, String paramName, String paramValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = settings.edit();
        
        e.putString(paramName, paramValue);
        e.commit();
    }
    
    public static void setSettingsBoolean(Context context, String paramName, boolean paramValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = settings.edit();
        
        e.putBoolean(paramName, paramValue);
        e.commit();
    }

    /**
     * Missing keys and empty strings both come back as null, so callers test for null only.
     */
    public static String getSettings(Context context, String paramName) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String val = settings.getString(paramName, null);
        if (val != null && val.equals("")) val = null;
        
        return val;
    }
    
    public static boolean getSettingsBoolean(Context context, String paramName) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false.
        boolean val = settings.getBoolean(paramName, false);        
        
        return val;
    }
    
    public static boolean checkServerName(String serverName) {
    	// Accepts only letters, digits and dots once lowercased; hyphens, ports and the empty
    	// string are rejected, because of the + quantifier.
    	return serverName.toLowerCase().matches("[a-z0-9.]+");
    }
	
	public static String makeServerURL(Context context, int MODE) {        
		// The server setting is read as stored and lowercased, then inserted into the template for
		// MODE; a mode outside the switch returns the bare host with no scheme or path.
		String res = Utils.getSettings(context, Utils.SETTINGS_SERVER).toLowerCase();
		
		switch (MODE) {
		case MODE_NEWS:
			res = String.format(URL_NEWS, res);
			break;
		case MODE_ORDERS:
			res = String.format(URL_ORDERS, res);
			break;
		case MODE_RESULTS:
			res = String.format(URL_RESULTS, res);
			break;
		case MODE_REPORTS:
			res = String.format(URL_REPORTS, res);
			break;
		case MODE_ABOUT:
			res = String.format(URL_ABOUT, res);
			break;
		case MODE_COMMENTS:
			res = String.format(URL_COMMENTS, res);
			break;
		case MODE_ADD_COMMENTS:
			res = String.format(URL_ADD_COMMENTS, res);
			break;
		case MODE_LOGIN:
			res = String.format(URL_LOGIN, res);
			break;
		case MODE_NEWS_COMMENTS:
			res = String.format(URL_NEWS_COMMENTS, res);
			break;
		case MODE_ADD_NEWS_COMMENTS:
			res = String.format(URL_ADD_NEWS_COMMENTS, res);
			break;
		case MODE_CHECK_UPDATES:
			res = String.format(URL_CHECK_UPDATES, res);
			break;
		}
		
		return res;
	}
	
	/**
	 * The returned dialog is not shown yet. On OK, input that is only spaces brings up a toast and
	 * keeps the dialog open; otherwise the comment is posted and the dialog is cancelled.
	 */
	public static Dialog createCommentsDialog(final Context context, final String leadID, final int MODE) {		
		final Dialog dialog = new Dialog(context, R.style.dialog_style); 
		dialog.setContentView(R.layout.dialog_text);
				
		TextView actionLabel = (TextView) dialog.findViewById(R.id.actionLabel);
        actionLabel.setText("Комментарий от " + Utils.getSettings(context, Utils.SETTINGS_USER));
        
        final EditText commentsText = (EditText) dialog.findViewById(R.id.text);
        commentsText.setLines(3);
        commentsText.setText("");
        
        Button okButton = (Button) dialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// Only spaces are removed before the empty check, so text made only of newlines or
            	// tabs still counts as input.
            	if (commentsText.getText().toString().replaceAll(" ", "").equals("")) {
            		Toast.makeText(context, "Надо хоть что-то ввести!", Toast.LENGTH_SHORT).show();
            	} else {
	            	// MODE_COMMENTS posts to the order-comment endpoint; any other mode posts to
	            	// the news-comment endpoint.
	            	int AddMODE = (MODE == Utils.MODE_COMMENTS) ? Utils.MODE_ADD_COMMENTS : Utils.MODE_ADD_NEWS_COMMENTS;
	        		DataManager dm = new DataManager(context, AddMODE);
	        		dm.addParam(new DataManager.Post("leadid", leadID));
	        		dm.addParam(new DataManager.Post("comment", commentsText.getText().toString()));
	        		dm.addParam(new DataManager.Post("user_name", Utils.getSettings(context, Utils.SETTINGS_LOGGED_USER)));
	        		dm.addParam(new DataManager.Post("userid", Utils.getSettings(context, Utils.SETTINGS_LOGGED_USERID)));
	        		// The extra empty context field is sent only for news comments.
	        		if (MODE == Utils.MODE_NEWS_COMMENTS) dm.addParam(new DataManager.Post("context", ""));
	        		         		
	        		dm.execute((Void) null);
	            	// The field is cleared before cancel so the text does not remain in the view.
	            	commentsText.setText("");
	            	dialog.cancel();
            	}
            }
        });
        
        return dialog;
	}

	public static String escapeString(String source) {
		// Removes every carriage return (0x0D), leaving bare line feeds.
		return source.replaceAll("\\x0D", "");
	}
	
	public static String removeTags(String source) {
		source = escapeString(source);
		
		// Drops anything from a < to the next >, so "a <b>bold</b> text" becomes "a bold text".
		return source.replaceAll("(<[^>]+>)", "");
	}
	
	public static String removeHRefs(String source) {
		source = escapeString(source);
		source = removeTags(source).replaceAll("\n", " ").replaceAll("(?i:http[^ ]+ )", "");
		// A second pass removes links of the listed schemes that start or end the text or are
		// surrounded by whitespace, together with that whitespace.
		source = source.replaceAll("(\\A|\\s)((http|https|ftp|mailto):\\S+)(\\s|\\z)", "");
		
		return source;
	}
	
	/**
	 * Null comes back as null. Text is HTML-escaped first so its own angle brackets cannot form
	 * markup, then each link bounded by whitespace or the text edges becomes an anchor with hover
	 * colours; $1 and $4 put back the surrounding whitespace.
	 */
	public static String addHRefs(String source) {
		if (source == null)
			return source;
		
		try {
			source = TextUtils.htmlEncode(source);
			source = source.replaceAll("(\\A|\\s)((http|https|ftp|mailto):\\S+)(\\s|\\z)", "$1&nbsp<a onmouseover=\"this.style" +
																						    ".backgroundColor='#C0C0C0'\" onmousedown=\"this.style." +
																						    "backgroundColor='#C0C0C0'\" onmouseup=\"this.style." +
																						    "backgroundColor='#FFFFFF'\" onmouseout=\"this.style" +
																						    ".backgroundColor='#FFFFFF'\" href=\"$2\">$2</a>&nbsp$4");		
		} catch (Exception ex) { }
		
		return source;
	}
	
	/**
	 * Links are added only for long text; short text goes into the page without HTML escaping.
	 * Newlines become <br>, and carriage returns are dropped after that replacement.
	 */
	public static String makeHTML(String data, Boolean isLong) {
		if (isLong)
			data = addHRefs(data);
		
		data = escapeString(data.replaceAll("\n", "<br>"));
		
		return "<html>" +
				   "<meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>" + 
				   "<body>" +
				   	  "<p align=justify style='font-size:12pt'>" +
			   		  data +
			   	   	  "</p>" +
			   	   "</body>" +
			   "</html>";
	}
	
	public static Boolean needBreef(Context context, String text) {
		// With the text-limit setting on, text is shortened only above 300 characters (250 + 50),
		// so 301 characters give true and 300 give false; with it off the answer is always false.
		if (Utils.getSettingsBoolean(context, Utils.SETTINGS_TEXT_LIMIT)) {
			if (text.length() - BREEF_LENGTH > 50)
				return true;
			else
				return false;
		}
		else
			return false;		
	}
	
	public static String makeBreef(Context context, String text) {
		// Links and tags are removed before the length check, so the check and the cut both work
		// on the cleaned text.
		String res = removeHRefs(text);		
		if (needBreef(context, res)) {
			res = res.substring(0, BREEF_LENGTH);			
		}
		
		return res;
	}
	
	public static String addEtc(String text) {
		if (text == null)
			return null;
		else {
			// Strips a trailing run of characters that are not letters, digits or underscore, so
			// "Hello, world!! " becomes "Hello, world..." after the ellipsis is added.
			text = text.replaceAll("([^\\p{L}\\p{N}_]+$)", "");
			text += "...";
			
			return text;
		}
	}
	
	/**
	 * Null text with non-null extra gives true; null extra gives false whatever text is; otherwise
	 * true only when extra is strictly longer than text.
	 */
	public static Boolean needShowExtra(String text, String extra) {
		if (text == null && extra != null) {			
			return true;			
		} else
			if (text != null && extra == null) {
				return false;				
			} else
				if (text == null && extra == null) {
					return false;					
				} else
					if (extra.length() > text.length())
						return true;
					else
						return false;
	}
	
	/**
	 * A limit of 0 means no paging, so one page. Otherwise this is a ceiling division: limit 10
	 * with 25 records gives (24/10)+1 = 3; 0 records gives (-1/10)+1 = 1 because integer division
	 * truncates toward zero.
	 */
	public static int getPagesCount(int limit, int recordCount) {
		if (limit == 0)
			return 1;
							
		int res = (recordCount - 1)/limit;			
		res += 1;
		
		return res;
	}
	
	/**
	 * Only news and orders keep a timestamp; any other mode is ignored.
	 */
	public static void saveCurrentTS(Context context, int MODE) {		
		switch (MODE) {
		case MODE_NEWS:			
			setSettings(context, SETTINGS_NEWS_TS, Utils.getCurrentTimeStamp());
			break;
		case MODE_ORDERS:
			setSettings(context, SETTINGS_ORDERS_TS, Utils.getCurrentTimeStamp());
			break;
		}
	}	
	
	/**
	 * Returns 1 when the given item timestamp is later than the stored one for MODE, and otherwise
	 * 0. A mode other than news or orders, a missing stored value (null from getSettings) or a
	 * non-numeric string all give 0, the last two by way of the caught exception.
	 */
	public static int checkState(Context context, int MODE, String unixTimeStamp) {
		// currentTimeStamp is computed but never used in the comparison.
		String currentTimeStamp = getCurrentTimeStamp();
		String lastTS = null;		
		long lastTSLong = 0L;
		
		switch (MODE) {
		case MODE_NEWS:
			lastTS = Utils.getSettings(context, Utils.SETTINGS_NEWS_TS);							
			break;
		case MODE_ORDERS:
			lastTS = Utils.getSettings(context, Utils.SETTINGS_ORDERS_TS);
			break;
		default:
			return 0;
		}		
		
		int res = 0;		
		try {						
			long curTSLong = Long.parseLong(unixTimeStamp);
			lastTSLong = Long.parseLong(lastTS);			
			
			if (curTSLong > lastTSLong)
				res = 1;
			else
				res = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}				

		return res;	
	}
	
	public static boolean isPackageAvailable (Context context, String uri) 
	{ 
	   boolean appInstalled = false;
		  
	   try {
	       PackageManager pm = context.getPackageManager(); 
	       // getApplicationInfo throws NameNotFoundException when the package is not installed,
	       // which leaves appInstalled false.
	       pm.getApplicationInfo(uri, 0);
	       appInstalled = true; 
	   } catch (PackageManager.NameNotFoundException e) {
	   }
	   
	   return appInstalled; 
	}
	
	/**
	 * First opens the URL with the given package, if any. If that fails, for example because no
	 * activity in that package handles it, it retries with any app, and only after a second
	 * failure shows an error dialog.
	 */
	public static void makeShowLinks(final Context context, final String url, String pckg) {
		try {                    
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse(url));
	        if (pckg != null) intent.setPackage(pckg);
	        context.startActivity(intent);
		} catch (Exception ex) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse(url));
		        context.startActivity(intent);
			} catch (Exception e) {
				Utils.createMessage(context, "Ошибка перехода по ссылке!").show();
			}
		}
	}
	
	/**
	 * Document links open in the document app when the USE_GDRIVE setting is on and that app is
	 * installed. If it is not installed and the user has not ticked "do not show", an install
	 * prompt appears; every other case opens the link in the default viewer.
	 */
	public static void showLink(final Context context, final String url, int showType) {
		// By operator precedence the showType test is joined with OR to the same URL test, so only
		// the URL content and the setting decide this branch.
		if ((showType == 1 && url.toLowerCase().contains("docs.google.com") ||
			 url.toLowerCase().contains("docs.google.com")) && getSettingsBoolean(context, Utils.SETTINGS_USE_GDRIVE)) {
			if (isPackageAvailable(context, "com.google.android.apps.docs")) {
				Utils.makeShowLinks(context, url, "com.google.android.apps.docs");
			} else {
				if (!getSettingsBoolean(context, Utils.SETTINGS_GDRIVE_NOTCONF)) {				
					final Dialog dialog = new Dialog(context, R.style.dialog_style);
			        
			        dialog.setContentView(R.layout.dialog_custom);        
			        
			        TextView actionLabel = (TextView) dialog.findViewById(R.id.actionLabel); 
					actionLabel.setText("Внимание");
					
					RelativeLayout bodyInst = (RelativeLayout) dialog.findViewById(R.id.body);
					bodyInst.addView(LayoutInflater.from(context).inflate(R.layout.docs_inst_dialog, null));
					
					final CheckBox doNotShow = (CheckBox) bodyInst.findViewById(R.id.doNotShow);
					
					Button instGDocs = (Button) dialog.findViewById(R.id.instGDocs);
					instGDocs.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							try {
								Intent goToMarket = new Intent();
					            // A market URI with the package id opens the store page; if no app
					            // handles it, the catch shows a toast, and the dialog closes
					            // either way.
					            goToMarket.setData(Uri.parse("market://details?id=com.google.android.apps.docs"));
					            context.startActivity(goToMarket);
						    } catch (Exception e) {
						    	Toast.makeText(context, 
						    				   "Не удалось запустить Android Market! Установите Google Drive (Google Docs) вручную...", 
						    				   Toast.LENGTH_SHORT).show();
						    }
							
							dialog.dismiss();
						}
					});
					
					Button okButton = (Button) dialog.findViewById(R.id.okButton);
					okButton.setText("ГОТОВО");
					okButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// Saving the checkbox here means a ticked box skips this prompt on
							// later links; the link is then opened with no package.
							Utils.setSettingsBoolean(context, Utils.SETTINGS_GDRIVE_NOTCONF, doNotShow.isChecked());
							Utils.makeShowLinks(context, url, null);
							dialog.dismiss();
						}
					});
					
					dialog.show();
				} else
					Utils.makeShowLinks(context, url, null);
			}    		
    	} else {
    		Utils.makeShowLinks(context, url, null);
    	}		
	}	
	
	/**
	 * Starts a plain-text ACTION_SEND with subject and body; if starting it throws, an error
	 * dialog is shown instead.
	 */
	public static void share(Context context, String subject, String body) {
		try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            context.startActivity(sendIntent);
		} catch (Exception ex) {
			createMessage(context, "Ошибка отправки сообщения!").show();
		}
	}
}
