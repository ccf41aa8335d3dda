/*
 * A FrameLayout subclass that only forwards its two constructors and adds no behaviour of its own.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 *  title 上的标题
 */
public class TitleTextView extends FrameLayout{

    public TitleTextView(@NonNull Context context) {
        super(context);
    }

    public TitleTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
