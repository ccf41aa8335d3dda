/*
 * Shows a grid that holds either Material items or MaterialPmList packs. Materials are drawn as
 * rounded thumbnails that can be selected together, and packs as a pack icon that can only be
 * selected alone. Selected rows are kept as list positions in mSelectors: taps change them,
 * convert redraws the marks from them, and the getters turn them back into items or ids.
 * mCurrentType tells the getters which item type the list holds, and setType clears the positions
 * when it changes.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.Material;
import com.belnetia.dseelabsuperapp.model.info.MaterialPmList;
import com.belnetia.dseelabsuperapp.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class MaterialAdapter extends BasicBaseAdapter {
    /**
     * Positions of selected rows in the order they were added, each at most once.
     */
    private List<Integer> mSelectors = new ArrayList<>();
    private int mCurrentType = 0;
    private List<Material> mRemoveList = new ArrayList<>();
    private RelativeLayout.LayoutParams itemParams;
    private RelativeLayout.LayoutParams itemPmParams;

    public MaterialAdapter(Context context, List infos, int layoutId) {
        super(context, infos, layoutId);
        // Thumbnails are square at half the screen width less dp_25, and pack icons take half of
        // that side.
        int width = (int) (((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 - context.getResources().getDimension(R.dimen.dp_25));
        itemParams = new RelativeLayout.LayoutParams(width, width);
        itemParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        itemPmParams = new RelativeLayout.LayoutParams(width / 2, width / 2);
        itemPmParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    @Override
    public void convert(ViewHolder holder, Object item, final int position) {
        final ImageView selector = holder.findViewById(R.id.selectorView);
        final ImageView imgView = holder.findViewById(R.id.materialImg);
        final ImageView imgView2 = holder.findViewById(R.id.materialImg2);
        TextView textView = holder.findViewById(R.id.materialName);
        // A recycled view may still carry a selected mark or a pack icon, so both are reset before
        // the item is drawn.
        selector.setImageResource(R.drawable.btn_selector);
        imgView2.setImageResource(0);

        if (item instanceof Material) {
            imgView.setLayoutParams(itemParams);
            // A recycled view that showed a pack has its thumbnail hidden.
            imgView.setVisibility(View.VISIBLE);
            imgView2.setVisibility(View.GONE);
            Material data = (Material) item;
            ImageLoaderUtils.displayImage(data.getImageUrl(), imgView, ImageLoaderUtils.getRoundedBitmapDisplayer(R.drawable.pic_placeholder_2, 30));
            textView.setText(data.getName());
            // A material selected before its view was recycled keeps its mark.
            if (mSelectors.contains(position)) {
                selector.setImageResource(R.drawable.btn_selected);
            }
        } else if (item instanceof MaterialPmList) {
            imgView2.setLayoutParams(itemPmParams);
            imgView2.setVisibility(View.VISIBLE);
            imgView2.setImageResource(R.drawable.icon_pack1);
            imgView.setVisibility(View.GONE);
            textView.setText(((MaterialPmList) item).getName());
            // Pack items restore their selected mark on rebind too.
            for (int index : mSelectors) {
                if (index == position) {
                    selector.setImageResource(R.drawable.btn_selected);
                }
            }
        }

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the new selection count, not the item.
                int count = selectItem(position, selector);
                if (mListener != null)
                    mListener.onListeneer(v, count, position);

            }
        });
        imgView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pack tap replaces every selection with this one and reports a count of 1.
                mSelectors.clear();
                mSelectors.add(position);
                notifyDataSetChanged();
                if (mListener != null)
                    mListener.onListeneer(v, 1, position);
            }
        });


    }

    /**
     * Toggles the row and returns the new count: with [2, 5] selected, tapping 5 leaves [2] and
     * returns 1, while tapping 7 gives [2, 7] and returns 2.
     */
    private int selectItem(int position, ImageView selector) {
        if (mSelectors.contains(position)) {
            selector.setImageResource(R.drawable.btn_selector);
            for (int i = 0; i < mSelectors.size(); i++) {

                if (mSelectors.get(i) == position) {
                    // remove(int) drops by index here, and the unboxed comparison finds the single
                    // entry for this position.
                    mSelectors.remove(i);
                }
            }
        } else {
            selector.setImageResource(R.drawable.btn_selected);
            mSelectors.add(position);
        }
        return mSelectors.size();
    }


    /**
     * Stored positions belong to the old list, so they are cleared along with the type change.
     */
    public void setType(int type) {
        mCurrentType = type;
        mSelectors.clear();
        notifyDataSetChanged();
    }

    public void emptyAllSelector() {
        mSelectors.clear();
        notifyDataSetChanged();
    }

    public List<Integer> getSelectedIdList() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < mSelectors.size(); i++) {
            int index = mSelectors.get(i);

            // Type 0 reads Material ids and any other type reads MaterialPmList ids; each position
            // must still index mList and its item must match the type, or the cast throws.
            if (mCurrentType == 0) {
                list.add(((Material) mList.get(index)).getId());
            } else {
                list.add(((MaterialPmList) mList.get(index)).getId());
            }
        }
        return list;
    }
    public List<Material> getSelectedMaterialList() {
        List<Material> list = new ArrayList<>();
        for (int i = 0; i < mSelectors.size(); i++) {
            int index = mSelectors.get(i);
            // Only type 0 yields materials; for any other type the list comes back empty.
            if (mCurrentType == 0) {
                list.add((Material) mList.get(index));
            }
         }
        return list;
    }
}
