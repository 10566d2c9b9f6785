/*
 * Splash screen that shows the main layout and, about two seconds later, closes itself with
 * RESULT_OK, handing control back to the activity that opened it for a result.
 */
package ru.dalnoto.lullabies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class PrikolRingActivity extends Activity {
	
	final Handler handler = new Handler();
	Timer timer = new Timer();
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
     
        final TimerTask t = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread; posting through handler, which was
				// made on the UI thread, moves finish onto the UI thread.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
						timer.cancel();
					}
				});
			}
		}; 
        // The first run comes after 2000 ms; later runs every 5000 ms are stopped by the cancel
        // inside the task.
        timer.schedule(t, 2000, 5000);
    }
    
    public void onClickSendSMS(View v) {
    }

}
