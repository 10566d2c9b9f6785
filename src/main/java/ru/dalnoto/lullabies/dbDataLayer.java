/*
 * Gives the app access to an SQLite database opened through ExternalDbOpenHelper, and to the
 * address of the server list. The constructor opens the database and calls selectServer, which
 * sets _url; the read, count, lookup, insert and update methods then work on the rings table
 * through the shared database handle. updateDatabase passes the activity and a callback to
 * DownloadFileTask with a cache-busted form of _url. updateDatabase1 instead fetches _url through
 * HTTPSessionHelper, inserts each JSON entry itself and then posts the callback.
 */
package ru.dalnoto.lullabies;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class dbDataLayer {
	private Activity context;
	private ExternalDbOpenHelper dbOpenHelper;
	private SQLiteDatabase database;
	private static final String DB_NAME = "prikols.sqlite";

	public dbDataLayer(Activity ctx) {
		context = ctx;

		dbOpenHelper = new ExternalDbOpenHelper(context, DB_NAME);

		database = dbOpenHelper.openDataBase();
		// selectServer returns false only when the servers array is empty, so only then does the
		// toast appear.
		if (!selectServer()){ //- Если ошибка
			Toast.makeText(context, R.string.connect_error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * After construction this holds the first servers entry; RingsList strips its last path
	 * segment to build the file address.
	 */
	public String getUrl(){
		return _url;
	}
	
	public synchronized 
	void close() {
		dbOpenHelper.close();
	}
	
	/**
	 * Removes every row of rings; the table itself remains.
	 */
	public void clearDatabase(){
		String sql = "DELETE FROM rings";
		database.execSQL(sql);
	}
	
	public void setRating (int id, int rating){
		// Sets the rating of the row with this id; an id with no row changes nothing.
		String sql = "UPDATE rings SET rating="+Integer.toString(rating)+" WHERE id="+Integer.toString(id);
		database.execSQL(sql);
	}

	
	public void CopyToSdcard (){
		dbOpenHelper.copyDatabaseToSdCard();
	}
	
	public ArrayList<RingItem> getRingsList(){
		// -1 is not above 0, so this form returns every row.
		return getRingsList(-1);
	}
	
	public ArrayList<RingItem> getRingsList(int cid){
		
	    ArrayList<RingItem> ringslist = new ArrayList<RingItem>();
	    String sql = "SELECT * FROM rings";
	    // Only a cid above 0 filters; 0 and negative values return the whole table.
	    if (cid>0)
	    	sql+=" WHERE cid="+Integer.toString(cid);

	    Cursor cur = database.rawQuery(sql, null);
	    cur.moveToFirst();
	    
	    // On an empty result, moveToFirst leaves the cursor after the last row, so an empty table
	    // gives an empty list.
	    if(!cur.isAfterLast()) {
	    	String title;
	    	do{
			    title = cur.getString(cur.getColumnIndex("title"));
			    Log.d("TITLE", title);
			    // Numeric columns are read as text and parsed, so id, size, duration and rating
			    // must each hold integer text, or NumberFormatException leaves this method.
			    // Arguments follow the order id, title, file, size, duration, rating, dt.
			    ringslist.add(new RingItem ( Integer.parseInt(cur.getString(cur.getColumnIndex("id"))),
			    		cur.getString(cur.getColumnIndex("title")), 
					    cur.getString(cur.getColumnIndex("file")),
					    Integer.parseInt(cur.getString(cur.getColumnIndex("size"))),
					    Integer.parseInt(cur.getString(cur.getColumnIndex("duration"))),
					    Integer.parseInt(cur.getString(cur.getColumnIndex("rating"))),
					    cur.getString(cur.getColumnIndex("dt"))
					   	)
			   );
    		} while (cur.moveToNext());	 
	    }
		
	    cur.close();
	    return ringslist;
	}
	
	// Возвращает кол-во прикольных песен
	public int getRingtonesCount(){
	    String sql = "SELECT COUNT(1) FROM rings";
	    int res = 0;
	    // Any failure is logged and gives 0, which RingsList treats as an empty table and answers
	    // with a download.
	    try{
		    Cursor c = database.rawQuery(sql, null);
		    c.moveToFirst();
		    res = c.getInt(0);
		    c.close();
		}
	    catch (Exception e) {
			    Log.d("FIND_RING", e.getMessage());
		}
	    return res;
	}
	
	// Проверяет, есть ли такое имя файла в базе, возвращает true если да, иначе false
	public boolean findRing(String filename){
	    // The file name is bound as a parameter; a count above 0 gives true, while an empty result
	    // or any error gives false.
	    String sql = "SELECT COUNT(1) FROM rings WHERE file=?";
	    boolean res = false;
	    try{
		    Cursor c = database.rawQuery(sql, new String[] {filename});
		    if (c.moveToFirst())
		    	res = c.getInt(0) > 0;
		    c.close();
		}
	    catch (Exception e) {
			    Log.d("FIND_RING", e.getMessage());
		}
	    
	    return res;
	}
	
	// Добавляет в базу новую мелодию
	public void addNewRingtone (ContentValues values){
		 // The keys in values must name rings columns; a failed insert returns -1 rather than
		 // throwing.
		 database.insert("rings", null, values);
	}
	
	/**
	 * Server list URL set by selectServer.
	 */
	private String _url;
	
	//Обновление таблицы
	public void updateDatabase(final Runnable code){
		// A random query string makes each request URL differ from the previous one; the stored URL
		// stays as it is.
		String url = _url+"?"+Double.toString(Math.random());
		Log.d("LOAD_JSON_LIST", url);
		
		// With a draw of 0.5731, the request goes to _url?0.5731; the task receives the activity
		// and code.
		new DownloadFileTask(context, code).execute(url);
	}
	
	//Обновление таблицы
	public void updateDatabase1(final Runnable code){

		// Indeterminate progress dialog whose message is downloading_msg formatted with _url; the
		// handler below dismisses it.
		final ProgressDialog dialog = ProgressDialog.show(context, context.getString(R.string.dbdownload_title), String.format(context.getString(R.string.downloading_msg), _url), true);   
		
        // The Handler binds to the calling thread's looper, so this method must run on a thread
        // that has one, such as the UI thread; handleMessage then runs there too.
        Handler uiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				if (msg.what == CommonUtils.HTTP_DATA_READY){
					try {
						JSONArray jsonArray;
						ContentValues values = new ContentValues();
						String res_txt = "";
						// msg.obj must be JSON array text. Every element needs id, title, file,
						// size, duration, rating and dt; a missing key throws, which skips the
						// rest of the array, and the rows already inserted remain.
						jsonArray = new JSONArray((String)msg.obj);
						for (int i=0; i<jsonArray.length(); i++){
							JSONObject jo = jsonArray.getJSONObject(i);
							res_txt += jo.getString("title") + "\n";
							values.put("id", jo.getInt("id"));
							values.put("title", jo.getString("title"));
							values.put("file", jo.getString("file"));
							values.put("size", jo.getInt("size"));
							values.put("duration", jo.getInt("duration"));
							values.put("rating", jo.getInt("rating"));
							values.put("dt", jo.getString("dt"));
							database.insert("rings", null, values);
							// A single ContentValues is reused, so it is cleared after each insert
							// to carry no keys into the next entry.
							values.clear();
						}
						// Posting runs code after this handler returns, on the same looper. A
						// parse or insert error skips it and is shown instead, and the dialog is
						// dismissed in every case.
						new Handler().post(code);
						
					} catch (Exception e) {
						Log.d("SQL_INSERT_ERROR", e.getMessage());
						Toast.makeText(context, "ERROR:"+e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
				// The error text arrives in msg.obj; any other what value only dismisses the
				// dialog.
				if (msg.what == CommonUtils.HTTP_DATA_ERROR){
					Toast.makeText(context, "ERROR:"+msg.obj, Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
        	
        };
        
        Log.d("GET_DATA_FROM_URL", _url);
        HTTPSessionHelper.startSession(_url, "", uiHandler);
		
	}
	
    /**
     * Accepts each entry without checking it, so the first entry of the servers array becomes _url
     * and the log line reads OK; only an empty array leaves res false and _url unchanged.
     */
    boolean selectServer (){
    	//Перебираем сервера и выбираем первый из списка
       	boolean res = false;
       	for (String url : context.getResources().getStringArray(R.array.servers)){
       		_url = url; 
       		res = true;
       		Log.d("CHECK_SERVER", url+" - "+(res?"OK":"ERROR"));
       		if (res) break; //Уходим сразу, как только найдется рабочий сервер
       	}
       	return res;
    } 
    

    //Проверка работы сервера  
    boolean isHostReachable(String address) {  
        // True only on HTTP_OK within a 1000 ms connect timeout; any other code, a malformed URL
        // or an I/O failure gives false.
        try {  
            URL url = new URL(address);  
            HttpURLConnection urlc =   
                (HttpURLConnection) url.openConnection();  
            urlc.setRequestProperty("User-Agent",   
                    "userAgent");  
            urlc.setRequestProperty("Connection", "close");  
            // The 1000 ms limit covers only the connect step; reading the response code is not
            // bounded by it.
            urlc.setConnectTimeout(1000);   
            urlc.connect();  
            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {  
                urlc.disconnect();  
                return true;  
            }  
        } catch (MalformedURLException e1) {  
            e1.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return false;  
    }

}
