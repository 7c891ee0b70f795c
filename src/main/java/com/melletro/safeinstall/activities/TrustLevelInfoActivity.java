/*
 * Shows a static screen explaining trust levels, which SafeInstallActivity opens from its info,
 * rating and trust-level taps. After the views are bound, it sets the title in the bold face and
 * the body in the light face from the shared font cache.
 */
package com.melletro.safeinstall.activities;

import android.widget.TextView;

import com.melletro.safeinstall.R;
import com.melletro.safeinstall.activities.base.TrackeableActivity;
import com.melletro.safeinstall.main.MainApplication;
import com.melletro.safeinstall.utils.FontCache;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_trust_level_info)
public class TrustLevelInfoActivity extends TrackeableActivity {

    @App
    MainApplication mMainApp;

    @ViewById(R.id.title)
    TextView mTitleView;

    @ViewById(R.id.info)
    TextView mInfoView;

    @AfterViews
    protected void initFonts() {
        FontCache fontCache = mMainApp.getFontCache();
        mTitleView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Bold.ttf"));
        mInfoView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
    }

    /**
     * Finishing returns the user to the screen that started this one.
     */
    @Click(R.id.close)
    protected void onCloseClicked() {
        finish();
    }
}
