/*
 * Forces this grid to measure at its full content height and reports a fixed column count of two.
 * The height spec is AT_MOST with a size of Integer.MAX_VALUE >> 2, because a MeasureSpec keeps
 * its mode in the top two bits and only 30 bits remain for the size.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The incoming height spec is ignored, so the grid sizes itself to all of its rows instead
		// of the height its parent offers.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	/**
	 * Callers of this getter always receive 2, whatever column count was configured.
	 */
	@Override
	public int getNumColumns() {
		return 2;
	}
	
}
