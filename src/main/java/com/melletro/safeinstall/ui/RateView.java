/*
 * Draws a row of square rating cells whose count, colors and optional outline come from XML
 * attributes. The value fills cells in steps of half a cell; a disabled view paints every cell in
 * one color whatever the value. The cell size follows the view height: onMeasure derives the width
 * from it, and onDraw reads it back from getHeight. The two color setters rebuild their Paint and
 * redraw.
 */
package com.melletro.safeinstall.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melletro.safeinstall.R;

import org.androidannotations.annotations.EView;

@EView
public class RateView extends View {

    private int mActiveColor = Color.WHITE;
    private int mInactiveColor = Color.BLACK;
    private int mDisabledColor = 0xFF808080;

    private boolean mShowFrame = true;
    private float mFrameWidth = 1;
    private int mFrameColor = Color.BLACK;

    private int mNumItems = 5;
    /**
     * The number of filled cells, for example 2.5 of 5.
     */
    private float mValue = 0;

    private Paint mActivePaint;
    private Paint mInactivePaint;
    private Paint mDisabledPaint;
    private Paint mFramePaint;

    public RateView(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public RateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, 0);
    }

    /**
     * Attributes fall back to the field defaults. All four Paints are built after reading, because
     * each paint captures its color, and the frame paint its width, at build time.
     */
    private void init(AttributeSet attrs, int defStyle, int defStyleRes) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RateView, defStyle, defStyleRes);
        mActiveColor = a.getColor(R.styleable.RateView_rateActiveColor, mActiveColor);
        mInactiveColor = a.getColor(R.styleable.RateView_rateInactiveColor, mInactiveColor);
        mDisabledColor = a.getColor(R.styleable.RateView_rateDisabledColor, mDisabledColor);
        mShowFrame = a.getBoolean(R.styleable.RateView_rateShowFrame, mShowFrame);
        mFrameWidth = a.getDimension(R.styleable.RateView_rateFrameWidth, mFrameWidth);
        mFrameColor = a.getColor(R.styleable.RateView_rateFrameColor, mFrameColor);
        mNumItems = a.getInteger(R.styleable.RateView_rateNumItems, mNumItems);
        mValue = a.getFloat(R.styleable.RateView_rateValue, mValue);
        a.recycle();
        invalidateActivePaint();
        invalidateInactivePaint();
        invalidateDisabledPaint();
        invalidateFramePaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // The width follows from the height only, and the width spec is ignored. Squares are 1.5
        // heights apart, so with 5 items and height 20 they start at 0, 30, 60, 90 and 120, and the
        // last ends at 140: width 140 plus padding.
        final int width = (int) (height * (1.5f * mNumItems - 0.5f)) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        // width here is the side of each square cell: the height inside the vertical padding.
        final int width = getHeight() - getPaddingTop() - getPaddingBottom();
        float x, left, top, frameOffset;
        int idx;
        if (isEnabled()) {
            // A stroke is centered on its rectangle, so insetting it by half the stroke width
            // keeps the outline inside the cell.
            frameOffset = mShowFrame ? mFrameWidth / 2f : 0;
            for (idx = 0, x = paddingLeft; idx < mNumItems; ++idx, x += 1.5f * width) {
                left = x;
                top = paddingTop;
                // v is how much of the value reaches this cell. With mValue 3.7, cells 0 to 2 get
                // 3.7, 2.7 and 1.7 and are full, cell 3 gets 0.7 and is half full, and cell 4 gets
                // -0.3 and is empty, so 3.7 shows as three and a half. A value at or above the
                // cell count fills every cell; a negative one fills none.
                float v = mValue - idx;
                if(v >= 1f) {
                    canvas.drawRect(left, top, left + width, top + width, mActivePaint);
                } else if(v >= 0.5f) {
                    // Left half in the active color, right half in the inactive color.
                    canvas.drawRect(left, top, left + 0.5f * width, top + width, mActivePaint);
                    canvas.drawRect(left + 0.5f * width, top, left + width, top + width, mInactivePaint);
                } else {
                    canvas.drawRect(left, top, left + width, top + width, mInactivePaint);
                }
                if (mShowFrame) {
                    canvas.drawRect(left + frameOffset, top + frameOffset, left + width - frameOffset,
                            top + width - frameOffset, mFramePaint);
                }
            }
        } else {
            // Disabled cells ignore mValue and use only the disabled paint.
            frameOffset = mShowFrame ? mFrameWidth / 2f : 0;
            for (idx = 0, x = paddingLeft; idx < mNumItems; ++idx, x += 1.5f * width) {
                left = x;
                top = paddingTop;
                canvas.drawRect(left, top, left + width, top + width, mDisabledPaint);
                if (mShowFrame) {
                    canvas.drawRect(left + frameOffset, top + frameOffset, left + width - frameOffset,
                            top + width - frameOffset, mFramePaint);
                }
            }
        }
    }

    public void setActiveColor(int activeColor) {
        mActiveColor = activeColor;
        invalidateActivePaint();
        invalidate();
    }

    public void setDisabledColor(int disabledColor) {
        mDisabledColor = disabledColor;
        invalidateDisabledPaint();
        invalidate();
    }

    /**
     * The value is not clamped; onDraw decides how out-of-range values show. invalidate schedules
     * the redraw.
     */
    public void setValue(float value) {
        mValue = value;
        invalidate();
    }

    public float getValue() {
        return mValue;
    }

    /**
     * Each invalidate*Paint method replaces the Paint object instead of changing the existing one.
     */
    private void invalidateActivePaint() {
        mActivePaint = new Paint();
        mActivePaint.setAntiAlias(true);
        mActivePaint.setColor(mActiveColor);
        mActivePaint.setStyle(Paint.Style.FILL);
    }

    private void invalidateInactivePaint() {
        mInactivePaint = new Paint();
        mInactivePaint.setAntiAlias(true);
        mInactivePaint.setColor(mInactiveColor);
        mInactivePaint.setStyle(Paint.Style.FILL);
    }

    private void invalidateDisabledPaint() {
        mDisabledPaint = new Paint();
        mDisabledPaint.setAntiAlias(true);
        mDisabledPaint.setColor(mDisabledColor);
        mDisabledPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * With the frame hidden the paint is null. onDraw touches it only when mShowFrame is true, and
     * mShowFrame is set only from attributes.
     */
    private void invalidateFramePaint() {
        if (mShowFrame) {
            mFramePaint = new Paint();
            mFramePaint.setAntiAlias(true);
            mFramePaint.setColor(mFrameColor);
            mFramePaint.setStrokeWidth(mFrameWidth);
            mFramePaint.setStyle(Paint.Style.STROKE);
        } else {
            mFramePaint = null;
        }
    }
}
