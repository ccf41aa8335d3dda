/*
 * Base for dialogs that slide in from the right at full height. The constructor lets the subclass
 * build its content in onCreate, then sets the window's gravity, size and animation.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.belnetia.dseelabsuperapp.R;

/**
 * 从右侧滑出、占满屏高的弹窗。onCreate() 在构造里就运行，子类 new 出来后即可使用它绑定的视图。
 */
public class RightDialogBase extends Dialog {

    public RightDialogBase(Context context) {
        super(context, R.style.DialogsSlideTheme);
        // This runs before the subclass's field initializers, so a subclass field with an explicit
        // initializer loses any value onCreate gave it.
        onCreate();
        Window window = getWindow();
        window.getDecorView();
        window.setGravity(Gravity.END);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(R.style.DialogsRightAnim);
    }

    protected void onCreate() {
    }
}
