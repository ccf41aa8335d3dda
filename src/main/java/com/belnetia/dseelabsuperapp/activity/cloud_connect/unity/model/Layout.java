/*
 * Holds an inset made of a nested LayoutItem; the constructor fills only its top and bottom.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model;

public class Layout {

    private LayoutItem inset;

    public Layout(int top, int bottom) {
        inset = new LayoutItem(top, bottom);
    }

    public static class LayoutItem {

        int top;
        int bottom;
        int left;
        int right;

        /**
         * left and right are never assigned here, so they stay 0.
         */
        public LayoutItem(int top, int bottom) {
            this.top = top;
            this.bottom = bottom;
        }
    }
}
