/*
 * Toggle switch drawn from three bitmaps: an on or off background and a knob. It handles its own
 * touches: a down inside the background starts tracking, moves drag the knob, and up flips the
 * state and notifies the listener. onDraw places the knob from the finger during a drag, otherwise
 * from the state, clamped inside the background width. setChecked changes the state without
 * notifying.
 */
package com.pelneren.girlsprotection.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelneren.girlsprotection.R;

public class MySwitch extends View implements View.OnTouchListener { 
    /**
     * Starts checked, so the knob first rests at the right end.
     */
    private boolean mNowChecked = true ;
    /**
     * True while a move is under way; drawing then follows mNowX instead of the state.
     */
    private boolean mOnSlip = false ;
    private float mDownX, mNowX;
    private Bitmap mOnBg, mOffBg, mSlipBg;
    private OnChangedListener mChgLsn ;
    
    public MySwitch(Context context) {
        super(context);  
        init();  
    }  
    
    public MySwitch(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        init();  
    }

    private void init() {
        mOnBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_switch_on);
        mOffBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_switch_off);  
        mSlipBg = BitmapFactory.decodeResource(getResources(), R.drawable.ico_switch);  
        setOnTouchListener(this);  
    }
    
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        Matrix matrix = new Matrix();  
        Paint paint = new Paint();  
        float x ;  
        if (!mNowChecked) {  
            canvas.drawBitmap(mOffBg, matrix, paint);  
        } else {  
            canvas.drawBitmap(mOnBg, matrix, paint);  
        }  
    
        if (mOnSlip) {  
            // During a drag the knob is centred under the finger, and pinned once the finger
            // passes the right edge.
            if (mNowX >= mOnBg.getWidth()) {  
                x = mOnBg.getWidth() - mSlipBg.getWidth()/2 ;  
            } else {  
                x = mNowX - mSlipBg.getWidth()/2.0F ;  
            }  
        } else {  
            if (mNowChecked) {  
                x = mOnBg.getWidth() - mSlipBg.getWidth();  
            } else {  
                x = 0;  
            }  
        }  
    
        // Clamps the knob inside the background: with a 100-wide background and 40-wide knob, x
        // stays in 0..60, so a finger at 10 gives -10, drawn at 0.
        if (x < 0) {  
            x = 0;  
        } else if (x > mOnBg.getWidth() - mSlipBg.getWidth()) {  
            x = mOnBg.getWidth() - mSlipBg.getWidth();  
        }  
    
        canvas.drawBitmap(mSlipBg, x, 0, paint);  
    }  
    
    public boolean onTouch(View v, MotionEvent event) {  
        switch (event.getAction()) {  
            case MotionEvent.ACTION_MOVE:  
                mNowX = event.getX();  
                mOnSlip = true ;  
                break;  
    
            case MotionEvent.ACTION_DOWN:  
                // Returning false for a down outside the background means the view receives no
                // further events of that gesture.
                if (event.getX() > mOnBg.getWidth() || event.getY() > mOnBg.getHeight()) {  
                    return false ;  
                }  
                mDownX = event.getX();  
                mNowX = mDownX;  
                break;  
    
            case MotionEvent.ACTION_CANCEL:  
                // A cancel (a scrolling parent took the gesture) only ends the drag.
                mOnSlip = false ;
                break;
            // Every up flips the state, whatever the drag distance or direction, so the
            // listener fires on each up.
            case MotionEvent.ACTION_UP:  
                mOnSlip = false ;  
                boolean LastChoose = mNowChecked;  
                if (!mNowChecked) {  
                    mNowChecked = true ;  
                } else {  
                    mNowChecked = false;  
                }  
                if (mChgLsn != null && LastChoose != mNowChecked) {  
                    mChgLsn.OnChanged(MySwitch.this, mNowChecked);  
                }  
                break;  
    
            default:  
                break;  
        }  
        // Redraws after every event it handles and consumes it by returning true.
        invalidate();  
        return true ;  
    }  
    
    /**
     * Redraws only on a real change and never calls the listener.
     */
    public void setChecked(boolean checked) {  
        if (mNowChecked != checked) {  
            mNowChecked = checked;  
            invalidate();  
        }  
    }  
    
    public boolean getCheckState() {  
        return mNowChecked;  
    }  
    
    public void setOnChangedListener(OnChangedListener l) {  
        mChgLsn = l;  
    }  
     
    /**
     * Receives the switch itself and its new state.
     */
    public interface OnChangedListener  
    {  
        public void OnChanged(View v, boolean checkState);  
    }  
}
