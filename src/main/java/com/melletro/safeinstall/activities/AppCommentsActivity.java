/*
 * Shows the full comment list for one app, reached from the details screen's more-comments button.
 * The title, color and comments all arrive as intent extras set through the generated
 * AppCommentsActivity_ builder, and initViews applies them once the layout is bound.
 */
package com.melletro.safeinstall.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melletro.safeinstall.R;
import com.melletro.safeinstall.activities.base.TrackeableActivity;
import com.melletro.safeinstall.adapters.AppCommentsAdapter;
import com.melletro.safeinstall.appcrawlr.AppComments;
import com.melletro.safeinstall.main.MainApplication;
import com.melletro.safeinstall.utils.FontCache;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_app_comments)
public class AppCommentsActivity extends TrackeableActivity {

  @App
  protected MainApplication mMainApp;
  @ViewById(R.id.app_title_header)
  protected TextView        mAppTitle;
  @ViewById(R.id.rate_indicator)
  protected View            mRateIndicator;
  @ViewById(R.id.list_view)
  protected ListView        mListView;

  @Extra
  protected String appTitle;

  /**
   * A packed color value rather than a rating: the details screen passes its computed band color,
   * which initRateIndicator paints directly onto the strip.
   */
  @Extra
  protected int rateIndicator;

  @Extra
  protected AppComments appComments;

  @AfterViews
  protected void initViews()
  {
    initFonts();
    initAppTitle();
    initRateIndicator();
    initListView();
  }

  protected void initFonts()
  {
    FontCache fontCache = mMainApp.getFontCache();
    
    mAppTitle.setTypeface(fontCache.getTypefaceFromAssets("RobotoCondensed-Light.ttf"));
  }

  protected void initAppTitle()
  {
    mAppTitle.setText(appTitle);
  }

  protected void initRateIndicator()
  {
    mRateIndicator.setBackgroundColor(rateIndicator);
  }

  protected void initListView()
  {
    // The adapter gets the array from the appComments extra, so that extra must be set; the
    // details screen only shows its more-comments button after it has comments to pass.
    mListView.setAdapter(new AppCommentsAdapter(this, appComments.getComments()));
    mListView.setDivider(null);
  }

  @Click(R.id.back)
  protected void onBackClicked()
  {
    finish();
  }
}
