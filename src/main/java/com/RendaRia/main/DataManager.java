/*
 * Downloads one kind of server page per instance, chosen by mode, parses it and hands the parsed
 * object to the screen that started it. A caller builds the task with a context and mode, may add
 * POST fields with addParam and set silent, then executes it. onPreExecute shows a progress
 * dialog; doInBackground builds the URL with Utils.makeServerURL, fetches it through getDocument
 * and fills the field for that mode; onPostExecute sets result and working, then casts ctx to
 * MainFrm or CommentsFrm and passes it getResult(). An auth cookie read from responses is saved in
 * settings and sent back on later POST requests.
 */
package com.RendaRia.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.LinkedList;

public class DataManager extends AsyncTask<Void, Integer, String> {
	
	/**
	 * Created only when silent is false, and onPostExecute dismisses it only under the same
	 * condition.
	 */
	private ProgressDialog dialog;
	
	private Context ctx;
	/**
	 * True from onPreExecute until onPostExecute finishes its status handling, so callers can poll
	 * it to see if a load is in flight.
	 */
	public boolean working;
	public boolean silent;
	/**
	 * Set in onPostExecute to 1 when the status string equals messageOK, and to 0 for any other
	 * status.
	 */
	public int result;
	
	/*
	 * Modes:
	 * 0 - News;
	 * 1 - Orders;
	 * 2 - Results;
	 * 3 - Reports;
	 * 4 - About;
	 * 5 - Comments;
	 * 6 - Add comment;
	 * 7 - Login;
	 * 8 - Comments;
	 * 9 - Add comment;
	 * 10 - Check for updates
	*/	
	private int mode;
	
	/**
	 * One result slot per kind of data; a run fills only the slot for its mode. The comment-list
	 * modes share comments, and the add and login modes share response.
	 */
	private News news;
	private Orders orders;
	private Results results;
	private Reports reports;
	private Response response;
	private Comments comments;
	/**
	 * Copied from CommentAddParser after an add-comment request, then given to
	 * CommentsFrm.addComment when the server answers with the OK code.
	 */
	private Comments.CommentsItem newComment;
	private LinkedList<String> abouts;
	private UpdateInfo updateInfo;
	
	/**
	 * Success marker returned by doInBackground; onPostExecute spots success by string equality,
	 * so every error text must differ from it.
	 */
	private String messageOK = "Данные загружены";
	
	/**
	 * Form fields for a POST request, sent in insertion order; when empty, getDocument sends no
	 * body and no cookie.
	 */
	private LinkedList<Post> params; 
	
	public DataManager(Context context, int mode)
	{
		this.ctx = context;
		this.working = false;
		this.result = 0;
		this.mode = mode;
		
		params = new LinkedList<Post>();
		
		// Defaults to showing UI; set silent before execute, because onPreExecute reads it to
		// decide whether to create the dialog.
		silent = false;
	}
	
	/**
	 * One form field; name and value are put into the request body verbatim by getDocument.
	 */
	public static class Post	{
		
		public Post(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
		
		public String name;
		public String value;
	}
	
