/*
 * Lists the installed non-system apps, minus the patterns in Config.BLACKLIST, under rating tabs,
 * and lets the user mark several of them and remove them one by one through the system uninstall
 * screen. The list is built asynchronously: initAppListView starts an AppInfoRequest, and progress
 * and result events come back over EventBus while the activity is registered between onStart and
 * onStop. Each result is sorted, filtered by the active tab in applyRatingFilter and shown through
 * updateAdapter. mAppInfoExtendedList holds every listed app and mUninstallList the marked ones,
 * both kept as instance state. onUninstallClicked and onActivityResult then loop over the marked
 * apps until none are left.
 */
package com.melletro.safeinstall.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melletro.safeinstall.R;
import com.melletro.safeinstall.activities.base.TrackeableAppCompatActivity;
import com.melletro.safeinstall.adapters.AppsAdapter;
import com.melletro.safeinstall.config.Config;
import com.melletro.safeinstall.main.MainApplication;
import com.melletro.safeinstall.models.AppInfoExtended;
import com.melletro.safeinstall.models.AppInfoRequest;
import com.melletro.safeinstall.models.events.ExtendedProgressEvent;
import com.melletro.safeinstall.models.events.ExtendedResultEvent;
import com.melletro.safeinstall.tracking.TrackerManager;
import com.melletro.safeinstall.tracking.TrackerManager.MainCategory;
import com.melletro.safeinstall.ui.PseudoTabView;
import com.melletro.safeinstall.ui.SpinnerView;
import com.melletro.safeinstall.utils.DeviceInfo;
import com.melletro.safeinstall.utils.FontCache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends TrackeableAppCompatActivity implements AppsAdapter.Callbacks, PseudoTabView.OnTabChangeListener
{
	/**
	 * Request codes that let onActivityResult tell a return from the system uninstall screen apart
	 * from a return from the details screen.
	 */
	private static final int UNINSTALL_CODE = 1;
	private static final int APP_DETAILS_CODE = 2;

	@App
	protected MainApplication mMainApp;

	@ViewById(R.id.spinner_view)
	protected SpinnerView mSpinnerView;

	@ViewById(R.id.empty_disclaimer)
	protected TextView mEmptyDisclaimerView;

	@ViewById(R.id.pseudo_tab_view)
	protected PseudoTabView mTabView;

	@ViewById(R.id.app_list_view)
	protected ListView mAppListView;

	@ViewById(R.id.btn_clear)
	protected View mClearButton;

	@ViewById(R.id.counter)
	protected TextView mCounterView;

	@ViewById(R.id.btn_uninstall)
	protected Button mUninstallButton;

	/**
	 * When this extra is set, the first result event opens that app's details screen. The field is
	 * then cleared so later result events do not open it again.
	 */
	@Extra
	protected String packageName;

	@InstanceState
	protected ArrayList<AppInfoExtended> mAppInfoExtendedList;

	/**
	 * Its order is the uninstall order, because each round takes element 0.
	 */
	@InstanceState
	protected ArrayList<AppInfoExtended> mUninstallList = new ArrayList<>();

	/**
	 * Makes the CLICK_UNINSTALL event fire once per uninstall loop. onUninstallClicked sets it
	 * back to true when it finds the list empty, which happens at the end of each loop.
	 */
	@InstanceState
	protected boolean mTrackUninstall = true;

	protected AppsAdapter mAdapter;

	@AfterViews
	protected void initViews()
	{
		initFonts();
		initPseudoTabView();
		initAppListView();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// registerSticky also hands over the latest sticky event of each handled type at
		// registration, so a result posted as sticky while the activity was stopped still reaches
		// onEventMainThread.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	private void initFonts()
	{
		FontCache fontCache = mMainApp.getFontCache();
		mEmptyDisclaimerView.setTypeface(fontCache.getTypefaceFromAssets("Roboto-Light.ttf"));
		mCounterView.setTypeface(fontCache.getTypefaceFromAssets("Roboto-Light.ttf"));
		mUninstallButton.setTypeface(fontCache.getTypefaceFromAssets("Roboto-Light.ttf"));
	}

	private void initPseudoTabView()
	{
		Resources res = getResources();
		float markMargin = res.getDimension(R.dimen.pseudo_tag_mark_margin);
		float markHeight = res.getDimension(R.dimen.pseudo_tab_mark_height);
		// Only the "all" tab gets a mark margin and mark height of 0; the level tabs share the
		// dimension values read above.
		mTabView.insertTab(R.id.tab_all, Html.fromHtml(res.getString(R.string.all)), 5, res.getColor(R.color.pseudo_tab_all_mark), 0, 0);
		mTabView.insertTab(R.id.tab_na, Html.fromHtml(res.getString(R.string.level_na)), 4, res.getColor(R.color.pseudo_tab_level_na), markMargin, markHeight);
		mTabView.insertTab(R.id.tab_one, Html.fromHtml(res.getString(R.string.level_one)), 4, res.getColor(R.color.pseudo_tab_level_one), markMargin, markHeight);
		mTabView.insertTab(R.id.tab_two, Html.fromHtml(res.getString(R.string.level_two)), 4, res.getColor(R.color.pseudo_tab_level_two), markMargin, markHeight);
		mTabView.insertTab(R.id.tab_three, Html.fromHtml(res.getString(R.string.level_three)), 4, res.getColor(R.color.pseudo_tab_level_three), markMargin, markHeight);
		mTabView.insertTab(R.id.tab_four_plus, Html.fromHtml(res.getString(R.string.level_four_plus)), 4, res.getColor(R.color.pseudo_tab_level_four_plus), markMargin, markHeight);
		mTabView.setTabChangeListener(this);
	}

	private void initAppListView()
	{
		// A null list means no result has arrived yet, or none was saved, so a new request is
		// started. Otherwise the saved data is reused and no request is made.
		if (mAppInfoExtendedList == null)
		{
			AppInfoRequest.Builder builder = new AppInfoRequest.Builder().ignoreSystemApps(true).extendedInfo(true);
			for (String currentItem : Config.BLACKLIST)
			{
				builder.addBlacklistPattern(currentItem);
			}
			AppInfoRequest appInfoRequest = builder.build();
			appInfoRequest.request(this);
		}
		else
		{
			// Each marked entry is looked up by package name and replaced with the matching
			// instance from mAppInfoExtendedList. This way contains, remove and setUninstallFlag
			// act on the objects the adapter shows. Entries whose app is no longer listed are
			// dropped.
			ArrayList<AppInfoExtended> uninstallApps = new ArrayList<>();
			for (AppInfoExtended currentPackage : mUninstallList)
			{
				AppInfoExtended currentAppInfo = findAppInfoExtended(currentPackage.getPackageName());
				if (currentAppInfo != null)
				{
					uninstallApps.add(currentAppInfo);
					currentAppInfo.setUninstallFlag(true);
				}
			}
			mUninstallList = uninstallApps;
			updateUninstallFooterState();
			updateAdapter(applyRatingFilter(mTabView.getActiveTabId(), mAppInfoExtendedList));
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The tab view gets its saved active tab back only here, after initAppListView has
		// filtered by the first tab, so the restored list is filtered again by the saved one.
		if (mAppInfoExtendedList != null)
		{
			updateAdapter(applyRatingFilter(mTabView.getActiveTabId(), mAppInfoExtendedList));
		}
	}

	/**
	 * A new adapter is built on every call. The spinner is hidden in both branches, because a call
	 * here means loading has finished. The empty branch makes the list INVISIBLE rather than GONE
	 * and shows the empty text for the active tab.
	 */
	protected void updateAdapter(ArrayList<AppInfoExtended> appInfoExtendedList)
	{
		if (!appInfoExtendedList.isEmpty())
		{
			mAdapter = new AppsAdapter(this, appInfoExtendedList, this);
			mAppListView.setAdapter(mAdapter);
			mAppListView.setVisibility(View.VISIBLE);
			mSpinnerView.setVisibility(View.GONE);
			mEmptyDisclaimerView.setVisibility(View.GONE);
		}
		else
		{
			mEmptyDisclaimerView.setText(getEmptyText(mTabView.getActiveTabId()));
			mAppListView.setVisibility(View.INVISIBLE);
			mSpinnerView.setVisibility(View.GONE);
			mEmptyDisclaimerView.setVisibility(View.VISIBLE);
		}
	}

	public void onEventMainThread(ExtendedProgressEvent ev)
	{
		// While the request runs, the spinner shows the title of the app currently being
		// processed.
		mSpinnerView.setText(ev.getAppInfoExtended().getTitle(this));
	}

	public void onEventMainThread(ExtendedResultEvent ev)
	{
		// The result replaces the whole list. Sorting happens before filtering because
		// applyRatingFilter keeps the input order, so every tab stays sorted.
		mAppInfoExtendedList = ev.getAppInfoExtended();
		Collections.sort(mAppInfoExtendedList, new AppInfoExtended.CustomComparator(this, false));
		updateAdapter(applyRatingFilter(mTabView.getActiveTabId(), mAppInfoExtendedList));
		// The details screen opens only if the requested package is in the result. If it is not,
		// packageName stays set and the next result event tries again.
		if (packageName != null)
		{
			AppInfoExtended appInfoExtended = findAppInfoExtended(packageName);
			if (appInfoExtended != null)
			{
				AppDetailsActivity_.intent(this).appInfoExtended(appInfoExtended).start();
				packageName = null;
			}
		}
	}

	@Override
	public void onTabChanged(int tabId)
	{
		if (mAppInfoExtendedList != null)
		{
			updateAdapter(applyRatingFilter(tabId, mAppInfoExtendedList));
		}
		HashMap<String, String> params = new HashMap<>();
		params.put(MainCategory.EventClickTab.TAB_ID, getTabStringId(tabId));
		TrackerManager.trackEvent(this, MainCategory.NAME, MainCategory.Events.CLICK_TAB, params);
	}

	@Override
	public void onUninstallStateChanged(AppInfoExtended appInfoExtended, boolean isMarkedToUninstall)
	{
		// The contains checks keep the list free of duplicates and ignore a removal for an app
		// that was never marked. Both depend on how AppInfoExtended defines equality.
		if (isMarkedToUninstall && !mUninstallList.contains(appInfoExtended))
		{
			mUninstallList.add(appInfoExtended);
		}
		else if (!isMarkedToUninstall && mUninstallList.contains(appInfoExtended))
		{
			mUninstallList.remove(appInfoExtended);
		}
		updateUninstallFooterState();
		HashMap<String, String> params = new HashMap<>();
		params.put(MainCategory.EventClickCheckUninstall.PACKAGE_NAME, appInfoExtended.getPackageName());
		params.put(MainCategory.EventClickCheckUninstall.VALUE, String.valueOf(isMarkedToUninstall));
		TrackerManager.trackEvent(this, MainCategory.NAME, MainCategory.Events.CLICK_CHECK_UNINSTALL, params);
	}

	@Override
	public void onMoreInfoClicked(AppInfoExtended appInfoExtended)
	{
		AppDetailsActivity_.intent(this).appInfoExtended(appInfoExtended).startForResult(APP_DETAILS_CODE);
		HashMap<String, String> params = new HashMap<>();
		params.put(MainCategory.EventClickAppInfo.PACKAGE_NAME, appInfoExtended.getPackageName());
		TrackerManager.trackEvent(this, MainCategory.NAME, MainCategory.Events.CLICK_APP_INFO, params);
	}

	/**
	 * Builds a new list and leaves inputApps unchanged. Example: a rating of 3.5 passes only under
	 * tab_three (3 <= 3.5 < 4) and tab_all. A null rating passes only under tab_na and tab_all,
	 * because the range test needs a non-null rating.
	 */
	private ArrayList<AppInfoExtended> applyRatingFilter(int tabId, ArrayList<AppInfoExtended> inputApps)
	{
		ArrayList<AppInfoExtended> filteredApps = new ArrayList<>();
		float minRating = 0;
		float maxRating = 0;
		boolean allApps = false;
		boolean naApps = false;
		switch (tabId)
		{
			case R.id.tab_all:
				allApps = true;
				break;

			case R.id.tab_na:
				naApps = true;
				break;

			case R.id.tab_one:
				minRating = 1;
				maxRating = 2;
				break;

			case R.id.tab_two:
				minRating = 2;
				maxRating = 3;
				break;

			case R.id.tab_three:
				minRating = 3;
				maxRating = 4;
				break;

			case R.id.tab_four_plus:
				minRating = 4;
				maxRating = Float.POSITIVE_INFINITY;
				break;
		}
		// The lower bound is inclusive and the upper one exclusive, so a rating of exactly 2 shows
		// under tab_two only. Ratings below 1 show only under tab_all. An unknown tab id leaves min
		// and max at 0, so no rating matches.
		for (AppInfoExtended currentInfo : inputApps)
		{
			if (!allApps)
			{
				Float rating = currentInfo.rating();
				if (naApps && rating == null)
				{
					filteredApps.add(currentInfo);
				}
				else if (rating != null && rating >= minRating && rating < maxRating)
				{
					filteredApps.add(currentInfo);
				}
			}
			else
			{
				filteredApps.add(currentInfo);
			}
		}
		return filteredApps;
	}

	@Click(R.id.btn_clear)
	protected void onClearClicked()
	{
		// Before the first result, mAdapter is null and nothing can be marked, so the click does
		// nothing.
		if (mAdapter != null)
		{
			for (AppInfoExtended currentAppInfo : mUninstallList)
			{
				currentAppInfo.setUninstallFlag(false);
			}
			mUninstallList.clear();
			mAdapter.notifyDataSetChanged();
			// Sets the footer directly instead of calling updateUninstallFooterState. The counter
			// text keeps its old number but is hidden.
			mClearButton.setVisibility(View.INVISIBLE);
			mCounterView.setVisibility(View.INVISIBLE);
			mUninstallButton.setEnabled(false);
			TrackerManager.trackEvent(this, MainCategory.NAME, MainCategory.Events.CLICK_CLEAR);
		}
	}

	@Click(R.id.btn_uninstall)
	protected void onUninstallClicked()
	{
		// An empty list means the loop has ended, so tracking is turned back on for the next loop.
		if (!mUninstallList.isEmpty())
		{
			if (mTrackUninstall)
			{
				ArrayList<String> packageNames = new ArrayList<>();
				for (AppInfoExtended currentAppInfo : mUninstallList)
				{
					packageNames.add(currentAppInfo.getPackageName());
				}
				HashMap<String, String> params = new HashMap<>();
				params.put(MainCategory.EventClickUninstall.PACKAGE_NAMES, new Gson().toJson(packageNames));
				TrackerManager.trackEvent(this, MainCategory.NAME, MainCategory.Events.CLICK_UNINSTALL, params);
				mTrackUninstall = false;
			}
			// Only the first marked app goes to the system per round. ACTION_DELETE with a
			// "package:" URI opens the platform's uninstall confirmation for that package.
			AppInfoExtended targetApp = mUninstallList.get(0);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DELETE);
			intent.setData(Uri.fromParts("package", targetApp.getPackageName(), null));
			startActivityForResult(intent, UNINSTALL_CODE);
		}
		else
		{
			mTrackUninstall = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// resultCode is not read here. Whether the app was removed is decided by checking whether
		// it is still installed, which also covers the user cancelling. Example: marked [A, B];
		// the user confirms A and cancels B. A leaves both lists. B is still installed, so it is
		// unmarked. Then the list is empty and the loop ends.
		if (requestCode == UNINSTALL_CODE)
		{
			if (!mUninstallList.isEmpty())
			{
				AppInfoExtended uninstalledApp = mUninstallList.get(0);
				if (!DeviceInfo.isInstalled(this, uninstalledApp.getPackageName()))
				{
					mAppInfoExtendedList.remove(uninstalledApp);
					updateAdapter(applyRatingFilter(mTabView.getActiveTabId(), mAppInfoExtendedList));
				}
				else
				{
					uninstalledApp.setUninstallFlag(false);
				}
				mUninstallList.remove(uninstalledApp);
				// Starts the next round for the new head of the list. When the list is empty, this
				// call only resets mTrackUninstall.
				onUninstallClicked();
			}
			updateUninstallFooterState();
			// Redraws the rows so that cleared uninstall flags are shown as unchecked.
			mAdapter.notifyDataSetChanged();
		}
		else if (requestCode == APP_DETAILS_CODE && resultCode == AppDetailsActivity.UNINSTALLED_RESULT_CODE)
		{
			// The details screen reports an uninstall by package name. The app is removed from
			// both lists so that it leaves the display and the uninstall queue.
			String packageName = data.getStringExtra(AppDetailsActivity.EXTRA_PACKAGE_NAME);
			AppInfoExtended appExtended = findAppInfoExtended(packageName);
			if (appExtended != null)
			{
				mAppInfoExtendedList.remove(appExtended);
				mUninstallList.remove(appExtended);
				updateUninstallFooterState();
				updateAdapter(applyRatingFilter(mTabView.getActiveTabId(), mAppInfoExtendedList));
			}
		}
	}

	private void updateUninstallFooterState()
	{
		// Example: 3 marked apps show the counter "3" and the clear button, and enable the
		// uninstall button. 0 marked apps hide both and disable the button.
		int counter = mUninstallList.size();
		int visibility = (counter == 0) ? View.INVISIBLE : View.VISIBLE;
		mClearButton.setVisibility(visibility);
		mCounterView.setVisibility(visibility);
		mCounterView.setText(String.valueOf(counter));
		mUninstallButton.setEnabled(counter != 0);
	}

	/**
	 * Gives the tab name sent with the tracking event. An unrecognised id is reported as
	 * "unknown".
	 */
	private String getTabStringId(int tabId)
	{
		String result = "unknown";
		switch (tabId)
		{
			case R.id.tab_all:
				result = "all";
				break;

			case R.id.tab_na:
				result = "na";
				break;

			case R.id.tab_one:
				result = "one";
				break;

			case R.id.tab_two:
				result = "two";
				break;

			case R.id.tab_three:
				result = "three";
				break;

			case R.id.tab_four_plus:
				result = "four+";
				break;
		}
		return result;
	}

	/**
	 * An unrecognised tab id gives an empty message.
	 */
	private String getEmptyText(int tabId)
	{
		String result = "";
		switch (tabId)
		{
			case R.id.tab_all:
				result = getString(R.string.all_empty);
				break;

			case R.id.tab_na:
				result = getString(R.string.level_na_empty);
				break;

			case R.id.tab_one:
				result = getString(R.string.level_one_empty);
				break;

			case R.id.tab_two:
				result = getString(R.string.level_two_empty);
				break;

			case R.id.tab_three:
				result = getString(R.string.level_three_empty);
				break;

			case R.id.tab_four_plus:
				result = getString(R.string.level_four_plus_empty);
				break;
		}
		return result;
	}

	/**
	 * Linear search by package name. The loop condition stops at the first match. Returns null if
	 * the list has not loaded yet or if no entry matches.
	 */
	private AppInfoExtended findAppInfoExtended(String packageName)
	{
		AppInfoExtended result = null;
		if (mAppInfoExtendedList != null)
		{
			for (int i = 0; i < mAppInfoExtendedList.size() && result == null; i++)
			{
				AppInfoExtended currentItem = mAppInfoExtendedList.get(i);
				if (currentItem.getPackageName().equals(packageName))
				{
					result = currentItem;
				}
				else
				{
					result = null;
				}
			}
		}
		return result;
	}
}
