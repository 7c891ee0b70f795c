/*
 * Checks that SpinnerView's animator runs only while the view is visible and attached. It stops
 * when the main screen hides the spinner or the view leaves its parent, and starts again when the
 * view is shown or added back.
 */
package com.melletro.safeinstall.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.melletro.safeinstall.PhoneHost;
import com.melletro.safeinstall.R;
import com.melletro.safeinstall.activities.MainActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpinnerViewTest {

    @Rule
    public final PhoneHost mHost = new PhoneHost();

    @Test
    public void spinnerTurnsAgainWhenShownAndStopsWhenItsScreenGoes() throws Exception {
        // setup() takes the activity through create, start and resume, so the screen loads its
        // list as it would on a phone.
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        SpinnerView spinner = (SpinnerView) activity.findViewById(R.id.spinner_view);
        // With no other apps on the phone, the empty list hides the spinner.
        PhoneHost.idleUntil(() -> spinner.getVisibility() == View.GONE);
        assertFalse(spinner.mAnimator.isStarted());

        spinner.setVisibility(View.VISIBLE);
        assertTrue(spinner.mAnimator.isStarted());

        ViewGroup parent = (ViewGroup) spinner.getParent();
        // Removing the view detaches it from the window, which must stop the animator; adding it
        // back reattaches it and restarts the animator.
        parent.removeView(spinner);
        assertFalse(spinner.mAnimator.isStarted());
        parent.addView(spinner);
        assertTrue(spinner.mAnimator.isStarted());
    }
}
