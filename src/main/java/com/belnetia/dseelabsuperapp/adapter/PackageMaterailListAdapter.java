/*
 * Lists the materials of a package with an index, name and play count for each, and keeps a
 * multi-selection of row positions in mSelectors. Taps on the selector, index or name toggle that
 * row's selection and then notify the listener with a null view. A tap on the play count passes
 * its view instead, and that view's tag holds the current count. removeItem drops every selected
 * material from the list and records it in mRemoveList, which getRemoveList returns.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.MaterialPackageDetails;

import java.util.ArrayList;
import java.util.List;

public class PackageMaterailListAdapter extends BasicBaseAdapter {
    /**
     * Typed reference to the list given to the constructor; removeItem deletes entries through it.
     */
    private List<MaterialPackageDetails.MaterialsDetails> mInfoList;
    /**
     * Selected row positions in the order they were chosen; setSelector and selectorAll never add
     * the same position twice.
     */
    private List<Integer> mSelectors = new ArrayList<>();
    /**
     * Materials removed so far, each kept once, across all removeItem calls.
     */
    private List<MaterialPackageDetails.MaterialsDetails> mRemoveList = new ArrayList<>();

    public PackageMaterailListAdapter(Context context, List infoList, int layoutId) {
        super(context, infoList, layoutId);
        this.mInfoList = infoList;
    }

    @Override
    public void convert(ViewHolder holder, Object object, int position) {


        MaterialPackageDetails.MaterialsDetails material = (MaterialPackageDetails.MaterialsDetails) object;
        ImageView selectorView = holder.findViewById(R.id.selectorView);
        TextView itemIndex = holder.findViewById(R.id.itemIndex);
        TextView sourceName = holder.findViewById(R.id.sourceName);
        TextView sourcePlayNum = holder.findViewById(R.id.sourcePlayNum);
        // Index is shown from 1: position 0 shows 1.
        itemIndex.setText((position + 1) + "");
        sourceName.setText(material.getName() == null ? "" : material.getName());
        // counts -1: skip, 0: loop, otherwise the number of plays
        if (material.getCounts() == -1) {
            sourcePlayNum.setText(mContext.getString(R.string.dl_pass_play));
        } else if (material.getCounts() == 0) {
            sourcePlayNum.setText(mContext.getString(R.string.dl_loop_play));
        } else {
            sourcePlayNum.setText("x" + String.valueOf(material.getCounts()));
        }
        // The tag carries the raw count so a listener given this view can read it.
        sourcePlayNum.setTag(material.getCounts());

        // Reset to unselected first because holders are reused, then marked selected if the
        // position is in mSelectors.
        selectorView.setImageResource(R.drawable.btn_selector);
        for (Integer selector : mSelectors) {
            if (selector == position) {
                selectorView.setImageResource(R.drawable.btn_selected);
            }
        }

        selectorView.setOnClickListener(new SelectorListener(position, material));

        itemIndex.setOnClickListener(new SelectorListener(position, material));
        sourceName.setOnClickListener(new SelectorListener(position, material));
        // Play count taps pass the view itself, so the listener can tell them apart from selection
        // taps, which pass null.
        sourcePlayNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.<MaterialPackageDetails.MaterialsDetails>onListeneer(v, material, position);
                }
            }
        });
    }

    public int selectorAll() {
        // Toggles between all and none: with 5 rows and 2 selected, it selects all 5 and returns
        // 5; a second call clears the selection and returns 0.
        if (mSelectors.size() == mList.size()) {
            mSelectors.clear();
        } else {
            mSelectors.clear();
            for (int i = 0; i < mList.size(); i++) {
                mSelectors.add(i);
            }
        }
        notifyDataSetChanged();
        return mSelectors.size();
    }

    public int setSelector(int position) {

        boolean flagRemove = false;
        // selectorPosition is an Integer, so remove drops the matching value rather than an index.
        // Breaking right after the removal stops the loop from iterating a list changed under it.
        for (Integer selectorPosition : mSelectors) {
            if (selectorPosition == position) {
                mSelectors.remove(selectorPosition);
                notifyDataSetChanged();
                flagRemove = true;
                break;
            }
        }
        // A position not yet selected is added at the end; the method returns the new selection
        // count.
        if (!flagRemove) {
            mSelectors.add(position);
            notifyDataSetChanged();
        }
        return mSelectors.size();
    }

    public void emptyAllSelector() {
        mSelectors.clear();
        notifyDataSetChanged();
    }

    /**
     * Ids are returned in selection order, read from mList by position, so every selected position
     * must still be valid in mList.
     */
    public List<Integer> getSelectedIdList() {
        List<Integer> idList = new ArrayList<>();
        for (int i = 0; i < mSelectors.size(); i++) {
            int position = mSelectors.get(i);

            idList.add(((MaterialPackageDetails.MaterialsDetails) mList.get(position)).getId());

        }
        return idList;
    }

    /**
     * Sets counts only at the given position; an out-of-range position changes nothing but still
     * causes a redraw.
     */
    public void setPositionPlayNum(int position, int counts) {
        for (int i = 0; i < mList.size(); i++) {
            if (i == position) {
                ((MaterialPackageDetails.MaterialsDetails) mList.get(i)).setCounts(counts);
                notifyDataSetChanged();
            }
        }
        notifyDataSetChanged();
    }

    public void removeItem() {
        List<MaterialPackageDetails.MaterialsDetails> removeList = new ArrayList<>();
        // Materials are collected first and removed by object afterwards, because removing by
        // position would shift the later selected positions. Example: with A, B, C, D and
        // selections 1 and 3, B and D are removed, leaving A, C.
        for (Integer position : mSelectors) {
            removeList.add(mInfoList.get(position));
        }

        for (MaterialPackageDetails.MaterialsDetails entity : removeList) {
            if (!mRemoveList.contains(entity))
                mRemoveList.add(entity);
            if (mInfoList.contains(entity))
                mInfoList.remove(entity);
        }
        // Positions are cleared because they no longer match the shortened list.
        mSelectors.clear();
        notifyDataSetChanged();
    }

    public List<MaterialPackageDetails.MaterialsDetails> getRemoveList() {
        return mRemoveList;
    }

    /**
     * Click handler bound to one row's position and material; it toggles that row's selection,
     * then reports the tap with a null view.
     */
    private class SelectorListener implements View.OnClickListener {
        private int mPosition;
        private MaterialPackageDetails.MaterialsDetails material;

        public SelectorListener(int position, MaterialPackageDetails.MaterialsDetails object) {
            this.mPosition = position;
            this.material = object;
        }

        @Override
        public void onClick(View v) {
            setSelector(mPosition);
            if (mListener != null) {
                mListener.<MaterialPackageDetails.MaterialsDetails>onListeneer(null, material, mPosition);
            }
        }
    }
}
