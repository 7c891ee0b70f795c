package com.melletro.safeinstall.ui;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * RateView subclass used by AndroidAnnotations. Code that creates it should use build(), so that
 * onFinishInflate runs.
 */
public final class RateView_
        extends RateView
        implements HasViews {

    /**
     * Guard so that the notifier fires once even if onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RateView_(Context context) {
        super(context);
        init_();
    }

    public RateView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RateView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static RateView build(Context context) {
        RateView_ instance = new RateView_(context);
        // No inflater is involved here, so onFinishInflate is called by hand.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Nothing registers between the swap and the restore; the previous notifier is put back so
        // other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RateView build(Context context, AttributeSet attrs) {
        RateView_ instance = new RateView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RateView build(Context context, AttributeSet attrs, int defStyle) {
        RateView_ instance = new RateView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }
}
