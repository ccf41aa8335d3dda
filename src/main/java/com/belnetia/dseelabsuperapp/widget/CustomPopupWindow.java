/*
 * Builds a PopupWindow from settings gathered in Builder. The constructor inflates the content
 * layout with the builder's Activity and creates the window with the given size and focus flag.
 * The Activity must be set before builder() because inflation uses it, and width or height left
 * unset stay 0. The result is shown with either showAsLaction overload, its child views are
 * reached through getItemView, and dismiss closes it.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口，用Builder创建：setContext(Activity).setContentView(layout).setwidth().setheight()
 * .setFouse().setOutSideCancel().builder()，再用showAsLaction显示。
 */
public class CustomPopupWindow {
    private Activity mContext;
    private View mContentView;
    private PopupWindow mPopupWindow;

    private CustomPopupWindow(Builder builder) {
        mContext = builder.context;
        // Inflated without a parent, so the root's layout width and height are not applied; the
        // popup size comes from the builder instead.
        mContentView = LayoutInflater.from(mContext).inflate(builder.contentViewId, null);
        mPopupWindow = new PopupWindow(mContentView, builder.width, builder.height, builder.fouse);
        // 有背景时点击外部才会消失
        mPopupWindow.setOutsideTouchable(builder.outSideCancel);
        // A transparent background keeps the content's own look while letting outside taps close
        // the window.
        if (builder.outSideCancel) {
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 显示在anchor下方，x、y为偏移
     */
    public CustomPopupWindow showAsLaction(View anchor, int gravity, int x, int y) {
        // gravity aligns the popup with the anchor horizontally, for example Gravity.END lines up
        // their right edges.
        mPopupWindow.showAsDropDown(anchor, x, y, gravity);
        return this;
    }

    /**
     * 按gravity显示在当前界面的窗口里；layoutRes是该界面的布局
     */
    public CustomPopupWindow showAsLaction(int layoutRes, int gravity, int x, int y) {
        // Positions relative to the Activity window's decor view, so x and y are offsets from the
        // edge chosen by gravity.
        mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), gravity, x, y);
        return this;
    }

    public <T extends View> T getItemView(int viewId) {
        // Searches only the inflated content, so ids outside the builder's layout give null.
        return mContentView.findViewById(viewId);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public static class Builder {
        private Activity context;
        private int contentViewId;
        private int width;
        private int height;
        private boolean fouse;
        private boolean outSideCancel;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setContentView(int contentViewId) {
            this.contentViewId = contentViewId;
            return this;
        }

        public Builder setwidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setheight(int height) {
            this.height = height;
            return this;
        }

        public Builder setFouse(boolean fouse) {
            this.fouse = fouse;
            return this;
        }

        public Builder setOutSideCancel(boolean outSideCancel) {
            this.outSideCancel = outSideCancel;
            return this;
        }

        public CustomPopupWindow builder() {
            return new CustomPopupWindow(this);
        }
    }
}
