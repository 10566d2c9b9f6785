/*
 * Downloads a JSON array of ringtone records on a background thread, stores each record through
 * the RingsList's dl.addNewRingtone, and then posts a caller-supplied Runnable. The RingsList
 * progress dialog is fed twice: first with the percent of bytes read, then with the percent of
 * records stored. After completion, callers read the outcome through getRequestStatus,
 * getResultString and getErrorString, which doInBackground resets when it starts. Status becomes
 * HTTP_DATA_READY once the body is read and parseJsonDb returns; JSON errors inside parseJsonDb
 * are only printed and leave the status untouched.
 */
package ru.dalnoto.lullabies;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadFileTask extends AsyncTask <String , String, String> {

	RingsList context;
	/**
	 * Optional callback posted to the UI thread after the dialog closes; null skips it.
	 */
	final Runnable code;
	int status;
	String errorString;
	String resultString;
	
	/**
	 * The context must be a RingsList, or the cast throws ClassCastException.
	 */
	public DownloadFileTask(Context context, Runnable code) {
        this.context = (RingsList) context;
        this.code = code;
	}

	public String getResultString() {
		return resultString;
	}
    
	public String getErrorString() {
		return errorString;
	}
	
	public int getRequestStatus() {
		return status;
	}
    
	@Override
	protected String doInBackground(String... params) {
		String addr =  params[0];
	    resultString = "";
	    errorString = "";
	    // Starts as an error, so any exception below leaves it unchanged and resultString empty.
	    status = CommonUtils.HTTP_DATA_ERROR;
	    
	    try {
	        URL url = new URL(addr);
	        // Goes through the shared proxy when one is set, otherwise connects directly.
	        URLConnection connection = CommonUtils.appProxy == null ? 
	          			url.openConnection() : 
	          			url.openConnection(CommonUtils.appProxy);
	        HttpURLConnection httpConnection = (HttpURLConnection) connection;
	        httpConnection.setRequestMethod("GET");  
	        httpConnection.setConnectTimeout(3000);  
	        httpConnection.setRequestProperty("User-Agent", "MyAndroid/1.6");
	        httpConnection.setRequestProperty("Content-Language", "ru-RU");
	        httpConnection.setDoInput(true);
	        
	        httpConnection.connect();

			int lengthOfFile = httpConnection.getContentLength();
	        
	        InputStream input = new BufferedInputStream(httpConnection.getInputStream());
	        ByteArrayBuffer baf = new ByteArrayBuffer(1024);
    		byte data[] = new byte[1024];
    		int count;
    		long total = 0;

			while ((count  = input.read(data)) != -1) {
            	baf.append(data, 0, count);
            	total += count;
				// Byte progress: 512 of 2048 bytes read sends "25".
				publishProgress(""+(int)((total*100)/lengthOfFile));
            }
            input.close();
            Log.d("DOWNLOAD", "Success: " + Integer.toString(lengthOfFile) + " bytes");
            // Decodes with the platform default charset before parsing.
            resultString = new String(baf.toByteArray());
            // Parsing runs here on the worker thread, and its record progress restarts the dialog
            // from 0.
            parseJsonDb(resultString);
            status = CommonUtils.HTTP_DATA_READY;
        } catch (MalformedURLException e) {
            errorString = "MalformedURLException:"+e.getMessage();
        } catch (IOException e) {  
            errorString = "IOException:"+e.getMessage();
        } catch (Exception e) {
        	errorString = "Exception:"+e.getMessage();
        }  
        return resultString;
	}
	
	/**
	 * Each element needs id, title, file, size, duration, rating, dt and cid. A missing key or a
	 * wrong type throws, which ends the loop; records stored before that stay stored. One
	 * ContentValues is reused and cleared after every insert.
	 */
	public void parseJsonDb(final String json) {
		ContentValues values = new ContentValues();
		try {
			JSONArray jsonArray = new JSONArray(json);
			long total = jsonArray.length();
			Log.d("RECEIVED_RINGTONES",Long.toString(total));
			for (int i=0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				values.put("id", jo.getInt("id"));
				values.put("title", jo.getString("title"));
				values.put("file", jo.getString("file"));
				values.put("size", jo.getInt("size"));
				values.put("duration", jo.getInt("duration"));
				values.put("rating", jo.getInt("rating"));
				values.put("dt", jo.getString("dt"));
				values.put("cid", jo.getInt("cid"));
				context.dl.addNewRingtone(values);
				values.clear();
				// With 200 records, record 50 sends "25"; the last one sends 99, because i starts
				// at 0.
				publishProgress(""+(int)(i*100/total));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPreExecute() {
		// The dialog stays up until onPostExecute dismisses it.
		context.showDialog(RingsList.DIALOG_DOWNLOAD_PROGRESS);
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		 try {
             // Parse and dialog errors are swallowed.
             context.mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		 } catch (Exception e) {}
		 
		 super.onProgressUpdate(progress);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		resultString = result;
		context.dismissDialog(RingsList.DIALOG_DOWNLOAD_PROGRESS);
        if(code != null){
            // A Handler created here on the UI thread queues code to run after onPostExecute
            // returns.
            new Handler().post(code);
        }
	}
}
