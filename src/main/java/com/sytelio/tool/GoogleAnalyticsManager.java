/*
 * Lazily created singleton that caches Google Analytics trackers by name. sendAnalytics builds an
 * event hit from an action, category and label and sends it through the app tracker, which
 * getTracker creates on first use and reuses afterwards.
 */
package com.sytelio.tool;

import com.sytelio.SyteLioApplication;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsManager {
	private static GoogleAnalyticsManager sharedInstance;
	
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	public static GoogleAnalyticsManager getSharedInstance(){
		if(sharedInstance == null){
			sharedInstance = new GoogleAnalyticsManager();
		}
		return sharedInstance;
	}

	/**
	* Enum used to identify the tracker that needs to be used for tracking.
	*/
	public enum TrackerName {
	  APP_TRACKER // Tracker used only in this app.
	}

	/**
	 * Synchronized, so concurrent first calls still create one tracker per name. A name other than
	 * APP_TRACKER would be cached as null.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

		  GoogleAnalytics analytics = GoogleAnalytics.getInstance(SyteLioApplication.getInstance());
		  Tracker t = null;
		  if(trackerId == TrackerName.APP_TRACKER){
			  t = analytics.newTracker(PROPERTY_ID);
		  }
		  mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
	
	/**
	 * The tracker comes from getTracker on each call, so the first event also creates it.
	 */
	public void sendAnalytics(String action, String category, String label){
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
		.setAction(action)
		.setCategory(category)
		.setLabel(label)
		.build());
	}
}
