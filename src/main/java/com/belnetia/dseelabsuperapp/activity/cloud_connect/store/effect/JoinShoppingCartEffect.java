/*
 * Plays an add-to-cart animation. A temporary image is added next to the cart button and flies
 * along a curved path from the source view to the button's centre over 800 ms. It is then removed,
 * and the button pulses to 1.2 times its size and back over 400 ms.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.store.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnetia.dseelabsuperapp.R;

public class JoinShoppingCartEffect {


    public static void playAnim(Context context, View startView, ImageButton shoppingBtn){
        int[] startPoint = new int[2];
        int[] endPoint = new int[2];
        startView.getLocationInWindow(startPoint);
        shoppingBtn.getLocationInWindow(endPoint);

        PointF start = new PointF();
        PointF end = new PointF();
        PointF control = new PointF();
        start.x = startPoint[0];
        start.y = startPoint[1];
        // Centres the flying image on the button: the button's window x, plus half its width,
        // minus half the source view's width, e.g. 300 + 40/2 - 60/2 = 290.
        end.x = endPoint[0] + shoppingBtn.getWidth() / 2 - startView.getWidth() / 2;
        end.y = endPoint[1] + shoppingBtn.getHeight() / 2 - startView.getHeight() / 2;
        control.x = end.x;
        control.y = start.y;

        ImageView imageView = new ImageView(context);
        // The button's parent must be a RelativeLayout or this cast throws; the image is added
        // there and removed when the flight ends.
        RelativeLayout rootView = (RelativeLayout) shoppingBtn.getParent();
        rootView.addView(imageView);
        imageView.setImageResource(R.drawable.btn_shopping);
        // getLayoutParams is non-null here because addView already gave the image layout params;
        // the size copies the source view's measured size.
        imageView.getLayoutParams().width = startView.getMeasuredWidth();
        imageView.getLayoutParams().height = startView.getMeasuredHeight();


        ValueAnimator anim = ValueAnimator.ofObject(new CartEvaluator(control), start, end);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                PointF pointF = (PointF) valueAnimator.getAnimatedValue();
                imageView.setX(pointF.x);
                imageView.setY(pointF.y);
            }
        });

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rootView.removeView(imageView);

                AnimatorSet set = new AnimatorSet();
                // Each axis scales 1 to 1.2 to 1, so the button ends at its original size.
                ObjectAnimator firstScale = ObjectAnimator.ofFloat(shoppingBtn, "scaleX", 1, 1.2f, 1);
                ObjectAnimator secondScale = ObjectAnimator.ofFloat(shoppingBtn, "scaleY", 1, 1.2f, 1);
                set.play(firstScale).with(secondScale);
                set.setDuration(400);
                set.start();
            }
        });
        anim.setDuration(800);
        anim.start();
    }
}
