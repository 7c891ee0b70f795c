package com.melletro.safeinstall.utils;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melletro.safeinstall.config.Config;

import java.util.Random;

/**
 * Sends Google Analytics Measurement Protocol event hits as fire-and-forget GET requests through
 * one shared Volley queue.
 */
public class MeasurementProtocol {

	// Scheme
	private static final String COLLECT_SCHEMA = "https";

	// Domain
	private static final String COLLECT_AUTHORITY = "ssl.google-analytics.com";

	// Path
	private static final String COLLECT_PATH = "collect"; // GA page

	// URL Params
	private static final String VERSION_PARAM = "v";
	private static final String TRACK_ID_PARAM = "tid";
	private static final String CLIENT_ID_PARAM = "cid";
	private static final String TYPE_PARAM = "t";
	private static final String EVENT_CATEGORY_PARAM = "ec";
	private static final String EVENT_ACTION_PARAM = "ea";
	private static final String EVENT_LABEL_PARAM = "el";
	/**
	 * A fresh random long per hit keeps caches from serving or merging repeated identical GETs.
	 */
	private static final String RANDOM_PARAM = "z"; // Cache buster

	// Values
	private static final String VERSION_VALUE = "1";

	// Values
	private static final String EVENT_HIT = "event";

	// Request queue
	private final RequestQueue mRequestQueue;

	// Random
	private final Random mRandom;

	// MeasurementProtocol singleton
	private static MeasurementProtocol mInstance = null;

	/**
	 * Constructor for measurement protocol
	 * @param context context used to obtain the application context
	 */
	private MeasurementProtocol(Context context) {
		// Only the application context is kept, so the long-lived singleton never holds an
		// Activity.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());

		// Initialise Random to allow random parameter to be generated
		mRandom = new Random(System.currentTimeMillis());
	}

	/**
	 * Retrieve the MeasurementProtocol singleton
	 */
	public static synchronized MeasurementProtocol getInstance(Context context) {

		// The context matters only on the first call. Later calls return the existing instance and
		// ignore it.
		if (MeasurementProtocol.mInstance == null) {

			// Initialise singleton
			mInstance = new MeasurementProtocol(context);
		}

		return mInstance;
	}

	/**
	 * Track Event
	 */
	public void trackEvent(String clientId, String category, String action, String label) {

		// Build the request url
		String requestUrl = buildRequestUrl(clientId, category, action, label);
		// Create the request
		Request<String> request = new StringRequest(Request.Method.GET, requestUrl,new Response.Listener<String>() {

			// Responses are not checked.
			@Override
			public void onResponse(String response) {
			}

			}, new Response.ErrorListener() {

				// Errors are dropped silently, so a hit still failing after the retry policy is
				// lost. That policy gives 10 retries, and each timeout doubles: 2500, 5000, 10000
				// ms and so on.
				@Override
				public void onErrorResponse(VolleyError error) {
				}

			});

		// Set a retry policy in case of SocketTimeout & ConnectionTimeout
		// Exceptions
		request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Add the request to the RequestQueue.
		mRequestQueue.add(request);
	}

	private String buildRequestUrl(String clientId, String category, String action, String label) {
		
		// Uri.Builder percent-encodes each query value, so category, action and label may contain
		// spaces or '&'.
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(COLLECT_SCHEMA)
		.authority(COLLECT_AUTHORITY)
		.appendPath(COLLECT_PATH)
		.appendQueryParameter(VERSION_PARAM, VERSION_VALUE)
		.appendQueryParameter(TRACK_ID_PARAM, Config.TRACK_ID)
		.appendQueryParameter(CLIENT_ID_PARAM, clientId)
		.appendQueryParameter(TYPE_PARAM, EVENT_HIT)
		.appendQueryParameter(EVENT_CATEGORY_PARAM, category)
		.appendQueryParameter(EVENT_ACTION_PARAM, action)
		.appendQueryParameter(EVENT_LABEL_PARAM, label)
		.appendQueryParameter(RANDOM_PARAM, String.valueOf(mRandom.nextLong()));

		Uri uri = builder.build();
		return uri.toString();
	}

}
