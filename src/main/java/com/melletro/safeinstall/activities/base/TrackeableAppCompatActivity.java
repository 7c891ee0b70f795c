/*
 * Gives AppCompatActivity subclasses the same start and stop reporting as the plain Activity base,
 * calling TrackerManager after each superclass lifecycle call.
 */
package com.melletro.safeinstall.activities.base;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;

import com.melletro.safeinstall.tracking.TrackerManager;

@SuppressLint("Registered")
public class TrackeableAppCompatActivity extends AppCompatActivity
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