	/**
	 * Returns the response body, or an empty builder when encoding fails, the request can't be set
	 * up, writing the body fails, or the status isn't 200. Errors from building the URL, opening
	 * the connection or reading the reply reach doInBackground's catch instead.
	 */
	private StringBuilder getDocument(String url) throws MalformedURLException, IOException, Exception	{
		
		StringBuilder document = new StringBuilder();				
		URL documentURL = new URL(url);
		HttpURLConnection conn = (HttpURLConnection)documentURL.openConnection();

		int rc;
		if (params.size() > 0)	{
			
			String data = "";
			for (int i = 0; i < params.size(); i++)	{
				
				// Joins fields as name=value with '&' between them; fields a=1 and b=2 give
				// "a=1&b=2", with no trailing separator.
				data += params.get(i).name + "=" + params.get(i).value;
				if (i < (params.size() - 1))	{
					data += "&";
				}
			}
			
			byte [] sendData;
			try	{
			
				sendData = data.getBytes("UTF8");
			}	catch (UnsupportedEncodingException e)	{
			
				// An empty document here means the parser below gets no input and usually reports
				// a parse failure.
				return document;
			}
			try	{

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");			
				conn.setRequestProperty("User-Agent", "Android");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				// Length is the UTF-8 byte count, not the character count; each Cyrillic letter
				// takes two bytes.
				conn.setRequestProperty("Content-Length", "" + sendData.length);
				// The stored auth cookie is replayed so the server sees the session set up by an
				// earlier login.
				if (Utils.getSettings(ctx, "cookie") != null)	{
					conn.setRequestProperty("Cookie", Utils.getSettings(ctx, "cookie"));
				}
			}	catch (ProtocolException e)	{
			
				return document;
			}

			try	{

				OutputStream os = conn.getOutputStream();
                os.write(sendData);
                os.flush();
                os.close();
            
				// The body must be fully written and the stream closed before asking for the
				// status, which completes the request.
				rc = conn.getResponseCode();

				String headerCookie = conn.getHeaderField("set-cookie");
            	if (headerCookie != null)
            	{
            		// Only the auth entry is kept; a header "auth=abc; path=/" stores "auth=abc".
            		int indexBeg = headerCookie.indexOf("auth=");
            		if (indexBeg != -1)	{
            			// The auth cookie ends at the next ';' or at the end of the header
            			int indexEnd = headerCookie.indexOf(";", indexBeg);
            			if (indexEnd == -1)	{
            				indexEnd = headerCookie.length();
            			}
            			String cookie = headerCookie.substring(indexBeg, indexEnd).trim();
            			Utils.setSettings(ctx, "cookie", cookie);
            		}
            	}
			}	catch (IOException e)	{
			
				conn.disconnect();
				return document;
			}	
		}
		else	{
			// Without fields no request is set up here; the connection's default GET is sent when
			// getInputStream is called below, and its status isn't checked.
			rc = 200;
		}
		if (rc == HttpURLConnection.HTTP_OK)
		{
			// Decoded with the platform default charset, read in chunks of up to 40000 chars until
			// read returns -1.
			InputStreamReader rd = new InputStreamReader(conn.getInputStream());
			int n = 0;
			char[] buffer = new char[40000];
			while (n >= 0) {
				n = rd.read(buffer, 0, buffer.length);
				if (n > 0) {
					document.append(buffer, 0, n);
				}
			}
			rd.close();
		}		
		conn.disconnect();
		
		return document;
	}
	
	/**
	 * Clears the fields so the same task can send a request with no body; call it before execute.
	 */
	public void clearParams()	{
		params.clear();
	}	
	
	public void addParam(Post param)	{
		params.add(param);
	}
	
	/**
	 * Removing shifts later fields down by one, so indices taken before a removal may point
	 * elsewhere.
	 */
	public void removeParam(int index)	{
		params.remove(index);
	}	
	
	public Post getParam(int index)	{
		return params.get(index);
	}
	
	/**
	 * Returns the field for the current mode, or null for an unknown mode; onPostExecute casts it
	 * to the type that mode expects.
	 */
	public Object getResult()
	{
		Object result;
		switch (mode) {
		case Utils.MODE_NEWS:
			result = news;
			break;
		case Utils.MODE_ORDERS:
			//Check if need to correct Orders list
			if (!Utils.getSettings(ctx, "orders_limit").equals("0"))	{
				if (orders != null && orders.orders != null)	{
					// A non-numeric setting throws NumberFormatException here.
					int limit = Integer.parseInt(Utils.getSettings(ctx, "orders_limit"));
					if (orders.orders.size() > limit)	{
						while (orders.orders.size() > limit)	{
							orders.orders.removeLast();
						}
					}
				}
			}			
			result = orders;
			break;
		case Utils.MODE_RESULTS:
			result = results;
			break;
		case Utils.MODE_REPORTS:
			result = reports;
			break;
		case Utils.MODE_ABOUT:
			result = abouts;
			break;
		case Utils.MODE_COMMENTS:
			result = comments;
			break;
		case Utils.MODE_ADD_COMMENTS:
			result = response;
			break;
		case Utils.MODE_LOGIN:
			result = response;
			break;
        case Utils.MODE_NEWS_COMMENTS:
            result = comments;
            break;
        case Utils.MODE_ADD_NEWS_COMMENTS:
			result = response;
			break;
        case Utils.MODE_CHECK_UPDATES:
            result = updateInfo;
            break;
		default:
			result = null;
			break;
		}			
		return result;
	}	

