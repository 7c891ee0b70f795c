/*
 * Receives either the parsed response of type T or the VolleyError from a failed request.
 */
package com.melletro.safeinstall.appcrawlr;

import com.android.volley.VolleyError;

/**
 * Client callback
 */
public interface ApiCallback<T>
{
    public void onResponse(T response);
    public void onError(VolleyError error);
}
