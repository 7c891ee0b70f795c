/*
 * Wraps one Volley request queue for calls to the AppCrawlr API, whose endpoints are given by
 * Config. Each call builds a GET URL for a package name, queues a StringRequest and parses the
 * JSON body with a shared Gson into AppBasicInfo or AppComments. Results reach the caller either
 * through an ApiCallback or, for basic info, through a blocking RequestFuture. The same queue also
 * drives an ImageLoader that has a small in-memory bitmap cache.
 */
package com.melletro.safeinstall.appcrawlr;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.melletro.safeinstall.config.Config;

public class ApiManager
{
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;
    private final Gson mGson;

    public ApiManager(Context context)
    {
        // Using the application context keeps the queue from holding on to the caller's Activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache()
        {
            // The default LruCache sizing counts entries, so at most 10 bitmaps are kept and the
            // least recently used is dropped first.
            private final LruCache<String, Bitmap> mCache = new LruCache<>(10);

            @Override
            public Bitmap getBitmap(String key)
            {
                return mCache.get(key);
            }

            @Override
            public void putBitmap(String key, Bitmap bitmap)
            {
                mCache.put(key, bitmap);
            }
        });
        mGson = new Gson();
    }

    // =============================================================================================
    // getAppBasicInfo
    // =============================================================================================
    public void getAppBasicInfo(String packageName, final ApiCallback<AppBasicInfo> callback)
    {
        Request apiRequest = new StringRequest(Request.Method.GET, buildAppBasicInfoUrl(packageName),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // The JSON body is mapped onto AppBasicInfo before the callback sees it.
                        AppBasicInfo appBasicInfo = mGson.fromJson(response, AppBasicInfo.class);
                        callback.onResponse(appBasicInfo);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        callback.onError(error);
                    }
                });
        doRequest(apiRequest);
    }

    /**
     * Blocking variant: the caller waits on the returned future's get(). Volley delivers responses
     * on the main thread, so get() must be called from another thread.
     */
    public RequestFuture<AppBasicInfo> getAppBasicInfo(String packageName)
    {
        final RequestFuture<AppBasicInfo> requestFuture = RequestFuture.newFuture();
        Request apiRequest = new StringRequest(Request.Method.GET, buildAppBasicInfoUrl(packageName),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        AppBasicInfo appBasicInfo = mGson.fromJson(response, AppBasicInfo.class);
                        // Completes the future with the parsed object rather than the raw string.
                        requestFuture.onResponse(appBasicInfo);
                    }
                },
                requestFuture);

        // add returns the same request, and attaching it lets cancelling the future cancel the
        // queued request.
        requestFuture.setRequest(doRequest(apiRequest));

        return requestFuture;
    }

    // =============================================================================================
    // getAppComments
    // =============================================================================================
    public void getAppComments(String packageName, final ApiCallback<AppComments> callback)
    {
        // Same flow as the callback form of getAppBasicInfo, but against the comments endpoint and
        // parsed into AppComments.
        Request apiRequest = new StringRequest(Request.Method.GET, buildAppCommentsUrl(packageName),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        AppComments appComments = mGson.fromJson(response,  AppComments.class);
                        callback.onResponse(appComments);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        callback.onError(error);
                    }
                });
        doRequest(apiRequest);
    }

    // =============================================================================================
    // getImageLoader
    // =============================================================================================
    public ImageLoader getImageLoader()
    {
        // The loader shares this manager's request queue and its 10-entry bitmap cache.
        return mImageLoader;
    }

    // =============================================================================================
    // Common utils
    // =============================================================================================
    private String buildAppBasicInfoUrl(String packageName)
    {
        // appendPath encodes packageName, giving apps/<packageName> under Config's base path with
        // platform=android.
        final Uri uri = (new Uri.Builder()).scheme(Config.APP_CRAWLR_SCHEMA)
                .authority(Config.APP_CRAWLR_AUTHORITY)
                .appendPath(Config.APP_CRAWLR_BASE_PATH)
                .appendPath("apps")
                .appendPath(packageName)
                .appendQueryParameter("platform", "android")
                .build();

        return uri.toString();
    }

    private String buildAppCommentsUrl(String packageName)
    {
        // Same path as buildAppBasicInfoUrl with a final comments segment, giving
        // apps/<packageName>/comments.
        final Uri uri = (new Uri.Builder()).scheme(Config.APP_CRAWLR_SCHEMA)
                .authority(Config.APP_CRAWLR_AUTHORITY)
                .appendPath(Config.APP_CRAWLR_BASE_PATH)
                .appendPath("apps")
                .appendPath(packageName)
                .appendPath("comments")
                .appendQueryParameter("platform", "android")
                .build();

        return uri.toString();
    }

    private Request doRequest(Request request)
    {
        // The queue returns the request it was given, which the future form relies on.
        return mRequestQueue.add(request);
    }
}
