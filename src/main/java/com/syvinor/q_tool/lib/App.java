package com.syvinor.q_tool.lib;

import android.app.Application;

import com.squareup.picasso.Picasso;

/**
 * Application base; holds the app's one Picasso.
 */
public class App extends Application {

	/**
	 * Returns the app's one Picasso, with logging as asked.
	 */
	public Picasso getInstance(boolean loggingEnabled) {
		Picasso picasso = Picasso.with(this);
		picasso.setLoggingEnabled(loggingEnabled);
		return picasso;
	}
}
