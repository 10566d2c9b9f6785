/*
 * Performs one HTTP GET on a new thread and reports the result to the caller's Handler as a single
 * Message. On success, what is HTTP_DATA_READY and obj is the body decoded as UTF-8. On failure,
 * what is HTTP_DATA_ERROR and obj is the error text prefixed with its exception kind. The
 * connection uses CommonUtils.appProxy when it is set.
 */
package ru.dalnoto.lullabies;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HTTPSessionHelper {
	/**
	 * Returns at once; h decides which thread handles the reply.
	 */
	public static void startSession(final String urlAddr, final String requestData,
									final Handler h) {
	    Runnable r = new Runnable() {
		    @Override
		    public void run() {
			    String resultString = "";
			    String errorString = "";
			    
			    try {
			        URL url = new URL(urlAddr);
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
			        
		            InputStream in = httpConnection.getInputStream();
			        InputStreamReader isr = new InputStreamReader(in, "UTF-8");
			
		            StringBuffer data = new StringBuffer();
		    		
		            // Reads one character at a time until the stream ends at -1.
		            for (;;) {
		                int c;
		                
		                c = isr.read();
		               
		            	if (c == -1) break;
		                data.append((char)c);
		            }
		        
			        isr.close();
			        httpConnection.disconnect();
			        resultString = data.toString();
		        
			        Message retMsg = Message.obtain();
			        retMsg.what = CommonUtils.HTTP_DATA_READY;
			        retMsg.obj = resultString;
			        h.sendMessage(retMsg);
			        // Returning here keeps a successful call from also sending the error message
			        // below.
			        return;
			        
			    } catch (MalformedURLException e) {
			        errorString = "MalformedURLException:"+e.getMessage();
			    } catch (IOException e) {  
			        errorString = "IOException:"+e.getMessage();
			    }  catch (Exception e) {
			    	// Any other runtime failure is also turned into an error message rather than
			    	// ending the thread silently.
			    	errorString = "Exception:"+e.getMessage();
			    }
		    
			    Message retMsg = Message.obtain();
			    retMsg.what = CommonUtils.HTTP_DATA_ERROR;
			    retMsg.obj = errorString;
			    h.sendMessage(retMsg);
		    }
	    };
	    
	    Thread t = new Thread(r);
	    t.start();
	}
}
