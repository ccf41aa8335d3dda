/*
 * Fills each cell of a product grid with that product's image and title, and sizes every cell as
 * the same square. The side is computed once in the constructor as half the screen width minus the
 * dp_25 dimension. For example, 1080 px wide with dp_25 at 75 px gives 540 − 75 = 465 px. convert
 * reads the product from its own typed list by position.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.home.info.ProductInfo;
import com.belnetia.dseelabsuperapp.adapter.BasicBaseAdapter;
import com.belnetia.dseelabsuperapp.utils.ImageLoaderUtils;

import java.util.List;

public class ProductItemAdapter extends BasicBaseAdapter {
    private List<ProductInfo> dataSources;
    private LinearLayout.LayoutParams itemParams;
    private int mItemWith;

    public ProductItemAdapter(Context context, List dataSources, int layoutId) {
        super(context, dataSources, layoutId);
        this.dataSources = dataSources;

        // The subtraction is done in float, then cast to int, which drops any fraction.
        mItemWith = (int) (((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()/2 - context.getResources().getDimension(R.dimen.dp_25));
        itemParams = new LinearLayout.LayoutParams(mItemWith, mItemWith);
        // Centres the square horizontally within its LinearLayout parent.
        itemParams.gravity = Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        TextView view = holder.findViewById(R.id.productText);
        ImageView imageView = holder.findViewById(R.id.productImg);
        RelativeLayout relativeLayout = holder.findViewById(R.id.itemLayout);

        // The product is looked up by position in the typed list rather than through the untyped
        // item argument.
        ProductInfo info = dataSources.get(position);
        ImageLoaderUtils.displayImage(info.getImgPng(), imageView,
                ImageLoaderUtils.getRoundedBitmapDisplayer(R.drawable.pic_placeholder_2, 30));
        view.setText(info.getTitle());

        // Every cell shares this one parameters object, so all cells get identical size and
        // gravity.
        relativeLayout.setLayoutParams(itemParams);
    }
}
