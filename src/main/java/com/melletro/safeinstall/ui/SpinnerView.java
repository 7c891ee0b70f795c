/*
 * Draws two 270-degree ring segments that spin in opposite directions around the view's center,
 * with optional text centered inside. An ObjectAnimator drives the overridden rotation property
 * endlessly; setRotation stores the angle and redraws. onDraw turns the shared segment path by
 * that angle for one copy, and by a slower, reversed angle for the other. The path is rebuilt from
 * the view size whenever the size changes, and the animation stops and restarts with the view's
 * own visibility and with detachment from the window.
 */
package com.melletro.safeinstall.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.melletro.safeinstall.R;
import com.melletro.safeinstall.main.MainApplication;
import com.melletro.safeinstall.utils.FontCache;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EView;

@EView
public class SpinnerView extends View {

    /**
     * Injected by AndroidAnnotations before the no-argument init runs; the text paint reads its
     * FontCache.
     */
    @App
    protected MainApplication mMainApp;

    int mSectorColor = 0x56C5D0D5;
    float mSectorWidth = 44;
    Paint mSectorPaint;
    Path mSectorPath;
    /**
     * Center of the area inside the padding; both the path and the text are placed around it.
     */
    PointF mCenter;

    float mRotation;
    ObjectAnimator mAnimator;

    int mProgressTextColor = 0xFFC5D0D5;
    float mProgressTextSize = 44;
    Paint mTextPaint;
    CharSequence mText;
    String mProgressTypeface;

    public SpinnerView(Context context) {
        super(context);
        init(null, 0);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Only stores the attributes. Paints, path and animator are built in the no-argument init,
     * which needs the injected application.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SpinnerView, defStyle, 0);
        mSectorColor = a.getColor(R.styleable.SpinnerView_spinnerSectorColor, mSectorColor);
        mSectorWidth = a.getDimension(R.styleable.SpinnerView_spinnerSectorWidth, mSectorWidth);
        mProgressTextColor = a.getColor(R.styleable.SpinnerView_spinnerTextColor, mProgressTextColor);
        mProgressTextSize = a.getDimension(R.styleable.SpinnerView_spinnerTextSize, mProgressTextSize);
        mProgressTypeface = a.getString(R.styleable.SpinnerView_spinnerTypeface);
        a.recycle();
    }

    /**
     * Runs after injection. Any earlier animator is cancelled before a new one replaces it. The
     * animator covers 270 turns in 270 seconds, so the angle advances one full turn per second, at
     * a steady rate, repeating forever.
     */
    @AfterInject
    protected void init() {
        invalidateSectorPaint();
        // Uses the current measured size, which is zero until the first measure pass;
        // onSizeChanged rebuilds the path with the real size.
        invalidateSectorPath();
        invalidateTextPaint();
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 270 * 360);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setDuration(270000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
    }

    private void invalidateSectorPaint() {
        mSectorPaint = new Paint();
        mSectorPaint.setColor(mSectorColor);
        mSectorPaint.setStyle(Paint.Style.FILL);
        mSectorPaint.setAntiAlias(true);
    }

    private void invalidateTextPaint() {
        // Text is drawn only when a typeface attribute was given and the view is not in the layout
        // editor. Otherwise mTextPaint stays null and onDraw skips the text.
        if (mProgressTypeface != null && !isInEditMode()) {
            final FontCache fontCache = mMainApp.getFontCache();
            mTextPaint = new Paint();
            mTextPaint.setColor(mProgressTextColor);
            mTextPaint.setTextSize(mProgressTextSize);
            mTextPaint.setTypeface(fontCache.getTypefaceFromAssets(mProgressTypeface));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    /**
     * Traces the outer arc from 0 to 270 degrees in 1-degree steps at radius r. It then comes back
     * along the inner arc at r minus mSectorWidth and closes the shape into a band. Example: a 200
     * by 200 view with no padding has center (100, 100), outer radius 100 and, with the default
     * width 44, inner radius 56.
     */
    private void invalidateSectorPath() {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        float r = Math.min(width - getPaddingRight() - getPaddingLeft(), height - getPaddingTop() - getPaddingBottom
                ()) / 2f;
        mCenter = new PointF();
        // The center of the area inside the padding: with left padding 10, right padding 0 and
        // width 200, x is 105.
        mCenter.x = (getPaddingLeft() - getPaddingRight() + width) / 2f;
        mCenter.y = (getPaddingTop() - getPaddingBottom() + height) / 2f;
        mSectorPath = new Path();
        mSectorPath.moveTo(mCenter.x + r, mCenter.y);
        float rads;
        for (int idx = 0; idx <= 270; ++idx) {
            rads = (float) (Math.toRadians(idx));
            mSectorPath.lineTo((float) (mCenter.x + r * Math.cos(rads)), (float) (mCenter.y + r * Math.sin(rads)));
        }
        r -= mSectorWidth;
        for (int idx = 270; idx >= 0; --idx) {
            rads = (float) (Math.toRadians(idx));
            mSectorPath.lineTo((float) (mCenter.x + r * Math.cos(rads)), (float) (mCenter.y + r * Math.sin(rads)));
        }
        mSectorPath.close();
    }

    /**
     * Replaces View's rotation property without calling super, so the animator's rotation values
     * spin the segments drawn in onDraw instead of turning the view itself.
     */
    @SuppressWarnings("unused")
    public void setRotation(float rot) {
        mRotation = rot;
        invalidate();
    }

    @SuppressWarnings("unused")
    public float getRotation() {
        return mRotation;
    }

    /**
     * Text stays hidden while mTextPaint is null.
     */
    @SuppressWarnings("unused")
    public void setText(CharSequence text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // A square of the smaller size the parent offers, whatever the spec modes.
        final int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidateSectorPath();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mAnimator != null) {
            // Only this view becoming hidden stops the animation, and showing it again restarts it;
            // hiding an ancestor leaves it running.
            if (this == changedView && visibility != VISIBLE) {
                mAnimator.cancel();
            } else if (this == changedView && !mAnimator.isStarted()) {
                mAnimator.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The endless animation would keep this view and its screen alive; attaching again shows
        // the view, which restarts it.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The offsets 45 and 225 start the two segments half a turn apart, and the second turns
        // the other way at three quarters of the speed. At mRotation 360 the first is drawn at 405
        // degrees and the second at -45.
        canvas.rotate(mRotation + 45, mCenter.x, mCenter.y);
        canvas.drawPath(mSectorPath, mSectorPaint);
        canvas.restore();
        canvas.save();
        canvas.rotate(225 - mRotation * 0.75f, mCenter.x, mCenter.y);
        canvas.drawPath(mSectorPath, mSectorPaint);
        canvas.restore();
        if (mTextPaint != null && mText != null) {
            // Subtracting the average of descent and ascent (ascent is negative) moves the
            // baseline so the middle of the text lands on the center.
            canvas.drawText(
                    mText.toString(),
                    mCenter.x,
                    mCenter.y - (mTextPaint.descent() + mTextPaint.ascent()) / 2f,
                    mTextPaint
            );
        }
    }

}
