/*
 * Shows the category screen and first opens PrikolRingActivity for a result, so that screen covers
 * this one until it finishes. A click on a category view opens RingsList, passing the view's tag
 * as the integer extra "cid".
 */
package ru.dalnoto.lullabies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CategoriesActivity extends Activity {
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cats);
        final Intent myIntent = new Intent(this, PrikolRingActivity.class);
        startActivityForResult(myIntent, 0);
    }
    
    public void onSelectCat(View v) {
    	// The view's tag must hold decimal integer text, or parseInt throws NumberFormatException.
    	int cid = Integer.parseInt(v.getTag().toString());
        final Intent myIntent = new Intent(v.getContext(), RingsList.class);
        myIntent.putExtra("cid", cid);
        startActivityForResult(myIntent, 0);
    }

}
