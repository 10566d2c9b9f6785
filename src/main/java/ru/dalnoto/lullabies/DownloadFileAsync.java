/*
 * Copies one remote file into a folder named after the package on external storage, off the UI
 * thread. onPreExecute opens the progress dialog. doInBackground makes the folder through
 * getMediaPath, streams the URL into a file named by the URL's last path segment and forwards
 * percent progress. Any failure is posted to the error endpoint by sendError before filename is
 * cleared. onPostExecute then closes the dialog, warns if the folder could not be made, and lets
 * setRingtone announce the saved path.
 */
package ru.dalnoto.lullabies;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Saves one URL into the app folder on external storage while the starting RingsList shows its
 * DIALOG_DOWNLOAD_RINGTONE. The context must be a RingsList, or the constructor throws ClassCastException.
 */
public class DownloadFileAsync extends AsyncTask<String, String, String> {

	private RingsList context;
	private int type;
	
	/**
	 * Set on the worker thread when the folder cannot be created, and read later by the error
	 * report and by onPostExecute.
	 */
	private boolean is_mkdir_error;
	private String filename;
	
	public DownloadFileAsync(Context context, int type) {
		this.context = (RingsList) context;
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		context.showDialog(RingsList.DIALOG_DOWNLOAD_RINGTONE);
	}

	/**
	 * Returns the folder path even when mkdirs fails, and only the flag records the failure; the
	 * FileOutputStream opened afterwards then fails and lands in the catch block.
	 */
	protected String getMediaPath() {
		is_mkdir_error = false;
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" 
				+ context.getPackageName() + "/";
		File folder = new File(path);
		//--- если папки нет -- создаем
		if (!folder.exists()) {
			//--- try to create and if not return error
		    if (!folder.mkdirs()) {
		    	Log.d("ANDRO_ASYNC", context.getString(R.string.mkdir_error));
		    	is_mkdir_error = true;
		    }
		}

		return path;            
	}

	@Override
	protected String doInBackground(String... aurl) {
		int count;

		try {

			URL url = new URL(aurl[0]);
			URLConnection connection = url.openConnection();
			connection.connect();

			int lengthOfFile = connection.getContentLength();
			Log.d("ANDRO_ASYNC", "Length of file: " + lengthOfFile);

			// The greedy pattern strips everything up to the last slash, so a URL ending in
			// /dir/song.mp3 yields song.mp3 inside the app folder.
			filename = getMediaPath() + Pattern.compile("^.*/").matcher(url.toString()).replaceAll("");
			// openStream makes a second connection for the body; the first connection only
			// supplied the length.
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(filename);

			byte data[] = new byte[1024];

			long total = 0;

			while ((count = input.read(data)) != -1) {
				total += count;
				// Percent of the reported length: 51200 of 102400 bytes sends "50".
				publishProgress(""+(int)((total*100)/lengthOfFile));
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
			// Whatever failed, from the URL to the write, the report carries the folder flag and
			// the target path, so it shows how far the copy got.
			Log.d("DOWNLOAD_ERROR", e.getMessage());
			String s = "MkDir error: " + (is_mkdir_error ? "1" : "0") + "\n";
			s += "Filename: " + filename + "\n";
			s += e.getMessage();
			sendError("doInBackground", s);
			filename = null;
		}
		return null;

	}
    
	/**
	 * Posts the model, the source label and the message as a URL-encoded form and waits for the
	 * reply on the calling thread, which is the worker thread here; protocol and I/O errors are
	 * swallowed.
	 */
	public void sendError(String src, String msg) {
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost("http://app.example/prikolring/error.php");
	 
	    try {
	        // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("model",Build.MODEL));
	        nameValuePairs.add(new BasicNameValuePair("src", src));
	        nameValuePairs.add(new BasicNameValuePair("msg",  msg));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	 
	        // Execute HTTP Post Request
	        httpclient.execute(httppost);
	        
	    } catch (ClientProtocolException e) {
	    } catch (IOException e) {
	    }
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		 try {
			 Log.d("ANDRO_ASYNC",progress[0]);
             // Parse and dialog errors are swallowed, so the progress display cannot stop the
             // copy.
             context.mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		 } catch (Exception e) {}
	}

	@Override
	protected void onPostExecute(String unused) {
		if (is_mkdir_error) {
			Toast.makeText(context, R.string.mkdir_error, Toast.LENGTH_LONG).show();
		}
		context.dismissDialog(RingsList.DIALOG_DOWNLOAD_RINGTONE);
		// A failed copy clears the filename, so the message appears only for a finished copy.
		setRingtone();
	}

	/**
	 * Logs whether the saved file exists, then shows msg_ringtone_copied with the path filled in.
	 */
	protected void setRingtone() {
		if (filename != null) {
			File k = new File(filename);
			Log.d("SET_RINGTONE", filename+ " exists: " + (k.exists() ? "1" : "0"));
			Toast.makeText(context, 
					String.format(context.getString(R.string.msg_ringtone_copied),filename), 
					Toast.LENGTH_LONG).show();
		}
		
	}
	
}