	@Override
	protected void onPreExecute()	{
		working = true;
		if (!silent)	{
			dialog = new ProgressDialog(ctx);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setMessage("Подождите...");
			dialog.show();
		}
	}
		
	@Override
	protected String doInBackground(Void... params){
		
		try	{
			switch (mode)	{
				case Utils.MODE_NEWS:
					StringBuilder doc = getDocument(Utils.makeServerURL(ctx, mode));
					NewsParser np = new NewsParser();
					news = np.parse(ctx, doc);
					if (news == null)	{
						news = new News();
			    		return ("Не удалось разобрать данные. Повторите попытку позднее! Возможно, что-то поменялось на сервере, в этом случае, проверьте обновления клиента!"); 
					}
					break;
				case Utils.MODE_ORDERS:
					doc = getDocument(Utils.makeServerURL(ctx, mode));
					OrdersParser op = new OrdersParser();
					orders = op.parse(ctx, doc);
					if (orders == null)	{
						orders = new Orders();
			    		return ("Не удалось разобрать данные. Повторите попытку позднее! Возможно, что-то поменялось на сервере, в этом случае, проверьте обновления клиента!");
					}
					break;
				case Utils.MODE_RESULTS:
					doc = getDocument(Utils.makeServerURL(ctx, mode));
					ResultsParser rp = new ResultsParser();
					results = rp.parse(doc);
					if (results == null)	{
						results = new Results("0");
			    		return ("Не удалось разобрать данные. Повторите попытку позднее! Возможно, что-то поменялось на сервере, в этом случае, проверьте обновления клиента!");
					}
					break;
				case Utils.MODE_REPORTS:
					doc = getDocument(Utils.makeServerURL(ctx, mode));
					ReportsParser rep = new ReportsParser();
					reports = rep.parse(doc);
					if (reports == null)	{
						reports = new Reports("0","0");
			    		return ("Не удалось разобрать данные. Повторите попытку позднее! Возможно, что-то поменялось на сервере, в этом случае, проверьте обновления клиента!");
					}
					break;
				case Utils.MODE_ABOUT:
					doc = getDocument(Utils.makeServerURL(ctx, mode));
					AboutParser ap = new AboutParser();
					abouts = ap.parse(doc);
					if (abouts == null)	{
						abouts = new LinkedList<String>();
			    		return ("Не удалось разобрать данные. Повторите попытку позднее! Возможно, что-то поменялось на сервере, в этом случае, проверьте обновления клиента!");
					}
					break;
				case Utils.MODE_COMMENTS:
					doc = getDocument(Utils.makeServerURL(ctx, mode));
					CommentsParser cp = new CommentsParser();
					comments = cp.parse(ctx, doc);
					if (comments == null)	{
						comments = new Comments();
			    		return ("Не удалось разобрать данные. Повторите попытку позднее! Возможно, что-то поменялось на сервере, в этом случае, проверьте обновления клиента!");
					}
					break;
				case Utils.MODE_ADD_COMMENTS:
					doc = getDocument(Utils.makeServerURL(ctx, mode));
					CommentAddParser cap = new CommentAddParser();
					response = cap.parse(ctx, doc);
					newComment = cap.newComment;
					break;
				case Utils.MODE_LOGIN:
					doc = getDocument(Utils.makeServerURL(ctx, mode));
					LoginParser lp = new LoginParser();
					response = lp.parse(ctx, doc);
					break;
				case Utils.MODE_NEWS_COMMENTS:
					doc = getDocument(Utils.makeServerURL(ctx, mode));
					cp = new CommentsParser();
					comments = cp.parse(ctx, doc);
					if (comments == null)	{
						comments = new Comments();
			    		return ("Не удалось разобрать данные. Повторите попытку позднее! Возможно, что-то поменялось на сервере, в этом случае, проверьте обновления клиента!");
					}
					break;
	            case Utils.MODE_ADD_NEWS_COMMENTS:
	                doc = getDocument(Utils.makeServerURL(ctx, mode));
	                cap = new CommentAddParser();
	                response = cap.parse(ctx, doc);
	                newComment = cap.newComment;
	                break;
	            case Utils.MODE_CHECK_UPDATES:
                    doc = getDocument(Utils.makeServerURL(ctx, mode));
                    UpdateInfoParser uip = new UpdateInfoParser();
                    updateInfo = uip.parse(doc);
                    if (updateInfo == null)	{
                        updateInfo = new UpdateInfo(0, 0);
                        return ("Не удалось разобрать данные. Повторите попытку позднее! Возможно, что-то поменялось на сервере, в этом случае, проверьте обновления клиента!");
                    }
                    break;
			}
		}	catch (Exception e)	{
			return ("Ошибка получения данных: " + e.toString());
		}
		
		return messageOK;
	}

