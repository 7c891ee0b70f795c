/*
 * Shows details for one installed app passed in as an AppInfoExtended extra: its icon, title, a
 * rating bar colored by rating band, and up to five user comments fetched through the
 * application's ApiManager. initViews sets fonts, then the color, then the scroll-linked header
 * fade, then basic info, and that last step starts the comment request. Fetched comments are kept
 * in mComments, which survives recreation, so the fetch is skipped then. Buttons open the trust
 * info screen and the full comments screen, or start a system uninstall whose outcome is reported
 * back to the caller.
 */
package com.melletro.safeinstall.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melletro.safeinstall.R;
import com.melletro.safeinstall.activities.base.TrackeableAppCompatActivity;
import com.melletro.safeinstall.appcrawlr.ApiCallback;
import com.melletro.safeinstall.appcrawlr.ApiManager;
import com.melletro.safeinstall.appcrawlr.AppComment;
import com.melletro.safeinstall.appcrawlr.AppComments;
import com.melletro.safeinstall.main.MainApplication;
import com.melletro.safeinstall.models.AppInfoExtended;
import com.melletro.safeinstall.tracking.TrackerManager;
import com.melletro.safeinstall.tracking.TrackerManager.AppDetailsCategory;
import com.melletro.safeinstall.ui.RateView;
import com.melletro.safeinstall.ui.SpinnerView;
import com.melletro.safeinstall.utils.AppCommentHelper;
import com.melletro.safeinstall.utils.DeviceInfo;
import com.melletro.safeinstall.utils.FontCache;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_app_details)
public class AppDetailsActivity extends TrackeableAppCompatActivity {

  /**
   * Result contract with the caller: when the app was removed from this screen, the result carries
   * UNINSTALLED_RESULT_CODE and the package name under EXTRA_PACKAGE_NAME.
   */
  public static final String EXTRA_PACKAGE_NAME    = "package_name";
  public static final int    UNINSTALLED_RESULT_CODE = 1;

  @App
  protected MainApplication           mMainApp;
  @ViewById(R.id.app_icon)
  protected ImageView                 mAppIconView;
  @ViewById(R.id.app_title_header)
  protected TextView                  mAppTitleHeaderView;
  @ViewById(R.id.rate_indicator)
  protected View                      mRateIndicatorView;
  @ViewById(R.id.rate_bar)
  protected RateView                  mRateView;
  @ViewById(R.id.rate_value)
  protected TextView                  mRateValueView;
  @ViewById(R.id.scroll_view)
  protected ScrollView                mScrollView;
  @ViewById(R.id.app_title)
  protected TextView                  mTitleView;
  @ViewById(R.id.spinner)
  protected SpinnerView               mSpinner;
  @ViewById(R.id.comments_title)
  protected TextView                  mCommentsTitleView;
  @ViewById(R.id.no_comments)
  protected TextView                  mNoCommentsView;
  @ViewById(R.id.comments_layout)
  protected LinearLayout              mCommentsLayout;
  @ViewById(R.id.btn_more_comments)
  protected TextView                  mMoreCommentsView;
  @ViewById(R.id.uninstall)
  protected TextView                  mUninstallView;

  @Extra
  protected AppInfoExtended appInfoExtended;

  /**
   * Restored by AndroidAnnotations after recreation; it is null both before the first response and
   * after a failed request, so either case triggers a new fetch when the activity is rebuilt.
   */
  @InstanceState
  protected AppComments     mComments;

  /**
   * Chosen once by initRateColor, then used for the header strip, rate value and rate bar, and
   * forwarded to the full comments screen.
   */
  protected int               mRateColor;
  /**
   * At most one of these is non-null at a time; a non-null field marks a fade already running or
   * finished in that direction, which keeps repeated scroll events from restarting it.
   */
  protected ObjectAnimator    mAlphaFadeInAnimator, mAlphaFadeOutAnimator;

  @AfterViews
  protected void initViews()
  {
    initFonts();
    initRateColor();
    initScrollView();
    populateAppBasicInfo();
  }

  private void initFonts()
  {
    FontCache fontCache = mMainApp.getFontCache();
    
    mAppTitleHeaderView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
    mTitleView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
    mRateValueView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
    mCommentsTitleView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
    mMoreCommentsView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
    mNoCommentsView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
    mUninstallView.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
  }

