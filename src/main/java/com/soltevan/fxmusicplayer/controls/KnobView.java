package com.soltevan.fxmusicplayer.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltevan.fxmusicplayer.ControlPanel;
import com.soltevan.fxmusicplayer.R;

/**
 * Rotating knob image. Angles are in degrees: step 0 sits at 120 and the last step at 420, which
 * is 60 past a full turn. zeroAngle is subtracted, so rotation runs from 30 to 330.
 */
public final class KnobView extends ImageView {
    private LayoutInflater inflater;
    private boolean tracking = false;
    private int lastStep = 0;
    private int step = 0;
    private int stepCount = 10;
    private float zeroAngle = 90f;    /* zero position */
    private float minAngle = 120f;    /* position of step 0 */
    private float maxAngle = 420f;    /* position of the last step */
    private float rotation = minAngle - zeroAngle;    /* current rotation */
    private Bitmap background = ControlPanel.background;
    private KnobListener listener;

    public KnobView(Context context) {
        super(context);
        this.inflater  = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setWillNotDraw(false);

        final KnobView self = this;
        this.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public final boolean onTouch (View v, MotionEvent event) {
                int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
                if(maskedAction == MotionEvent.ACTION_POINTER_DOWN){
                    float x = event.getX(0);
                    float y = event.getY(0);
                    float angle = angleAt(self, x, y);
                    int direction = (angle < 90) ? -1 : ((angle == 90) ? 0 : 1);
                    angle = angleAt(self, x, y);
                    // At the last step's rotation the formula gives stepCount, one past the end.
                    step = Math.min(stepCount - 1, (int) (stepCount * (rotation + zeroAngle - minAngle) / (maxAngle - minAngle)));
                }
                else if(maskedAction == MotionEvent.ACTION_MOVE){
                    float x = event.getX(0);
                    float y = event.getY(0);
                    float angle = 0;
                    // Angles below 90 get 360 added, keeping the sweep from 120 to 420 continuous
                    // across 0; a touch at 45 reads as 405.
                    if(angleAt(self, x, y)<90)
                        angle=360+angleAt(self, x, y);
                    else
                        angle=angleAt(self, x, y);
                    // Touches outside the open range 120..420 leave the rotation and step unchanged.
                    if(angle-zeroAngle>minAngle-zeroAngle && angle-zeroAngle<maxAngle-zeroAngle)
                    {
                        rotation=angle-zeroAngle;
                        // step is taken from the rotation this event sets, before the listener
                        // reads it.
                        step = (int) (stepCount * (rotation + zeroAngle - minAngle) / (maxAngle - minAngle));
                        if(listener!=null){
                            listener.onChange();
                        }
                    }
                    if(tracking){
                        if(lastStep!=step){
                            lastStep=step;
                        }
                    }
                    updateMatrix();
                }

                else if(maskedAction == MotionEvent.ACTION_UP){
                    if(listener != null){
                        listener.onRelease();
                    }
                }
                return true;
            }
        });
        this.updateMatrix();
    }

    public final void setListener (KnobListener listener) {
        this.listener = listener;
    }
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = this.getWidth();
        int h = this.getHeight();
        Log.v("Width",String.valueOf(w));
        Log.v("Height",String.valueOf(h));
        // Makes the knob square on its shorter side, only once both sizes are known and only when it
        // is not square yet, as each new layout params asks for another layout pass.
        if(w > 0 && h > 0 && w != h){
            if(w > h)
                this.setLayoutParams(new LinearLayout.LayoutParams(h, h));
            else
                this.setLayoutParams(new LinearLayout.LayoutParams(w, w));
        }
        this.updateMatrix();
    }
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    public final void resetKnob(int step){
        this.setImageResource(R.drawable.knobtop);
        setStep(step);
        updateMatrix();
    }
    /**
     * Steps at or above stepCount are rejected with false. It fires no callback, so the user's
     * next change still reaches the listener. The last step snaps to maxAngle; with 101 steps,
     * step 50 gives 120 + 300 * 50 / 101 − 90 ≈ 178.5.
     */
    public final boolean setStep(int step){
        if (step < stepCount) {
            this.step = step;
            if(step == stepCount - 1){
                rotation = maxAngle - zeroAngle;
            }
            else {
                rotation = minAngle + (maxAngle - minAngle) * this.step / stepCount - zeroAngle;
            }
            updateMatrix();
            return true;
        }
        return false;
    }
    public final int getStep(){
        return step;
    }
    public final void setStepCount(int steps){
        // The step count is always 101 (steps 0..100), whatever value is passed.
        stepCount = 101;
    }
    public final void updateMatrix(){
        Matrix matrix = new Matrix();
        // Scale comes from the shared ControlPanel.background bitmap, which must be non-null.
        float scaleX = (float)getWidth() / background.getWidth();
        float scaleY = (float)getHeight() / background.getHeight();
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(rotation, getWidth()/2, getHeight()/2);
        setScaleType(ImageView.ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
    /**
     * Returns 0..360 degrees measured clockwise from the +x axis, since y grows downward; 57.29578
     * is 180/π. A touch at the exact centre gives length = 0 and a NaN angle.
     */
    static float angleAt(KnobView knobView, float x, float y){
        int w = knobView.getWidth();
        int h = knobView.getHeight();
        float dx = x - w / 2f;
        float dy = y - h / 2f;
        float length = (float)Math.sqrt(dx * dx + dy * dy);
        float degrees = (float)Math.atan2(dy / length, dx / length) * 57.29578f;
        if(degrees < 0){
            degrees += 360;
        }
        return degrees;
    }
    public interface KnobListener {
        void onChange();
        void onRelease();
    }
}
