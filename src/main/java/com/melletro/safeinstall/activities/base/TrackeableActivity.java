/*
 * Activity base class that reports every start and stop to TrackerManager, each time after the
 * framework's own onStart or onStop has run.
 */
package com.melletro.safeinstall.activities.base;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.melletro.safeinstall.tracking.TrackerManager;

@SuppressLint("Registered")
public class TrackeableActivity extends Activity
{
    @Override
    protected void onStart()
    {
        super.onStart();
        TrackerManager.trackStartActivity(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        TrackerManager.trackStopActivity(this);
    }
}
