/*
 * Opens the details screen directly, with an AppInfoExtended built from the fake package manager
 * and a given list rating, and waits for its spinner to go. It then checks the rating text and
 * colour band, the comment rows, the more-comments and no-comments views, and the two screens it
 * opens. Each rating passed in matches what the main list gives that app; null stands for an app
 * the list shows unrated.
 */
package com.melletro.safeinstall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melletro.safeinstall.PhoneHost;
import com.melletro.safeinstall.R;
import com.melletro.safeinstall.models.AppInfoExtended;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsActivityTest {

    @Rule
    public final PhoneHost mHost = new PhoneHost();

    @Before
    public void setUp() throws Exception {
        // open reads ApplicationInfo from the package manager, so the apps must be installed
        // before any test opens a screen.
        PhoneHost.installPhoneApps();
    }

    /** The details screen as the list opens it, for an app with the rating the list gave it. */
    private static AppDetailsActivity open(String packageName, Float rating) throws Exception {
        // isSystem is fixed to false; the rating may be null for an unrated app.
        AppInfoExtended app = AppInfoExtended.builder()
                .applicationInfo(RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0))
                .isSystem(false)
                .rating(rating)
                .build();
        final AppDetailsActivity activity = Robolectric.buildActivity(AppDetailsActivity_.class,
                AppDetailsActivity_.intent(RuntimeEnvironment.getApplication()).appInfoExtended(app).get()).setup().get();
        // The spinner going away marks the end of the catalog request, whether it returned
        // comments or failed.
        PhoneHost.idleUntil(() -> activity.mSpinner.getVisibility() == View.GONE);
        return activity;
    }

    private static int color(int colorId) {
        return RuntimeEnvironment.getApplication().getResources().getColor(colorId);
    }

    private static int typeIcon(View row) {
        // getCreatedFromResId gives the drawable resource the image was loaded from, so icons
        // compare as R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.type)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailsShowRatingTitleAndTheFiveMostRelevantComments() throws Exception {
        AppDetailsActivity activity = open("com.example.notes", 4.57f);

        // 4.57 shows as "4.5" and sets the bar to 4.5, so the value is cut to one decimal, not
        // rounded to 4.6.
        assertEquals("4.5", activity.mRateValueView.getText().toString());
        assertEquals(4.5f, activity.mRateView.getValue(), 0f);
        assertEquals("Notes", activity.mTitleView.getText().toString());
        // Notes has seven comments (the comments-screen test counts them), and only five rows are
        // built here.
        assertEquals(5, activity.mCommentsLayout.getChildCount());
        String[] expected = {"never lost a note", "too grey", "Crashes", "Search finds everything", "do not resize"};
        int[] icons = {R.drawable.ic_positive, R.drawable.ic_minor_pains, R.drawable.ic_issues, R.drawable.ic_positive,
                R.drawable.ic_minor_pains};
        for (int i = 0; i < expected.length; i++) {
            View row = activity.mCommentsLayout.getChildAt(i);
            // The check uses contains rather than equals, since a row may show more than the
            // expected phrase.
            assertTrue(((TextView) row.findViewById(R.id.comment)).getText().toString().contains(expected[i]));
            assertEquals(icons[i], typeIcon(row));
        }
        assertEquals(View.VISIBLE, activity.mMoreCommentsView.getVisibility());
        assertEquals(View.GONE, activity.mNoCommentsView.getVisibility());
    }

    @Test
    public void moreCommentsAppearOnlyPastFive() throws Exception {
        AppDetailsActivity activity = open("com.example.game", 3.2f);

        // Puzzle Game has two comments, fewer than five, so all of them show and the more-comments
        // link stays hidden.
        assertEquals(2, activity.mCommentsLayout.getChildCount());
        assertEquals(View.GONE, activity.mMoreCommentsView.getVisibility());
    }

    @Test
    public void noCommentsTextWhenThereAreNoneOrTheCatalogFails() throws Exception {
        AppDetailsActivity none = open("com.example.weather", 4.0f);
        // Unknown App is not in the catalog, so its comments request fails; the screen treats that
        // like an empty answer.
        AppDetailsActivity failed = open("com.example.unknown", null);

        assertEquals(View.VISIBLE, none.mNoCommentsView.getVisibility());
        assertEquals(View.VISIBLE, failed.mNoCommentsView.getVisibility());
        assertEquals(View.GONE, failed.mCommentsLayout.getVisibility());
    }

    @Test
    public void ratingColourFollowsTheLevelsAtTheirBoundaries() throws Exception {
        // The bands include their lower bound: 4.0 lands in the four-plus band, 2.0 in the two
        // band and 1.5 in the one band.
        assertEquals(color(R.color.pseudo_tab_level_four_plus),
                ((ColorDrawable) open("com.example.weather", 4.0f).mRateIndicatorView.getBackground()).getColor());
        assertEquals(color(R.color.pseudo_tab_level_two),
                ((ColorDrawable) open("com.example.chat", 2.0f).mRateIndicatorView.getBackground()).getColor());
        assertEquals(color(R.color.pseudo_tab_level_one),
                ((ColorDrawable) open("com.example.flashlight", 1.5f).mRateIndicatorView.getBackground()).getColor());

        AppDetailsActivity unrated = open("com.example.scanner", null);
        assertEquals(color(R.color.pseudo_tab_level_na), ((ColorDrawable) unrated.mRateIndicatorView.getBackground()).getColor());
        assertEquals("N/A", unrated.mRateValueView.getText().toString());
        assertFalse(unrated.mRateView.isEnabled());
    }

    @Test
    public void moreCommentsListsEveryCommentWithItsTypeIcon() throws Exception {
        AppDetailsActivity details = open("com.example.notes", 4.57f);
        details.mMoreCommentsView.performClick();

        // getNextStartedActivity takes the intent the click started, and that intent then builds
        // the comments screen.
        Intent intent = shadowOf(details).getNextStartedActivity();
        AppCommentsActivity comments = Robolectric.buildActivity(AppCommentsActivity_.class, intent).setup().get();

        ListView list = comments.mListView;
        // All seven comments appear here, against five on the details screen.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Notes", comments.mAppTitle.getText().toString());
        assertEquals(R.drawable.ic_issues, typeIcon(list.getAdapter().getView(6, null, list)));
        assertTrue(((TextView) list.getAdapter().getView(6, null, list).findViewById(R.id.comment)).getText()
                .toString().contains("contacts permission"));
    }

    @Test
    public void trustLevelInfoOpensFromInfoAndCloses() throws Exception {
        AppDetailsActivity details = open("com.example.notes", 4.57f);
        details.findViewById(R.id.info).performClick();

        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(TrustLevelInfoActivity_.class.getName(), intent.getComponent().getClassName());
        TrustLevelInfoActivity info = Robolectric.buildActivity(TrustLevelInfoActivity_.class, intent).setup().get();
        info.findViewById(R.id.close).performClick();

        // isFinishing is true once the close click has called finish.
        assertTrue(info.isFinishing());
    }
}