  private void initRateColor()
  {
    Float averageRating = (appInfoExtended != null) ? appInfoExtended.rating() : null;
    if (averageRating != null)
    {
      // Bands are checked from the top: 4.0 and above is level four plus, 3.0 up to below 4.0 is
      // level three, and so on. For example, 3.5 takes level three and 1.2 falls through to level
      // one.
      if (averageRating >= 4.0f)
        mRateColor = getResources().getColor(R.color.pseudo_tab_level_four_plus);
      else if (averageRating >= 3.0f)
        mRateColor = getResources().getColor(R.color.pseudo_tab_level_three);
      else if (averageRating >= 2.0f)
        mRateColor = getResources().getColor(R.color.pseudo_tab_level_two);
      else
        mRateColor = getResources().getColor(R.color.pseudo_tab_level_one);
    }
    else
    {
      mRateColor = getResources().getColor(R.color.pseudo_tab_level_na);
    }

    mRateIndicatorView.setBackgroundColor(mRateColor);
    mRateValueView.setBackgroundColor(mRateColor);
    mRateView.setActiveColor(mRateColor);
  }

  private void initScrollView()
  {
    // Single-element arrays let the anonymous listener cache values across calls; zero means not
    // yet measured, since before layout the height and position read as zero.
    final int scrollViewLocation[] = new int[2];
    final int titleViewLocation[] = new int[2];
    final int titleHeight[] = new int[1];

    mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
    {

      @Override
      public void onScrollChanged()
      {
        if ( titleHeight[0] == 0 )
          titleHeight[0] = mTitleView.getMeasuredHeight();

        mTitleView.getLocationOnScreen(titleViewLocation);
        if ( scrollViewLocation[1] == 0 )
          mScrollView.getLocationOnScreen(scrollViewLocation);

        // Positive while the title's vertical midpoint is still below the scroll view's top edge.
        // E.g. scroll top 200, title top 250, height 40 gives 250-200+20 = 70, so the header fades
        // out; title top 150 gives -30, so it fades in. Exactly zero starts nothing.
        int diff = (titleViewLocation[1] - scrollViewLocation[1] + titleHeight[0] / 2);
        if ( (diff > 0) && (mAlphaFadeOutAnimator == null) )
        {
          // Cancel a running fade-in so the two animators never compete for the header's alpha;
          // the fade-out starts from whatever alpha the header had reached.
          if ( mAlphaFadeInAnimator != null )
          {
            mAlphaFadeInAnimator.cancel();
            mAlphaFadeInAnimator = null;
          }

          mAlphaFadeOutAnimator = ObjectAnimator.ofFloat(mAppTitleHeaderView, "alpha", ViewHelper.getAlpha(mAppTitleHeaderView), 0);
          mAlphaFadeOutAnimator.setDuration(500);
          mAlphaFadeOutAnimator.setInterpolator(new LinearInterpolator());
          mAlphaFadeOutAnimator.start();
        }
        else if ( (diff < 0) && (mAlphaFadeInAnimator == null) )
        {
          // Mirror of the fade-out branch: drop the opposite animator before fading the header
          // back in.
          if ( mAlphaFadeOutAnimator != null )
          {
            mAlphaFadeOutAnimator.cancel();
            mAlphaFadeOutAnimator = null;
          }

          mAlphaFadeInAnimator = ObjectAnimator.ofFloat(mAppTitleHeaderView, "alpha", ViewHelper.getAlpha(mAppTitleHeaderView), 1);
          mAlphaFadeInAnimator.setDuration(500);
          mAlphaFadeInAnimator.setInterpolator(new LinearInterpolator());
          mAlphaFadeInAnimator.start();
        }
      }
    });

