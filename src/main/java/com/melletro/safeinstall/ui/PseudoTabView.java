/*
 * Builds a row of text tabs above a thin strip. Each tab has a colored mark bar behind its text,
 * and the active tab's mark grows to the full row height while the strip takes that tab's color.
 * insertTab creates a TabHelper per tab, adds its container to the horizontal row and may make it
 * active. Clicks on any tab's text go through one shared listener, which calls setActiveTab and
 * then the OnTabChangeListener. The active tab id is the shared state: it lives in mCurActiveId,
 * is saved in the instance state and is matched against tab ids on restore and on insert. Mark
 * heights change through an ObjectAnimator on the markViewHeight property.
 */
package com.melletro.safeinstall.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melletro.safeinstall.R;
import com.melletro.safeinstall.main.MainApplication;
import com.melletro.safeinstall.main.MainApplication_;
import com.melletro.safeinstall.utils.FontCache;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class PseudoTabView extends LinearLayout {

    /**
     * Called after a click has already switched the active tab, with the id given to insertTab;
     * clicking the tab that is already active calls it too.
     */
    public interface OnTabChangeListener {

        void onTabChanged(int tabId);
    }

    private static final String SUPERSTATE = "super_state";
    private static final String ACTIVE_TAB_ID = "active_tab_id";

    private int mTextColor = Color.argb(255, 0, 0, 0);
    /**
     * Defaults used when the XML attributes are absent. Size and padding are handled as pixels:
     * getDimension returns pixels and the text size is applied with COMPLEX_UNIT_PX, so the
     * default 16 is also taken as pixels.
     */
    private float mTextSize = 16;
    private float mTextPadding = 8;
    /**
     * Looked up once in setAttributes and shared by every tab's TextView.
     */
    private Typeface mTypeface;

    /**
     * mTabContainer holds the tab containers side by side; mBottomMark is the strip beneath it,
     * recolored to the active tab's mark color.
     */
    private LinearLayout mTabContainer;
    private LinearLayout mBottomMark;

    private OnTabChangeListener mTabChangeListener;

    /**
     * mCurActiveId can be set by onRestoreInstanceState while mCurActive is still null, before any
     * tab exists.
     */
    private int mCurActiveId = 0;
    private TabHelper mCurActive = null;

    /**
     * Kept in insertion order; id lookups take the first match.
     */
    private final ArrayList<TabHelper> mTabs = new ArrayList<TabHelper>();

    /**
     * Bound to the main looper so the delayed mark animation runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public PseudoTabView(Context context) {
        super(context);
        init(null, 0);
    }

    public PseudoTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        setAttributes(attrs, defStyle);
        // The row is added before the strip, so with vertical orientation the strip sits beneath
        // it.
        createTabContainer();
        createBottomMark();
    }

    /**
     * weight sets the tab's share of the row width, markMargin insets the mark bar on the left and
     * right, and markHeight is the bar's resting height in pixels. id also becomes the TextView's
     * view id, which the mark bar's ALIGN_BOTTOM rule points at.
     */
    public void insertTab(final int id, CharSequence text, int weight, int markColor, float markMargin,
                          float markHeight) {
        final TabHelper tabHelper = TabHelper.create(getContext(), id, text, weight, markColor, markMargin, markHeight,
                mTextSize, mTextColor, (int) mTextPadding, mTextViewClickListener, mTypeface);
        mTabContainer.addView(tabHelper.getContainer());
        mTabs.add(tabHelper);

        // The first inserted tab becomes active, and so does any later tab whose id equals
        // mCurActiveId. That field starts at 0, so a later tab with id 0 also matches.
        if(mCurActive == null || mCurActiveId == tabHelper.getId()) {
            setActiveTab(tabHelper);
            mCurActiveId = tabHelper.getId();
            // Delayed because the container's measured height is 0 until layout has run. Once
            // measured, the mark of the tab active by then (a restored one included) grows to the
            // full row height.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCurActive.animateMarkViewHeight(mTabContainer.getMeasuredHeight());
                }
            }, 150);
        }
    }

    public void setTabChangeListener(OnTabChangeListener listener) {
        mTabChangeListener = listener;
    }

    public int getActiveTabId() {
        return mCurActiveId;
    }

    /**
     * The previous tab's mark animates back down to its resting height. The new tab's running
     * animation is cancelled so it can't overwrite the height, and its mark jumps at once to the
     * row's measured height. Selecting the active tab again cancels the shrink just started and
     * leaves it at full height. A null tab starts the old tab's shrink and changes nothing else.
     */
    private void setActiveTab(TabHelper tabHelper) {
        if (mCurActive != null) {
            mCurActive.animateMarkViewHeight(mCurActive.getMarkHeight());
        }
        if (tabHelper != null) {
            tabHelper.cancelAnimation();
            tabHelper.setMarkViewHeight(mTabContainer.getMeasuredHeight());
            mBottomMark.setBackgroundColor(tabHelper.getMarkColor());
            mCurActive = tabHelper;
            mCurActiveId = tabHelper.getId();
        }
    }

    /**
     * Searches in insertion order and stops at the first tab with this id. An id with no tab
     * leaves the current tab active, although onRestoreInstanceState has already stored the id in
     * mCurActiveId.
     */
    private void setActiveTabId(int id) {
        TabHelper tabHelper = null;
        for (int idx = 0; idx < mTabs.size() && tabHelper == null; ++idx) {
            if (mTabs.get(idx).getId() == id)
                tabHelper = mTabs.get(idx);
        }
        if (tabHelper != null)
            setActiveTab(tabHelper);
    }

    /**
     * Reads the styleable attributes and keeps the field defaults for absent ones. The typeface
     * name goes through the application's FontCache, which loads it from assets. Vertical
     * orientation stacks the tab row above the bottom strip.
     */
    private void setAttributes(AttributeSet attrs, int defStyle) {
        final MainApplication mainApp = MainApplication_.getInstance();
        final FontCache fontCache = mainApp.getFontCache();
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PseudoTabView, defStyle, 0);
        mTextColor = a.getColor(R.styleable.PseudoTabView_tabTextColor, mTextColor);
        mTextSize = a.getDimension(R.styleable.PseudoTabView_tabTextSize, mTextSize);
        mTextPadding = a.getDimension(R.styleable.PseudoTabView_tabTextPadding, mTextPadding);
        mTypeface = fontCache.getTypefaceFromAssets(a.getString(R.styleable.PseudoTabView_tabTypeface));
        a.recycle();
        setOrientation(VERTICAL);
    }

    private void createTabContainer() {
        mTabContainer = new LinearLayout(getContext());
        mTabContainer.setLayoutParams(buildTabContainerLayoutParams());
        mTabContainer.setOrientation(HORIZONTAL);
        addView(mTabContainer);
    }

    private void createBottomMark() {
        mBottomMark = new LinearLayout(getContext());
        mBottomMark.setLayoutParams(buildBottomMarkLayoutParams());
        addView(mBottomMark);
    }

    /**
     * Full width, with the height wrapping the tallest tab; this measured height is what an active
     * mark grows to.
     */
    private LinearLayout.LayoutParams buildTabContainerLayoutParams() {
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * The strip height comes from a dimension resource, truncated to whole pixels.
     */
    private LinearLayout.LayoutParams buildBottomMarkLayoutParams() {
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources()
                .getDimension(R.dimen.pseudo_tab_mark_height));
    }

    /**
     * Wraps the parent's state in a Bundle together with the active tab id.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle savedState = new Bundle();
        savedState.putParcelable(SUPERSTATE, super.onSaveInstanceState());
        savedState.putInt(ACTIVE_TAB_ID, mCurActiveId);
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable ss) {
        // Expects the Bundle written by onSaveInstanceState. The id is matched only against tabs
        // that are already inserted.
        Bundle savedState = (Bundle) ss;
        super.onRestoreInstanceState(savedState.getParcelable(SUPERSTATE));
        mCurActiveId = savedState.getInt(ACTIVE_TAB_ID);
        setActiveTabId(mCurActiveId);
    }

    /**
     * Shared by the TextViews of all tabs; the TabHelper comes back from the view tag set in
     * create.
     */
    private final View.OnClickListener mTextViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TabHelper tabHelper = (TabHelper) v.getTag();
            setActiveTab(tabHelper);
            if (mTabChangeListener != null)
                mTabChangeListener.onTabChanged(tabHelper.getId());
        }
    };

    /**
     * Owns one tab's views: a RelativeLayout holding a mark bar and a centered TextView. It also
     * holds the bar's color, its resting height and the animator currently running on it.
     */
    private static class TabHelper {

        private int mId;
        private int mMarkColor;
        private float mMarkHeight;

        private RelativeLayout mContainer;
        private LinearLayout mMarkView;
        private TextView mTextView;

        private ObjectAnimator mAnimator;

        private TabHelper() {
        }

        /**
         * The TextView is added after the mark bar, so it is drawn on top of the bar.
         */
        public static TabHelper create(Context context, int id, CharSequence text, int weight, int markColor,
                                       float markMargin, float markHeight, float textSize, int textColor,
                                       int textPadding, View.OnClickListener textViewClickListener,
                                       Typeface typeface) {
            TabHelper tabHelper = new TabHelper();

            tabHelper.mId = id;
            tabHelper.mMarkColor = markColor;
            tabHelper.mMarkHeight = markHeight;

            tabHelper.mContainer = new RelativeLayout(context);
            tabHelper.mContainer.setLayoutParams(buildTabViewContainerLayoutParams(weight));
            tabHelper.mMarkView = new LinearLayout(context);
            tabHelper.mMarkView.setLayoutParams(buildMarkLayoutParams(id, markMargin, markHeight));
            tabHelper.mMarkView.setBackgroundColor(markColor);
            tabHelper.mMarkView.setOrientation(HORIZONTAL);
            tabHelper.mContainer.addView(tabHelper.mMarkView);

            tabHelper.mTextView = new TextView(context);
            tabHelper.mTextView.setLayoutParams(buildTextLayoutParams());
            // textSize is already in pixels, so it is applied as pixels.
            tabHelper.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tabHelper.mTextView.setTextColor(textColor);
            tabHelper.mTextView.setTypeface(typeface);
            tabHelper.mTextView.setText(text);
            tabHelper.mTextView.setPadding(textPadding, textPadding, textPadding, textPadding);
            tabHelper.mTextView.setGravity(Gravity.CENTER);
            // The view id anchors the mark's ALIGN_BOTTOM rule, and the tag lets the shared click
            // listener recover this helper.
            tabHelper.mTextView.setId(id);
            tabHelper.mTextView.setOnClickListener(textViewClickListener);
            tabHelper.mTextView.setTag(tabHelper);
            tabHelper.mContainer.addView(tabHelper.mTextView);

            return tabHelper;
        }

        public int getId() {
            return mId;
        }

        public int getMarkColor() {
            return mMarkColor;
        }

        public float getMarkHeight() {
            return mMarkHeight;
        }

        /**
         * Read by the markViewHeight animator through reflection, which is why it is flagged
         * unused. It returns the layout height in whole pixels.
         */
        @SuppressWarnings("unused")
        public float getMarkViewHeight() {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMarkView.getLayoutParams();
            return layoutParams.height;
        }

        public RelativeLayout getContainer() {
            return mContainer;
        }

        /**
         * Written by the markViewHeight animator through reflection. The float is truncated to
         * whole pixels, and setLayoutParams requests a new layout so the change shows.
         */
        @SuppressWarnings("unused")
        public void setMarkViewHeight(float height) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMarkView.getLayoutParams();
            layoutParams.height = (int) height;
            mMarkView.setLayoutParams(layoutParams);
        }

        /**
         * Starts from the current layout height, so an interrupted mark continues from where it
         * stopped. Example: a mark at 20 px sent to 48 px passes through the heights in between
         * over 300 ms, slowing toward the end.
         */
        public void animateMarkViewHeight(float height) {
            cancelAnimation();
            mAnimator = ObjectAnimator.ofFloat(this, "markViewHeight", getMarkViewHeight(), height);
            mAnimator.setDuration(300);
            mAnimator.setInterpolator(new DecelerateInterpolator());
            mAnimator.start();
        }

        /**
         * Does nothing when no animator is stored. Clearing the field lets the next
         * animateMarkViewHeight start fresh.
         */
        public void cancelAnimation() {
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
        }

        /**
         * A width of 0 plus a weight splits the row by weights: weights 1 and 3 give a quarter and
         * three quarters of the width.
         */
        private static LinearLayout.LayoutParams buildTabViewContainerLayoutParams(int weight) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
                    weight);
            return layoutParams;
        }

        /**
         * The bar spans the tab's width minus markMargin on each side. Its bottom is aligned with
         * the TextView's bottom, so raising its height extends it upward behind the text.
         */
        private static RelativeLayout.LayoutParams buildMarkLayoutParams(int id, float markMargin, float markHeight) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) markHeight);
            layoutParams.setMargins((int) markMargin, 0, (int) markMargin, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, id);
            return layoutParams;
        }

        private static RelativeLayout.LayoutParams buildTextLayoutParams() {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            return layoutParams;
        }
    }
}
