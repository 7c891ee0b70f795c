/*
 * Opens the install screen the way a browser link would, by resolving a VIEW intent with the
 * BROWSABLE category against the manifest. It checks what the screen shows for a known app, that
 * an unknown app goes straight to the market, how scores are banded, and that a link with the
 * wrong path is turned away.
 */
package com.melletro.safeinstall.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melletro.safeinstall.PhoneHost;
import com.melletro.safeinstall.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafeInstallActivityTest {

    @Rule
    public final PhoneHost mHost = new PhoneHost();

    /** The screen as a store link opens it, once the catalog has answered. */
    private static SafeInstallActivity openLink(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the activity through the package manager ties the test to the manifest's
        // intent filter rather than to a fixed class.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name;
        final SafeInstallActivity activity = (SafeInstallActivity) Robolectric.buildActivity(
                Class.forName(name).asSubclass(SafeInstallActivity.class), view).setup().get();
        // Any of three outcomes ends the wait: the content shows, a market intent has started, or
        // the screen is finishing. peek leaves the started intent in place for the test to take
        // later.
        PhoneHost.idleUntil(() -> activity.mContainerView.getVisibility() == View.VISIBLE
                || shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing());
        return activity;
    }

    private static int background(TextView view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int color(int colorId) {
        return RuntimeEnvironment.getApplication().getResources().getColor(colorId);
    }

    @Test
    public void storeLinkShowsTheCatalogsInfoAndInstallOpensTheMarket() throws Exception {
        SafeInstallActivity activity = openLink("https://play.google.com/store/apps/details?id=com.example.notes");

        assertEquals("Notes", activity.mAppTitleView.getText().toString());
        assertEquals("4.5", activity.mRateValueView.getText().toString());
        String[] concepts = {"Origin", "Permissions", "Content", "Positive comments", "Minor pains", "Issues"};
        // Icons are matched by position, with each pair of concepts sharing the positive, the
        // minor-pains and then the issues icon.
        int[] icons = {R.drawable.ic_positive, R.drawable.ic_positive, R.drawable.ic_minor_pains,
                R.drawable.ic_minor_pains, R.drawable.ic_issues, R.drawable.ic_issues};
        assertEquals(6, activity.mTrustyLinearLayout.getChildCount());
        for (int i = 0; i < concepts.length; i++) {
            View row = activity.mTrustyLinearLayout.getChildAt(i);
            assertEquals(concepts[i], ((TextView) row.findViewById(R.id.concept)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.type)).getDrawable()).getCreatedFromResId());
        }

        activity.mInstallView.performClick();

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market URI carries the package id and a referrer parameter, the same key
        // InstallReceiver reads from the install-referrer broadcast.
        assertEquals("market://details?id=com.example.notes&referrer=Acme_SafeInstall", market.getDataString());
    }

    @Test
    public void unknownPackageOpensTheMarketAtOnce() throws Exception {
        // Plain http links are accepted as well as https.
        SafeInstallActivity activity = openLink("http://play.google.com/store/apps/details?id=com.example.unknown");

        assertEquals("market://details?id=com.example.unknown&referrer=Acme_SafeInstall",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // With nothing from the catalog, the content is never shown.
        assertEquals(View.GONE, activity.mContainerView.getVisibility());
    }

    @Test
    public void scoreIsTruncatedAndBandedWithZeroShownAsNotAvailable() throws Exception {
        SafeInstallActivity weather = openLink("https://play.google.com/store/apps/details?id=com.example.weather");
        SafeInstallActivity chat = openLink("https://play.google.com/store/apps/details?id=com.example.chat");
        // Scanner's catalog score is 0, which AppBasicInfo's comment counts as no rating.
        SafeInstallActivity scanner = openLink("https://play.google.com/store/apps/details?id=com.example.scanner");

        // 4.0 and 2.0 sit on band boundaries and land in the higher band each time.
        assertEquals(color(R.color.pseudo_tab_level_four_plus), background(weather.mRateValueView));
        assertEquals(color(R.color.pseudo_tab_level_two), background(chat.mRateValueView));
        assertEquals("N/A", scanner.mRateValueView.getText().toString());
        assertEquals(color(R.color.pseudo_tab_level_na), background(scanner.mRateValueView));
    }

    @Test
    public void linkWithAnotherPathIsRejected() throws Exception {
        // Only the exact details path is accepted; the extra /more segment makes the screen
        // finish.
        SafeInstallActivity activity = openLink("https://play.google.com/store/apps/details/more?id=com.example.notes");

        assertTrue(activity.isFinishing());
        // The catalog is not asked about the rejected link, so no market page follows.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
