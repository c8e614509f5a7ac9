/*
 * A SeekBar drawn and touched vertically. Sizes passed to the base class have width and height
 * swapped, the canvas is rotated -90 degrees before drawing, and a touch's y sets progress with
 * the top as max.
 */
package com.soltevan.fxmusicplayer.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

public final class VerticalSeekBar extends SeekBar {
    private boolean settingProgress = false;
    /**
     * Cap compared with the raw width MeasureSpec int, which also carries mode bits; EffectControl
     * sets it to 75.
     */
    int maxWidth;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected final synchronized void onMeasure(int widthMeasureSpec,
                                                int heightMeasureSpec) {
        if (widthMeasureSpec > maxWidth)
            widthMeasureSpec = maxWidth;
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), widthMeasureSpec);
    }

    @Override
    protected final void onDraw(Canvas c) {
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if(!isEnabled()){
            return false;
        }
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // The top is max: with max 100 and height 400, a touch at y 100 gives 100 - 25 =
                // 75.
                setProgress(getMax() - (int) ((getMax() * event.getY())/getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        return true;
    }

    @Override
    public final void setProgress(int i){
        settingProgress=true;
        super.setProgress(i);
        // Re-sends the swapped size so the base class places the thumb at the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
