/*
 * Pairs a bitmap with an alpha value that an ObjectAnimator, started in the constructor, drives
 * from 255 to 0 over five seconds through setAlpha1 (property "alpha1"). Each step invalidates
 * DrawingActivity's shared drawing view. currentAlpha is separate and changes only through its
 * setter.
 */
package com.welvetor.snapdoodles.drawing;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;

public class BitmapAlpha {
    private Bitmap bitmap;
    private float alpha;
    private int currentAlpha = 255;

    public BitmapAlpha(Bitmap bitmap,int alpha){
        this.bitmap = bitmap;
        this.alpha = alpha;
        ObjectAnimator propertyAnimator = ObjectAnimator.ofFloat(this,"alpha1",255f,0f);
        propertyAnimator.setDuration(5000).start();

    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public int getAlpha(){
        return (int)alpha;
    }

    public void setAlpha1(float alpha){
        DrawingActivity.mDrawingView.invalidate();
        this.alpha = alpha;
    }

    public int getCurrentAlpha(){
        return currentAlpha;
    }

    public void setCurrentAlpha(int alpha){
        this.currentAlpha = alpha;
    }
}
