/*
 * Shows playlist materials as numbered rows with a selection mark, and keeps the chosen row
 * positions in mSelectors. setType, emptyAllSelector, selectorAll and setSelectro change that set
 * and redraw the list. getSelectedInfoList turns the stored positions back into SourceList items.
 * The positions index mList directly, so they only match while the list keeps its order and size.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.SourceList;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放列表素材展示
 */
public class VideoInPlayListAdapter extends BasicBaseAdapter {

	/*选中的位置*/
	private List<Integer> mSelectors = new ArrayList<>();

	/*0为多选，1为单选*/
	private int mCurrentType = 0;

	public VideoInPlayListAdapter(Context context, List list, int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void convert(final ViewHolder holder, Object obj, int position) {
		ImageView selectorView = holder.findViewById(R.id.selectorView);
		TextView itemIndex = holder.findViewById(R.id.itemIndex);

		final ImageView itemImg = holder.findViewById(R.id.itemImg);
		TextView sourceName = holder.findViewById(R.id.sourceName);
		TextView sourcePlayNum = holder.findViewById(R.id.sourcePlayNum);
		selectorView.setImageResource(R.drawable.btn_selector);
		itemImg.setVisibility(View.VISIBLE);
		SourceList source = (SourceList) obj;
		sourceName.setText(source.getName());
		sourcePlayNum.setText(source.getContentLength());
		itemIndex.setText(String.valueOf(position + 1));

		// Every row first gets the unselected image and switches to the selected one if its
		// position is stored. The Integer is unboxed for the == test, so values are compared, not
		// references.
		for (Integer selected : mSelectors) {
			if (selected == position)
				selectorView.setImageResource(R.drawable.btn_selected);
		}

		// The thumbnail cycles through three default images by position: rows 0, 3 and 6 use the
		// first, rows 1, 4 and 7 the second, and rows 2, 5 and 8 the third.
		switch (position % 3) {
			case 0:
				itemImg.setImageResource(R.drawable.def_device);
				break;
			case 1:
				itemImg.setImageResource(R.drawable.def_device_2);
				break;
			case 2:
				itemImg.setImageResource(R.drawable.def_ldevice);
				break;
		}

	}


	/**
	 * Switching mode clears the selection, so a multi-choice set never carries into single-choice
	 * mode.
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

	public int selectorAll() {
		mSelectors.clear();
		for (int i = 0; i < mList.size(); i++) {
			mSelectors.add(i);
		}
		notifyDataSetChanged();
		return mSelectors.size();
	}

	/*设置选中效果,返回当前被选中的个数*/
	public int setSelectro(int position) {
		// A second tap on a selected row removes it. The method returns right after the removal,
		// so the loop does not go on over the changed list. remove(selected) takes an Integer, so it
		// removes by value, not by index.
		if (mCurrentType != 1) { //多选
			for (Integer selected : mSelectors) {
				if (selected == position) {
					mSelectors.remove(selected);
					notifyDataSetChanged();
					return mSelectors.size();
				}
			}
		} else
			mSelectors.clear();
		// In single-choice mode the set was just cleared, so this leaves exactly one position and
		// the method returns 1.
		mSelectors.add(position);
		notifyDataSetChanged();
		return mSelectors.size();
	}

	public List<SourceList> getSelectedInfoList() {
		List<SourceList> infoList = new ArrayList<>();
		for (int i = 0; i < mSelectors.size(); i++) {
			int index = mSelectors.get(i);
			SourceList preSource = (SourceList) mList.get(index);
			// Sets times to 1 on the SourceList objects held in mList itself, so those rows change
			// too.
			preSource.times = 1;
			infoList.add(preSource);
		}
		return infoList;
	}

}
