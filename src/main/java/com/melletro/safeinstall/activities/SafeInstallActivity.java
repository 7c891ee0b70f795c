/*
 * Shows a pre-install screen for one app package: it finds the package from the intent extras or
 * from a store-details link, fetches the app's basic info through the shared API manager, then
 * fills in the icon, title, rating badge and trust rows. The install button and any API error both
 * send the user to the market page for the same package. The order of steps in initViews matters,
 * because the package name must be known before the request is sent. The fetched info is kept in
 * instance state, so a recreated screen fills itself again without a second request, and the
 * spinner is swapped for the content only once data arrives.
 */
package com.melletro.safeinstall.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.melletro.safeinstall.R;
import com.melletro.safeinstall.activities.base.TrackeableAppCompatActivity;
import com.melletro.safeinstall.appcrawlr.ApiCallback;
import com.melletro.safeinstall.appcrawlr.ApiManager;
import com.melletro.safeinstall.appcrawlr.AppBasicInfo;
import com.melletro.safeinstall.config.Config;
import com.melletro.safeinstall.main.MainApplication;
import com.melletro.safeinstall.models.TrustLevel;
import com.melletro.safeinstall.tracking.TrackerManager;
import com.melletro.safeinstall.tracking.TrackerManager.SafeInstallCategory;
import com.melletro.safeinstall.ui.SpinnerView;
import com.melletro.safeinstall.utils.FontCache;
import com.melletro.safeinstall.utils.MeasurementProtocol;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_safe_install)
public class SafeInstallActivity extends TrackeableAppCompatActivity {

    /**
     * These keys name the intent extras, and PACKAGE_NAME_EXTRA is also reused as the parameter
     * key in tracking events.
     */
    private static final String PACKAGE_NAME_EXTRA = "package_name";
    private static final String CLIENT_ID_EXTRA = "client_id";

    @App
    protected MainApplication mMainApp;

    /**
     * This is filled from the extra if one is present, otherwise by obtainPackageName from the
     * link's "id" query parameter.
     */
    @Extra(PACKAGE_NAME_EXTRA)
    String packageName;

    @Extra(CLIENT_ID_EXTRA)
    String clientId;

    /**
     * Once set, it survives recreation and stops requestAppBasicInfo from making the network call
     * again.
     */
    @InstanceState
    protected AppBasicInfo mAppBasicInfo;

    @ViewById(R.id.container)
    protected View mContainerView;

    @ViewById(R.id.app_icon)
    protected NetworkImageView mAppIconView;

    @ViewById(R.id.app_title)
    protected TextView mAppTitleView;

    @ViewById(R.id.disclaimer)
    protected TextView mDisclaimerView;

    @ViewById(R.id.trusty_level_layout)
    protected LinearLayout mTrustyLinearLayout;

    @ViewById(R.id.trusty_level_header)
    protected TextView mTrustyLevelHeaderView;

    @ViewById(R.id.trusty_level)
    protected TextView mTrustyLevelView;

    @ViewById(R.id.rate_value)
    protected TextView mRateValueView;

    @ViewById(R.id.text_continue)
    protected TextView mContinueView;

    @ViewById(R.id.install)
    protected TextView mInstallView;

    @ViewById(R.id.spinner_view)
    protected SpinnerView mSpinnerView;

    /**
     * This is assigned in requestAppBasicInfo and read by populateInfo for its image loader, so
     * populateInfo must only run after that assignment.
     */
    protected ApiManager mApiManager;

    @AfterViews
    protected void initViews() {
        initFonts();
        initHtmlTexts();
        // This must come before requestAppBasicInfo, which passes packageName to the API and to
        // the error tracking.
        obtainPackageName();
        // A rejected link has finished the screen: nothing is asked for or tracked.
        if (isFinishing()) return;
        requestAppBasicInfo();

        // The open-screen event goes out only when the caller supplied a client id.
        if (clientId != null) {
            MeasurementProtocol mp = MeasurementProtocol.getInstance(this);
            mp.trackEvent(clientId, Config.TRACK_CATEGORY, Config.TRACK_OPEN_SCREEN_EVENT, packageName);
        }
    }

    private void initFonts() {
        FontCache fontCache = mMainApp.getFontCache();
        mDisclaimerView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
        mContinueView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
        mAppTitleView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
        mRateValueView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
        mTrustyLevelView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
        mInstallView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
        mTrustyLevelHeaderView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Bold.ttf"));
    }

    private void initHtmlTexts() {
        // Html.fromHtml lets markup inside these string resources show as styled text.
        mDisclaimerView.setText(Html.fromHtml(getString(R.string.safe_install_disclaimer)));
        mTrustyLevelView.setText(Html.fromHtml(getString(R.string.safe_install_trusty_level)));
    }