    // Start at the top with the header hidden, matching the state where the in-page title is
    // visible.
    mScrollView.scrollTo(0, 0);
    ViewHelper.setAlpha(mAppTitleHeaderView, 0);
  }

  private void populateAppBasicInfo()
  {
    Float rating = (appInfoExtended != null) ? appInfoExtended.rating() : null;
    // A rating of exactly zero is treated like a missing one: the value reads not available and
    // the bar is disabled.
    if ((rating != null) && (rating != 0))
    {
      // Truncates to one decimal rather than rounding, e.g. 4.37 becomes 43 / 10 = 4.3, so the
      // text and the bar show the same value.
      float roundedRating = ((int)(rating * 10)) / 10.0f;
      mRateValueView.setText(String.format("%.1f", roundedRating));
      mRateView.setValue(roundedRating);
      mRateView.setEnabled(true);
    }
    else
    {
      mRateValueView.setText(R.string.not_available);
      mRateView.setValue(0.0f);
      mRateView.setEnabled(false);
    }

    mAppTitleHeaderView.setText(appInfoExtended.getTitle(this));
    mAppIconView.setImageDrawable(appInfoExtended.getIcon(this));
    mTitleView.setText(appInfoExtended.getTitle(this));

    requestComments();
  }

  private void requestComments()
  {
    // A restored mComments is reused without a network call.
    if (mComments == null)
    {
      ApiManager apiManager = mMainApp.getAppCrawlrApiManager();
      apiManager.getAppComments(appInfoExtended.getPackageName(), new ApiCallback<AppComments>()
      {
        @Override
        public void onResponse(AppComments result)
        {
          // Sorted before display; the same object is then stored and later passed to the full
          // comments screen, so both screens show that order.
          result.sortByRelevance();

          populateComments(result);
        }

        @Override
        public void onError(VolleyError error)
        {
          // A failed request is shown the same way as an empty result: the spinner is hidden and
          // the no-comments message shown.
          populateComments(null);
        }
      });
    }
    else
      populateComments(mComments);
  }

  private void populateComments(AppComments comments)
  {
    // Stored even when null or empty, so the instance state and the more-comments button always
    // reflect what this screen displayed.
    mComments = comments;

    AppComment[] commentsArray = (mComments != null) ? mComments.getComments() : null;
    if ((commentsArray == null) || (commentsArray.length == 0))
    {
      mSpinner.setVisibility(View.GONE);
      mNoCommentsView.setVisibility(View.VISIBLE);

      return;
    }

    // Only the first few comments are shown here; the rest are reachable via "more comments"
    int maxItems = Math.min(5, commentsArray.length);
    LayoutInflater inflater = LayoutInflater.from(this);
    FontCache fontCache = mMainApp.getFontCache();
    for (int idx = 0; idx < maxItems; idx++)
    {
      View view = inflater.inflate(R.layout.item_app_comment, mCommentsLayout, false);
      View container = view.findViewById(R.id.container);
      TextView comment = (TextView) view.findViewById(R.id.comment);
      ImageView type = (ImageView) view.findViewById(R.id.type);

      // Zebra striping: even rows get an opaque light gray, odd rows stay transparent.
      container.setBackgroundColor((idx % 2 == 0) ? 0xffeceff1 : 0x00000000);
      comment.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
      comment.setText(AppCommentHelper.getComposedComment(commentsArray[idx]));
      type.setImageResource(AppCommentHelper.getTypeIcon(commentsArray[idx]));

      mCommentsLayout.addView(view);
    }

    mSpinner.setVisibility(View.GONE);
    mCommentsLayout.setVisibility(View.VISIBLE);
    // The button appears only when the list was cut, e.g. 8 comments show 5 rows plus the button,
    // while 3 show 3 rows without it.
    if (maxItems != commentsArray.length)
      mMoreCommentsView.setVisibility(View.VISIBLE);
  }

  @Click(R.id.back)
  protected void onBackClicked()
  {
    TrackerManager.trackEvent(this, AppDetailsCategory.NAME, AppDetailsCategory.Events.CLICK_BACK);
    finish();
  }

  @Click(R.id.rate_value)
  protected void onRateValueClicked()
  {
    // Both rating widgets lead to the same info screen as the info button, including its tracking
    // event.
    onInfoClicked();
  }

  @Click(R.id.rate_bar)
  protected void onRateBarClicked()
  {
    onInfoClicked();
  }

  @Click(R.id.info)
  protected void onInfoClicked()
  {
    TrackerManager.trackEvent(this, AppDetailsCategory.NAME, AppDetailsCategory.Events.CLICK_INFO);
    TrustLevelInfoActivity_.intent(this).start();
  }

  @Click(R.id.btn_more_comments)
  protected void onMoreCommentsClicked()
  {
    TrackerManager.trackEvent(this, AppDetailsCategory.NAME, AppDetailsCategory.Events.CLICK_MORE_COMMENTS);
    // Reachable only after populateComments found more than five comments, so mComments is
    // non-null here; the value passed as rateIndicator is the band color, not the rating.
    AppCommentsActivity_.intent(this).appTitle(appInfoExtended.getTitle(this)).rateIndicator(mRateColor).appComments(mComments).start();
  }

  @Click(R.id.uninstall)
  protected void onUninstallClicked()
  {
    //Tracking
    HashMap<String, String> params = new HashMap<String, String>();
    params.put(AppDetailsCategory.EventClickUninstall.PACKAGE_NAME, appInfoExtended.getPackageName());
    TrackerManager.trackEvent(this, AppDetailsCategory.NAME, AppDetailsCategory.Events.CLICK_UNINSTALL, params);

    // ACTION_DELETE with a package: URI asks the system to uninstall that package; UNINSTALL_CODE
    // lets onActivityResult pick out the reply.
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_DELETE);
    intent.setData(Uri.fromParts("package", appInfoExtended.getPackageName(), null));

    startActivityForResult(intent, UNINSTALL_CODE);
  }

  private static final int UNINSTALL_CODE = 1;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == UNINSTALL_CODE)
    {
      // The result code is not consulted; whether the package still exists decides, so a cancelled
      // uninstall leaves this screen open.
      if (!DeviceInfo.isInstalled(this, appInfoExtended.getPackageName()))
      {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PACKAGE_NAME, appInfoExtended.getPackageName());
        setResult(UNINSTALLED_RESULT_CODE, intent);

        finish();
      }
    }
  }
}