	@Override
	protected void onPostExecute(String result) {
		
		try	{
		
			// Dismissal errors, such as the window already being gone, are swallowed so the result
			// is still delivered.
			if (!silent)	{
				dialog.dismiss();
			}
		}	catch (Exception e)	{
			//Do nothing
		}
		
		if (result.equals(messageOK))	{
			this.result = 1;
		}
		else
			this.result = 0;
		
		working = false;
		
		// Error texts are shown only for non-silent runs; silent update checks fail without a
		// message.
		if (this.result != 1)	{
			try	{
				if (!silent)
					Utils.createMessage(ctx, result).show();
			}	catch (Exception e)	{
				//Do nothing
			}
		}
		
		switch (mode) {
		case Utils.MODE_NEWS:
			MainFrm f = (MainFrm)ctx;
			f.news = (News)getResult();
			f.refreshView(true);			
			// The timestamp is saved for news and orders whatever the outcome, including after an
			// error.
			Utils.saveCurrentTS(ctx, mode);
			break;
		case Utils.MODE_ORDERS:
			f = (MainFrm)ctx;
			f.orders = (Orders)getResult();
			f.refreshView(true);			
			Utils.saveCurrentTS(ctx, mode);
			break;
		case Utils.MODE_RESULTS:
			f = (MainFrm)ctx;
			f.results = (Results)getResult();
			f.refreshView(true);
			break;			
		case Utils.MODE_REPORTS:
			f = (MainFrm)ctx;
			f.reports = (Reports)getResult();
			f.refreshView(true);
			break;
		case Utils.MODE_ABOUT:
			f = (MainFrm)ctx;
			f.about = (LinkedList<String>)getResult();
			f.refreshView(true);
			break;
		case Utils.MODE_COMMENTS:
			CommentsFrm cf = (CommentsFrm)ctx;
			// Getting the result here requires ctx to be a CommentsFrm; any other context throws
			// ClassCastException.
			cf.addComments((Comments)getResult());
			break;
        case Utils.MODE_ADD_COMMENTS:
            Response r = (Response)getResult();
            // A null response means the parser returned nothing, or the fetch failed before a
            // response was parsed.
            if (r == null)	{
                r = new Response("error", "Сервер не прислал ответа! Может быть слишком часто комментируете? Попробуйте через минутку...");
                Toast.makeText(ctx, r.respText, Toast.LENGTH_SHORT).show();
            }
            else	{
                // Only a response code equal to Response.okResp adds the new comment locally;
                // otherwise the server's text is shown.
                if (r.respCode.equals(Response.okResp))	{
                    cf = (CommentsFrm)ctx;
                    cf.addComment(newComment);
                    Toast.makeText(ctx, "Комментарий добавлен...", Toast.LENGTH_SHORT).show();
                }
                else	{
                    Toast.makeText(ctx, r.respText, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case Utils.MODE_LOGIN:
            r = (Response)getResult();
            if (r == null)	{
                r = new Response("error", "Сервер не прислал ответа!");
                Toast.makeText(ctx, r.respText, Toast.LENGTH_SHORT).show();
            }
            else	{
                // Login success is judged by whether the user name, user id and auth cookie are
                // all now stored in settings, not by the response code.
                if (Utils.getSettings(ctx, "luser") != null &&
                    Utils.getSettings(ctx, "luserid") != null &&
                    Utils.getSettings(ctx, "cookie") != null)	{
                    cf = (CommentsFrm)ctx;
                    // Dialog 0 of CommentsFrm opens once login succeeds, continuing the flow that
                    // needed authorization.
                    cf.showDialog(0);
                }
                else	{
                    Toast.makeText(ctx, "Авторизация не удалась! Проверьте настройки учетной записи. Повторите попытку позже.", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case Utils.MODE_NEWS_COMMENTS:
            cf = (CommentsFrm)ctx;
            cf.addComments((Comments)getResult());
            break;
        case Utils.MODE_ADD_NEWS_COMMENTS:
            r = (Response)getResult();
            if (r == null)	{
                r = new Response("error", "Сервер не прислал ответа! Может быть слишком часто комментируете? Попробуйте через минутку...");
                Toast.makeText(ctx, r.respText, Toast.LENGTH_SHORT).show();
            }
            else	{
                if (r.respCode.equals(Response.okResp))	{
                    cf = (CommentsFrm)ctx;
                    cf.addComment(newComment);
                    Toast.makeText(ctx, "Комментарий добавлен...", Toast.LENGTH_SHORT).show();
                }
                else	{
                    Toast.makeText(ctx, r.respText, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case Utils.MODE_CHECK_UPDATES:
            // Counts above zero decide the notification: both give one combined notice starting in
            // news mode; otherwise news is checked before orders. With newsUpdCnt 3 and
            // ordersUpdCnt 0, a REFRESH_NEWS notice is sent; with both zero, nothing is sent.
            Intent notificationIntent;
            if (updateInfo != null )	{
                if (updateInfo.newsUpdCnt > 0 && updateInfo.ordersUpdCnt > 0)	{
                    notificationIntent = new Intent(ctx, MainFrm.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // STRT_MODE and the action tell MainFrm which section to open and what to
                    // reload when the notification is tapped.
                    notificationIntent.putExtra("STRT_MODE", Utils.MODE_NEWS);
                    notificationIntent.setAction("REFRESH_NEWS_AND_ORDERS");
                    Utils.notify(ctx, "Есть обновления", "Появились новости, госзакупки...", notificationIntent);
                }
                else	{
                    if (updateInfo.newsUpdCnt > 0)	{
                        notificationIntent = new Intent(ctx, MainFrm.class);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        notificationIntent.putExtra("STRT_MODE", Utils.MODE_NEWS);
                        notificationIntent.setAction("REFRESH_NEWS");
                        Utils.notify(ctx, "Есть обновления", "Появились новости...", notificationIntent);
                    }
                    else if (updateInfo.ordersUpdCnt > 0)	{
                        notificationIntent = new Intent(ctx, MainFrm.class);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        notificationIntent.putExtra("STRT_MODE", Utils.MODE_ORDERS);
                        notificationIntent.setAction("REFRESH_ORDERS");
                        Utils.notify(ctx, "Есть обновления", "Появились госзакупки...", notificationIntent);
                    }
                }
            }
            break;
		}
		
		// Called last, after the state is updated and the screen has its data.
		super.onPostExecute(result);
	}	
}
