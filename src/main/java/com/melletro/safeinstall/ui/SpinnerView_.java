package com.melletro.safeinstall.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.melletro.safeinstall.main.MainApplication_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds mMainApp injection and a one-time view-changed notification around SpinnerView's own init()
 * and onFinishInflate().
 */
public final class SpinnerView_
  extends SpinnerView
  implements HasViews
{
  private boolean alreadyInflated_ = false;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public SpinnerView_(Context context)
  {
    super(context);
    init_();
  }
  
  public SpinnerView_(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init_();
  }
  
  public SpinnerView_(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init_();
  }
  
  public static SpinnerView build(Context context)
  {
    SpinnerView_ instance = new SpinnerView_(context);
    instance.onFinishInflate();
    return instance;
  }
  
  @Override
  public void onFinishInflate()
  {
    // build() calls onFinishInflate() itself, and inflation may call it again; this flag keeps
    // listeners from being notified twice.
    if (!this.alreadyInflated_)
    {
      this.alreadyInflated_ = true;
      this.onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }
  
  private void init_()
  {
    // This view's notifier is made current only while init() runs, then the previous one is
    // restored so enclosing views keep theirs.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    // mMainApp is set before init() so init() can use it.
    this.mMainApp = MainApplication_.getInstance();
    init();
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  public static SpinnerView build(Context context, AttributeSet attrs)
  {
    SpinnerView_ instance = new SpinnerView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }
  
  public static SpinnerView build(Context context, AttributeSet attrs, int defStyle)
  {
    SpinnerView_ instance = new SpinnerView_(context, attrs, defStyle);
    instance.onFinishInflate();
    return instance;
  }
}
