/*
 * A ScaleAnimation that, on every frame before the final one, also sets the view's bottom margin
 * to -2 and asks the parent to lay out again. The view's layout params must be
 * LinearLayout.LayoutParams, or the constructor's cast throws ClassCastException.
 */
package ru.garbetor.cash;

import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class AnimatedGoneVisibleView extends ScaleAnimation {
    private LinearLayout.LayoutParams mParams;
    private View mView;
    public AnimatedGoneVisibleView(float fromX, float toX, float fromY, float toY, int duration, View view) {
        super(fromX, toX, fromY, toY);
        setDuration(duration);
        mParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        mView = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if(interpolatedTime < 1.0f){
            mParams.setMargins(mParams.leftMargin, mParams.topMargin, mParams.rightMargin, -2);
            mView.getParent().requestLayout();
        }
    }
}