    /**
     * This reads the extras straight from the bundle and overrides a field only when its key is
     * present, so a name taken from a link survives. If the manager is null, nothing is requested
     * and the spinner stays on screen.
     */
    protected void requestAppBasicInfo() {
        // Read the extras from the intent
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey(PACKAGE_NAME_EXTRA)) packageName = bundle.getString(PACKAGE_NAME_EXTRA);
                if (bundle.containsKey(CLIENT_ID_EXTRA)) clientId = bundle.getString(CLIENT_ID_EXTRA);
            }
        }

        mApiManager = mMainApp.getAppCrawlrApiManager();
        if (mApiManager != null) {
            if (mAppBasicInfo == null) {
                // The callback runs populateInfo on success. On failure it tracks
                // ERROR_NO_API_DATA with the package name, then opens the market URI.
                mApiManager.getAppBasicInfo(packageName, new ApiCallback<AppBasicInfo>() {
                    @Override
                    public void onResponse(AppBasicInfo appBasicInfo) {
                        populateInfo(appBasicInfo);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put(PACKAGE_NAME_EXTRA, packageName);
                        TrackerManager.trackEvent(SafeInstallActivity.this, SafeInstallCategory.NAME, SafeInstallCategory.Events.ERROR_NO_API_DATA, params);

                        // On error (no info available) go to the market
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(buildMarketUri());
                        SafeInstallActivity.this.startActivity(intent);
                    }
                });
            } else populateInfo(mAppBasicInfo);
        }
    }

    /**
     * This runs only when no extra gave a name. The link path must be exactly the three segments
     * store/apps/details: for example, ".../store/apps/details?id=a.b" gives "a.b", and any other
     * path finishes the screen.
     */
    private void obtainPackageName() {
        if (packageName == null) {
            Intent intent = getIntent();
            Uri intentUri = intent.getData();
            List<String> params = intentUri.getPathSegments();
            if (params.size() == 3 && params.get(0).equals("store") && params.get(1).equals("apps") && params.get(2).equals("details"))
                packageName = intentUri.getQueryParameter("id");
            else finish();
        }
    }

    /**
     * Storing the info first makes it part of the saved instance state. The content is made
     * visible only after every view has been filled.
     */
    private void populateInfo(AppBasicInfo appBasicInfo) {
        mAppBasicInfo = appBasicInfo;
        mAppIconView.setImageUrl(appBasicInfo.getIcon(), mApiManager.getImageLoader());
        mAppTitleView.setText(appBasicInfo.getName());
        setScore(appBasicInfo.getRating().getScore());
        initTrustLevels();

        mSpinnerView.setVisibility(View.GONE);
        mContainerView.setVisibility(View.VISIBLE);
    }

    /**
     * The six percentages map by position to origin, permissions, content, positive, minor pains
     * and issues. All six are tagged POSITIVE_CONCEPT. Each row is inflated without being
     * attached, so it takes the parent's layout params, and is then appended to
     * mTrustyLinearLayout.
     */
    private void initTrustLevels() {
        float[] resourceLevels = getTrustyLevels(packageName);
        if (resourceLevels != null) {
            TrustLevel[] trustLevels = new TrustLevel[]{
                    TrustLevel.builder().concept(getString(R.string.safe_install_trusty_level_origin)).percentage(resourceLevels[0]).conceptType(TrustLevel.POSITIVE_CONCEPT).build(),
                    TrustLevel.builder().concept(getString(R.string.safe_install_trusty_level_permissions)).percentage(resourceLevels[1]).conceptType(TrustLevel.POSITIVE_CONCEPT).build(),
                    TrustLevel.builder().concept(getString(R.string.safe_install_trusty_level_content)).percentage(resourceLevels[2]).conceptType(TrustLevel.POSITIVE_CONCEPT).build(),
                    TrustLevel.builder().concept(getString(R.string.safe_install_trusty_level_positive)).percentage(resourceLevels[3]).conceptType(TrustLevel.POSITIVE_CONCEPT).build(),
                    TrustLevel.builder().concept(getString(R.string.safe_install_trusty_level_minor_pains)).percentage(resourceLevels[4]).conceptType(TrustLevel.POSITIVE_CONCEPT).build(),
                    TrustLevel.builder().concept(getString(R.string.safe_install_trusty_level_issues)).percentage(resourceLevels[5]).conceptType(TrustLevel.POSITIVE_CONCEPT).build()
            };

            FontCache cache = mMainApp.getFontCache();
            LayoutInflater inflater = LayoutInflater.from(this);
            for (TrustLevel level : trustLevels) {
                View trustLevelView = inflater.inflate(R.layout.item_trust_level, mTrustyLinearLayout, false);
                TextView conceptView = (TextView) trustLevelView.findViewById(R.id.concept);
                conceptView.setText(level.concept());
                conceptView.setTypeface(cache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
                ImageView typeView = (ImageView) trustLevelView.findViewById(R.id.type);

                // The icon follows the metric that TrustLevel.Metric computes from the level. Any
                // other value leaves the row without an icon.
                switch (TrustLevel.Metric.calcMetricValue(level)) {
                    case TrustLevel.Metric.GOOD_METRIC:
                        typeView.setImageResource(R.drawable.ic_positive);
                        break;
                    case TrustLevel.Metric.WARNING_METRIC:
                        typeView.setImageResource(R.drawable.ic_minor_pains);
                        break;
                    case TrustLevel.Metric.BAD_METRIC:
                        typeView.setImageResource(R.drawable.ic_issues);
                        break;
                    default:
                        break;
                }
                mTrustyLinearLayout.addView(trustLevelView);
            }
        }
    }

    /**
     * This truncates the score to one decimal and picks a background band: at least 4, 3, 2 or 1.
     * A score of 0.5 shows "0.5" but gets no band here, and anything under 0.1 truncates to 0 and
     * shows as not available.
     */
    private void setScore(float score) {
        // This cuts the value rather than rounding it: 3.87 becomes 38.7, then the int 38, then
        // 3.8.
        float truncatedScore = (int) (score * 10) / 10f;
        if (truncatedScore != 0) {
            // The score will be 0.0 if there's no data
            mRateValueView.setText(String.format("%.1f", truncatedScore));

            if (truncatedScore >= 4) {
                mRateValueView.setBackgroundResource(R.color.pseudo_tab_level_four_plus);
            } else if (truncatedScore >= 3) {
                mRateValueView.setBackgroundResource(R.color.pseudo_tab_level_three);
            } else if (truncatedScore >= 2) {
                mRateValueView.setBackgroundResource(R.color.pseudo_tab_level_two);
            } else if (truncatedScore >= 1) {
                mRateValueView.setBackgroundResource(R.color.pseudo_tab_level_one);
            }
        } else {
            mRateValueView.setText(R.string.not_available);
            mRateValueView.setBackgroundResource(R.color.pseudo_tab_level_na);
        }
    }

    /**
     * Tapping the rate value or the trust-level text goes through onInfoClicked, so each of them
     * records the same CLICK_INFO event as the info button.
     */
    @Click(R.id.rate_value)
    protected void onRateValueClicked() {
        onInfoClicked();
    }

    @Click(R.id.trusty_level)
    protected void onTrustyLevelClicked() {
        onInfoClicked();
    }

    @Click(R.id.info)
    protected void onInfoClicked() {
        TrackerManager.trackEvent(this, SafeInstallCategory.NAME, SafeInstallCategory.Events.CLICK_INFO);
        // TrustLevelInfoActivity_ is the AndroidAnnotations-generated subclass, and its intent
        // builder starts the explanation screen.
        TrustLevelInfoActivity_.intent(this).start();
    }

    @Click(R.id.install)
    protected void onInstallClicked() {
        // The market page opens first. The measurement-protocol event needs a client id, while the
        // TrackerManager event is sent on every tap.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(buildMarketUri());
        startActivity(intent);
        if (clientId != null) {
            MeasurementProtocol mp = MeasurementProtocol.getInstance(this);
            mp.trackEvent(clientId, Config.TRACK_CATEGORY, Config.TRACK_CLICK_INSTALL_EVENT, packageName);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put(PACKAGE_NAME_EXTRA, packageName);
        TrackerManager.trackEvent(this, SafeInstallCategory.NAME, SafeInstallCategory.Events.CLICK_INSTALL, params);
    }

    private Uri buildMarketUri() {
        return Uri.parse("market://details?id=" + packageName + "&referrer=Acme_SafeInstall");
    }

    // Hardcoded trust percentages per package
    private float[] getTrustyLevels(String packageName) {
        float[] trustyLevels;
        // Three known package names get their own sets, and every other package gets the default
        // set. The values are percentages in the order that initTrustLevels reads them.
        switch (packageName) {
            case "com.badoo.mobile":
                trustyLevels = new float[]{100f, 75f, 80f, 64f, 11f, 25f};
                break;
            case "com.imangi.templerun2":
                trustyLevels = new float[]{100f, 90f, 65f, 82f, 6f, 12f};
                break;
            case "com.roidapp.photogrid":
                trustyLevels = new float[]{100f, 85f, 75f, 87f, 5f, 8f};
                break;
            default:
                trustyLevels = new float[]{100f, 70f, 60f, 60f, 20f, 20f};
                break;
        }
        return trustyLevels;
    }
}
