/*
 * Builds a sectioned product catalogue: each key of the LinkedHashMap becomes one row holding that
 * key as a title and a grid of its products. The constructor copies keys and values into two
 * parallel lists in the map's insertion order, so title i always pairs with content i. An optional
 * header view set through setHeadView takes position 0. When it is present, getItemCount,
 * getItemViewType and onBindViewHolder all shift by one. A tap on a grid cell is mapped back to
 * its section and position, and the matching ProductInfo goes to the registered listener.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.info.ProductInfo;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.view.MyGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    /**
     * Only read in the constructor; keys added to the map afterwards never reach the two lists
     * below.
     */
    private LinkedHashMap<String, List<ProductInfo>> infoMapList;
    private List<String> mTitleArrayLists = new ArrayList();
    private List<List<ProductInfo>> mContentArrayLists = new ArrayList<>();
    private Context context;
    private OnItemClickListenner mOnItemClickListenner;
    private View mHeadView;
    /**
     * Applied only to the header view, giving it full width and a height derived from the screen
     * width.
     */
    private FrameLayout.LayoutParams itemParams;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;

    public ProductAdapter(Context context, LinkedHashMap<String, List<ProductInfo>> infoMapList) {
        this.infoMapList = infoMapList;
        this.context = context;

        int width = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // The height is 8/7 of the screen width in integer math, e.g. 1080 px wide gives 8640 / 7
        // = 1234 px.
        itemParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width*8/7);
        for (String title : infoMapList.keySet()) {
            List<ProductInfo> productInfo = infoMapList.get(title);
            mTitleArrayLists.add(title);
            mContentArrayLists.add(productInfo);
        }
    }


    /**
     * notifyItemInserted(0) tells the recycler a row appeared at the top, which shifts every
     * section row down by one.
     */
    public void setHeadView(View mHeadView) {
        this.mHeadView = mHeadView;
        notifyItemInserted(0);
    }

    public void setOnItemClickListenner(OnItemClickListenner mOnItemClickListenner) {
        this.mOnItemClickListenner = mOnItemClickListenner;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Both conditions are needed: without a header, every position is TYPE_NORMAL and gets an
        // inflated section row.
        if (mHeadView != null && viewType == TYPE_HEADER) {
            return new ViewHolder(mHeadView);
        }
        // 带上 parent 的布局参数，两列网格才铺满整行
        View view = LayoutInflater.from(context).inflate(R.layout.product_child_view, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // The header holder has no title or grid (see ViewHolder), so there is nothing to bind.
        if (getItemViewType(i) == TYPE_HEADER) return;
        if (mHeadView != null) {
            // This converts the adapter position to a section index, e.g. with a header, position
            // 1 becomes section 0.
            i--;
        }
        viewHolder.productText.setText(mTitleArrayLists.get(i));
        // A new grid adapter is built on every bind, so a recycled row always shows the products
        // of its current section.
        ProductItemAdapter adapter = new ProductItemAdapter(context, mContentArrayLists.get(i), R.layout.product_item_view);
        viewHolder.productGridView.setAdapter(adapter);
        // A ColorDrawable with color 0 is fully transparent, so tapping a cell shows no highlight.
        viewHolder.productGridView.setSelector(new ColorDrawable(0));

        // i is reassigned above, so the click listener cannot capture it directly; this copy holds
        // the section for the tap.
        int section = i;
        viewHolder.productGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnItemClickListenner != null) {
                    // position is the cell index inside this section's grid, not the adapter
                    // position.
                    ProductInfo info = mContentArrayLists.get(section).get(position);
                    mOnItemClickListenner.onItemClick(view, info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mHeadView == null) return mTitleArrayLists.size();
        // The extra 1 is the header row at position 0.
        return 1 + mTitleArrayLists.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeadView == null) return TYPE_NORMAL;
        if (position == 0) return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView productText;
        private MyGridView productGridView;

        public ViewHolder(@NonNull View view) {
            super(view);
            // The header is recognised by identity. It only gets the sized layout parameters, and
            // its productText and productGridView stay null.
            if (view == mHeadView) {
                view.setLayoutParams(itemParams);
                return;
            }
            productText = view.findViewById(R.id.productTitleTv);
            productGridView = view.findViewById(R.id.productGridView);
        }
    }


    public interface OnItemClickListenner {
        void onItemClick(View view, ProductInfo info);
    }
}
