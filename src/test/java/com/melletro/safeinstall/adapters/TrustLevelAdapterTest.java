/*
 * Checks, under Robolectric, that TrustLevelAdapter turns an array of TrustLevel values into one
 * row per entry, showing the concept's text and an icon chosen from its metric. It also checks
 * that TrustLevel.Metric.calcMetricValue maps a percentage to good, warning or bad by thresholds
 * that depend on the concept type. The level helpers build each value through TrustLevel's builder
 * and default to a positive concept.
 */
package com.melletro.safeinstall.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melletro.safeinstall.R;
import com.melletro.safeinstall.models.TrustLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrustLevelAdapterTest {

    private static TrustLevel level(String concept, float percentage) {
        return level(concept, percentage, TrustLevel.POSITIVE_CONCEPT);
    }

    private static TrustLevel level(String concept, float percentage, int conceptType) {
        return TrustLevel.builder().concept(concept).percentage(percentage).conceptType(conceptType).build();
    }

    @Test
    public void eachConceptShowsWithItsMetricsIcon() {
        TrustLevelAdapter adapter = new TrustLevelAdapter(RuntimeEnvironment.getApplication(), new TrustLevel[]{
                level("Origin", 90), level("Content", 50), level("Issues", 10)});
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        String[] concepts = {"Origin", "Content", "Issues"};
        // Icons are expected by position. On the positive scale 90 is good, 50 is a warning and 10
        // is bad, using the bands metricBoundsAreInclusive pins down: 66 and up is good, 33 up to
        // 66 is a warning, and below 33 is bad.
        int[] icons = {R.drawable.ic_positive, R.drawable.ic_minor_pains, R.drawable.ic_issues};

        assertEquals(3, adapter.getCount());
        for (int i = 0; i < concepts.length; i++) {
            // A null convertView asks the adapter for a fresh row rather than a recycled one.
            View row = adapter.getView(i, null, parent);
            assertEquals(concepts[i], ((TextView) row.findViewById(R.id.concept)).getText().toString());
            // Robolectric's drawable shadow records the resource id a drawable was created from,
            // so the icon is compared by id rather than by pixels.
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.type)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void metricBoundsAreInclusive() {
        // The thresholds sit on 66 and 33. Each bound belongs to the higher band, and 0.1 below it
        // already drops a band.
        assertEquals(TrustLevel.Metric.GOOD_METRIC, TrustLevel.Metric.calcMetricValue(level("a", 66)));
        assertEquals(TrustLevel.Metric.WARNING_METRIC, TrustLevel.Metric.calcMetricValue(level("a", 65.9f)));
        assertEquals(TrustLevel.Metric.WARNING_METRIC, TrustLevel.Metric.calcMetricValue(level("a", 33)));
        assertEquals(TrustLevel.Metric.BAD_METRIC, TrustLevel.Metric.calcMetricValue(level("a", 32.9f)));
    }

    @Test
    public void neutralAndNegativeConceptsHaveTheirOwnScales() {
        // At 70 a positive concept would be good, but a neutral one is only a warning and a
        // negative one is bad. A negative concept at 10 is good, so higher shares count against a
        // negative concept.
        assertEquals(TrustLevel.Metric.WARNING_METRIC,
                TrustLevel.Metric.calcMetricValue(level("a", 70, TrustLevel.NEUTRAL_CONCEPT)));
        assertEquals(TrustLevel.Metric.BAD_METRIC,
                TrustLevel.Metric.calcMetricValue(level("a", 70, TrustLevel.NEGATIVE_CONCEPT)));
        assertEquals(TrustLevel.Metric.GOOD_METRIC,
                TrustLevel.Metric.calcMetricValue(level("a", 10, TrustLevel.NEGATIVE_CONCEPT)));
    }
}
