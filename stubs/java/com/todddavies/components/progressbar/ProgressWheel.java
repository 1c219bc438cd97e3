/*
 * Stand-in for com.todddavies.components.progressbar (ProgressWheel), which no registry here serves:
 * a circular track with an arc that turns round it once a second between startSpinning() and
 * stopSpinning(). Wrapped, it is 48dp across.
 */
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * onDraw moves the arc by elapsed uptime at 0.36 degrees per millisecond, so a 16 ms frame turns
 * it 5.76 degrees, and while spinning it requests its own next frame; stopSpinning hides the arc
 * and resets it to the top.
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float barWidth;
    private boolean spinning;
    private float angle;
    private long lastFrame;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colours and the 4dp width are fixed here and no XML attribute is read, whereas the
        // library's wheel takes these from its own attributes.
        barWidth = 4 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(0x33000000);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFF2196F3);
    }

    public void startSpinning() {
        spinning = true;
        lastFrame = SystemClock.uptimeMillis();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void stopSpinning() {
        spinning = false;
        angle = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - barWidth;
        if (side <= 0) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2f;
        oval.set(left, top, left + side, top + side);
        canvas.drawArc(oval, 0, 360, false, rimPaint);
        if (spinning) {
            long now = SystemClock.uptimeMillis();
            angle = (angle + (now - lastFrame) * 0.36f) % 360;
            lastFrame = now;
            canvas.drawArc(oval, angle - 90, 90, false, barPaint);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
