/*
 * Renders the resource rows of an order as a vertical stack of inflated item views. It handles two
 * data shapes: store order resources, and order-detail beans that may carry parts and a service
 * fee. Both setters clear the stack and take at most the first three entries. Each entry gets a
 * description string of its format, plus face and point counts for type 2, and is handed to
 * initView. For an entry with parts, initView also builds a hidden child stack of part rows with a
 * fold toggle, adding a service fee row after the last part.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model.OrderDetailsInfo;
import com.belnetia.dseelabsuperapp.model.info.StoreOrderInfo;
import com.belnetia.dseelabsuperapp.utils.ImageLoaderUtils;
import com.belnetia.dseelabsuperapp.utils.MoneyUtils;

import java.util.List;

public class OrderStoreAdapterView extends LinearLayout {
    public OrderStoreAdapterView(@NonNull Context context) {
        super(context);
        // Both constructors force vertical orientation, so rows always stack top to bottom even if
        // XML attributes say otherwise.
        setOrientation(LinearLayout.VERTICAL);
    }

    public OrderStoreAdapterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setDataInfo(List<StoreOrderInfo.ResourcesEntity> resources) {
        // A null list returns before removeAllViews, so the rows from the previous call stay on
        // screen.
        if (resources == null)
            return;
        this.removeAllViews();
        for (int i = 0; i < resources.size(); i++) {
            // Only indices 0 to 2 are shown: with five resources, three rows are added and the
            // method returns.
            if (i >= 3)
                return;
            StoreOrderInfo.ResourcesEntity resourcesEntity = resources.get(i);

            StringBuffer sb = new StringBuffer();
            String format = resourcesEntity.getFormat();
            // An empty or null format is shown as assetbundle.
            if (TextUtils.isEmpty(format)) format = "assetbundle";
            sb.append(getContext().getString(R.string.dl_resource_format));
            sb.append("：");
            sb.append(format);
            sb.append("\t\t");

            // type 2: model
            if (resourcesEntity.getType() == 2) {
                sb.append(getContext().getString(R.string.dl_resource_face_number));
                sb.append("：");
                sb.append(resourcesEntity.getFacesNumber());
                sb.append("\t\t");

                sb.append(getContext().getString(R.string.dl_resource_point_number));
                sb.append("：");
                sb.append(resourcesEntity.getPointNumber());
                sb.append("\t\t");
            } else {
                // Types other than 2 show the resolution only when it is non-empty; otherwise the
                // text ends after the format.
                String resolution = resourcesEntity.getResolution();
                if (!TextUtils.isEmpty(resolution)) {
                    sb.append(getContext().getString(R.string.dl_resource_resolution));
                    sb.append("：");
                    sb.append(resolution);
                }
            }
            // Store resources pass no parts and a zero fee, so each row is a single line with no
            // fold toggle and no fee row.
            initView(this, resourcesEntity.getType(), null, resourcesEntity.getCover(), resourcesEntity.getTitle(), sb.toString(), resourcesEntity.getPrice(), 0, false);
        }
    }

    /**
     * Works like setDataInfo for order-detail beans, except that types other than 2 get no
     * resolution text, and each row's parts and service fee are passed on to initView.
     */
    public void setDataInfo2(List<OrderDetailsInfo.Maker3dOrdersBean> resources) {
        if (resources == null)
            return;

        this.removeAllViews();
        for (int i = 0; i < resources.size(); i++) {
            if (i >= 3)
                return;
            OrderDetailsInfo.Maker3dOrdersBean resourcesEntity = resources.get(i);

            StringBuffer sb = new StringBuffer();
            String format = resourcesEntity.getFormat();
            if (TextUtils.isEmpty(format)) format = "assetbundle";
            sb.append(getContext().getString(R.string.dl_resource_format));
            sb.append("：");
            sb.append(format);
            sb.append("\t\t");

            if (resourcesEntity.getType() == 2) {
                sb.append(getContext().getString(R.string.dl_resource_face_number));
                sb.append("：");
                sb.append(resourcesEntity.getFacesNumber());
                sb.append("\t\t");

                sb.append(getContext().getString(R.string.dl_resource_point_number));
                sb.append("：");
                sb.append(resourcesEntity.getPointNumber());
                sb.append("\t\t");
            }
            // The fee is shown only through the parts: isLastPart is false here, so an entry with
            // no parts shows no fee row at all.
            initView(this, resourcesEntity.getType(), resourcesEntity.getParts(), resourcesEntity.getCover(), resourcesEntity.getTitle(), sb.toString(), resourcesEntity.getPrice(), resourcesEntity.getServiceFee(), false);
        }

    }

    /**
     * Inflates one row into group. Parts are built by calling this again with null parts, so
     * nesting is one level deep. isLastPart adds a service fee row right after this row.
     */
    private void initView(ViewGroup group, int type, List<OrderDetailsInfo.Maker3dOrdersBean.PartsBean> parts, String cover, String title, String desc, int price, int serviceFee, boolean isLastPart) {
        // Inflated without a parent; the row is attached to group by addView below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.order_item_item_view, null);
        ImageView itemImg = view.findViewById(R.id.itemImg);
        TextView goodsTitleTv = view.findViewById(R.id.goodsTitleTv);
        TextView goodsDescTv = view.findViewById(R.id.goodsDescTv);
        TextView dsqMoneyTv = view.findViewById(R.id.dsqMoneyTv);

        // The cover is shown with a rounded displayer and pic_placeholder_2 as its placeholder.
        ImageLoaderUtils.displayImage(cover, itemImg, ImageLoaderUtils.getRoundedBitmapDisplayer(R.drawable.pic_placeholder_2, 30));
        goodsTitleTv.setText(title);
        goodsDescTv.setText(desc);
        // Price is in cents: 500 becomes 5.0 before MoneyUtils formats it.
        dsqMoneyTv.setText(MoneyUtils.getMoney(price / 100d));
        Drawable drawable;
        // Types 1 and 5 share the video icon, 2 uses the model icon and 3 the effects icon; any
        // other type falls back to the template icon.
        if (type == 1)
            drawable = getResources().getDrawable(R.drawable.icon_store_video);
        else if (type == 2)
            drawable = getResources().getDrawable(R.drawable.icon_store_model);
        else if (type == 3)
            drawable = getResources().getDrawable(R.drawable.icon_store_effects);
        else if (type == 5)
            drawable = getResources().getDrawable(R.drawable.icon_store_video);
        else
            drawable = getResources().getDrawable(R.drawable.icon_store_template);
        // setCompoundDrawables draws only within the bounds set on the drawable, unlike its
        // WithIntrinsicBounds variant. These bounds give a 45-pixel-wide icon from top 2 to bottom
        // 45, left of the title.
        drawable.setBounds(0, 2, 45, 45);
        goodsTitleTv.setCompoundDrawables(drawable, null, null, null);
        group.addView(view);

        // For a part row, group is the parent's child layout, so the fee row lands there directly
        // after the last part and is hidden or shown with it.
        if (isLastPart) {
            View serviceFeeView = LayoutInflater.from(getContext()).inflate(R.layout.service_free_layout, null);
            TextView serviceMoneyTv = serviceFeeView.findViewById(R.id.serviceMoneyTv);
            serviceMoneyTv.setText(MoneyUtils.getMoney(serviceFee / 100d));
            group.addView(serviceFeeView);
        }

        // The toggle appears only for entries with at least one part. Part rows are built with
        // null parts, so nesting stops after one level.
        boolean isVisible = parts != null && parts.size() != 0;
        LinearLayout visibleView = view.findViewById(R.id.visibleView);
        visibleView.setVisibility(isVisible ? VISIBLE : GONE);
        if (isVisible) {
            LinearLayout childLayout = view.findViewById(R.id.childLayout);
            ImageView visibleImage = view.findViewById(R.id.visibleImage);
            TextView visibleText = view.findViewById(R.id.visibleText);
            // Starts folded: the text reads unfold, and the child stack is hidden once all parts
            // are added.
            visibleText.setText(getContext().getString(R.string.dl_unfold));
            visibleImage.setImageResource(R.drawable.icon_shouqi);
            for (int i = 0; i < parts.size(); i++) {
                OrderDetailsInfo.Maker3dOrdersBean.PartsBean partsBean = parts.get(i);

                StringBuilder sb = new StringBuilder();
                String format = partsBean.getFormat();
                if (TextUtils.isEmpty(format)) format = "assetbundle";
                sb.append(getContext().getString(R.string.dl_resource_format));
                sb.append("：");
                sb.append(format);
                sb.append("\t\t");

                if (partsBean.getType() == 2) {
                    sb.append(getContext().getString(R.string.dl_resource_face_number));
                    sb.append("：");
                    sb.append(partsBean.getFacesNumber());
                    sb.append("\t\t");

                    sb.append(getContext().getString(R.string.dl_resource_point_number));
                    sb.append("：");
                    sb.append(partsBean.getPointNumber());
                    sb.append("\t\t");
                }
                // the service fee row follows the last part only
                boolean isLast = i == parts.size() - 1;
                // Each part row receives the parent's service fee, but only the row with isLast
                // true draws it.
                initView(childLayout, partsBean.getType(), null, partsBean.getCover(), partsBean.getTitle(), sb.toString(), partsBean.getPrice(), serviceFee, isLast);
            }
            childLayout.setVisibility(GONE);
            visibleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The fold state lives only in the toggle text: if it reads dl_unfold, the tap
                    // expands, otherwise it collapses. This relies on dl_unfold and dl_fold
                    // resolving to different strings.
                    if (visibleText.getText().toString().equals(getContext().getString(R.string.dl_unfold))) {
                        visibleText.setText(getContext().getString(R.string.dl_fold));
                        visibleImage.setImageResource(R.drawable.icon_zhankai);
                        childLayout.setVisibility(VISIBLE);
                    } else {
                        visibleText.setText(getContext().getString(R.string.dl_unfold));
                        visibleImage.setImageResource(R.drawable.icon_shouqi);
                        childLayout.setVisibility(GONE);
                    }
                }
            });
        }
    }

}
