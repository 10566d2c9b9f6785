/*
 * Starts StubServer and launches CategoriesActivity through Robolectric. It then prints the text
 * of every shown TextView in its view tree, depth first, and asserts nothing.
 */
package ru.dalnoto.lullabies;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** Starts the app as the launcher would and prints its screen: mvn test -Dtest=AppStart */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		// AppStart does not extend AppCase, so it starts the server itself.
		StubServer.start();
		CategoriesActivity cats = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		print(cats.getWindow().getDecorView());
	}

	/**
	 * Recurses into every ViewGroup child but prints only TextViews that are shown, meaning
	 * visible with all ancestors visible.
	 */
	static void print(View v) {
		if (v instanceof TextView && v.isShown())
			System.out.println("[" + ((TextView) v).getText() + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
