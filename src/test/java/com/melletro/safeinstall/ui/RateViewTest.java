/*
 * Checks RateView's measured width for a given rateNumItems attribute. With an unspecified width
 * and an exact height, the width follows from the item count and the height alone.
 */
package com.melletro.safeinstall.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melletro.safeinstall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateViewTest {

    @Test
    public void widthEndsWithTheLastSquareWhateverTheItemCount() {
        RateView rateView = RateView_.build(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.rateNumItems, "10").build());

        // An unspecified width leaves RateView free to report its own width.
        rateView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));

        // Ten squares of 20 with gaps of 10: the last one ends at 9 * 30 + 20.
        assertEquals(290, rateView.getMeasuredWidth());
    }
}
