/*
 * Drives a CustomRecycleView with real touch events and scrolls under Robolectric, and counts how
 * often its listener's onRefresh and onLoadMore run. setUp lays the view out at 480×800 over a
 * 30-row list of 100 px rows, which gives 3000 px of content and 2200 px of scroll range. Each
 * test reaches the inner SwipeRefreshLayout or RecyclerView by id and checks both counters, so a
 * refresh never counts as a load and a load never counts as a refresh.
 */
package com.belnetia.dseelabsuperapp.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;

/** The paging lists rest on these: a pull refreshes once, a scroll to the end loads the next page once. */
@RunWith(RobolectricTestRunner.class)
public class CustomRecycleViewTest {
    private CustomRecycleView mView;
    private RecyclerView mList;
    /**
     * Both counters start at zero in each test, because JUnit creates a new instance for every
     * test method.
     */
    private int refreshes, loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new CustomRecycleView(activity);
        mView.setLayoutManager(new LinearLayoutManager(activity));
        mView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(parent.getContext());
                // Fixed 100 px rows keep the scroll distances below predictable.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        mView.setOnRecycleListener(new CustomRecycleView.OnRecycleListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        // Measure and layout are run by hand so the list has its size and bound rows before the
        // first touch or scroll.
        activity.setContentView(mView, new ViewGroup.LayoutParams(480, 800));
        mView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mView.layout(0, 0, 480, 800);
        mList = mView.findViewById(R.id.widget_recycler_view);
    }

    /**
     * Sends one pointer event at x 240, the middle of the width, and recycles it afterwards
     * because MotionEvent.obtain draws from a pool.
     */
    private void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 240, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void pullDownCallsOnRefreshOnce() throws Exception {
        SwipeRefreshLayout refresh = mView.findViewById(R.id.widget_refresh_layout);
        touch(refresh, MotionEvent.ACTION_DOWN, 50);
        touch(refresh, MotionEvent.ACTION_MOVE, 80);
        // The pull goes from y 50 to 700 in steps, as a finger would, and ends well past any
        // trigger distance, so releasing it should start a refresh.
        touch(refresh, MotionEvent.ACTION_MOVE, 400);
        touch(refresh, MotionEvent.ACTION_MOVE, 700);
        touch(refresh, MotionEvent.ACTION_UP, 700);
        // Nothing is drawn here, so the spinner's move-to-place animation is run frame by
        // frame; its end is where SwipeRefreshLayout reports the refresh.
        Method drawChild = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
        drawChild.setAccessible(true);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Takes whichever child is not the list, so the test does not depend on the order of the
        // children.
        View spinner = refresh.getChildAt(0) == mList ? refresh.getChildAt(1) : refresh.getChildAt(0);
        // Advances the drawing time 100 ms at a time until the spinner has no animation left,
        // capped at 10000 ms so an endless animation fails the test instead of hanging it.
        for (long time = 0; spinner.getAnimation() != null && time < 10000; time += 100) {
            drawChild.invoke(refresh, canvas, spinner, time);
        }
        assertEquals(1, refreshes);
        assertEquals(0, loads);
    }

    @Test
    public void scrollToEndLoadsOnceUntilEndRefreshLoading() {
        // off until a paged screen turns it on (the cart, which has one page, never does)
        mList.scrollBy(0, 100000);
        // The 100000 px scroll stops at the end of the 2200 px range, and with loading off no page
        // is asked for.
        assertEquals(0, loads);
        mView.setOnLoadMore(true);
        // Backing off 300 px and then scrolling 1000 px forward makes the list really move to its
        // end again.
        mList.scrollBy(0, -300);
        mList.scrollBy(0, 1000);
        assertEquals(1, loads);
        // still loading: reaching the end again does not ask for another page
        mList.scrollBy(0, -300);
        mList.scrollBy(0, 1000);
        assertEquals(1, loads);

        // endRefreshLoading has to re-arm loading, so the third time the list reaches the end a
        // second page is asked for.
        mView.endRefreshLoading();
        mList.scrollBy(0, -300);
        mList.scrollBy(0, 1000);
        assertEquals(2, loads);
        assertEquals(0, refreshes);
    }
}
