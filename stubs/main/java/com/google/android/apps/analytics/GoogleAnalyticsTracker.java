package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics library's tracker, which no registry serves: it sends nothing and
 * records the page views of a started session in pageViews, where tests read them.
 */
public class GoogleAnalyticsTracker
{
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public final List<String> pageViews = Collections.synchronizedList(new ArrayList<String>());
	private String accountId = null;

	public static GoogleAnalyticsTracker getInstance()
	{
		return instance;
	}

	public void start(String accountId, int dispatchPeriodSeconds, Context context)
	{
		this.accountId = accountId;
	}

	// A page view before start, or after stop, belongs to no session and is dropped.
	public void trackPageView(String page)
	{
		if (accountId != null)
			pageViews.add(page);
	}

	public void stop()
	{
		accountId = null;
	}
}
