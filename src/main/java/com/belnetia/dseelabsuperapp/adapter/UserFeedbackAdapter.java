/*
 * Binds each feedback image cell from a list of URI strings, where position 0 can serve as an
 * add-picture tile instead of a photo. convert picks the tile or photo look for each row, and two
 * click handlers report back through mListener: code 1 when the add tile is tapped, code 2 when a
 * cell's cancel icon is tapped, both with the row position.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.belnetia.dseelabsuperapp.R;

import java.util.List;

/**
 * 意见反馈
 */
public class UserFeedbackAdapter extends BasicBaseAdapter {

	public UserFeedbackAdapter(Context context, List list, int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void convert(final ViewHolder holder, Object obj, final int position) {
		Uri uri = Uri.parse((String) obj);
		ImageView imgAddIcon = holder.findViewById(R.id.imgAddIcon);
		final ImageView imgContent = holder.findViewById(R.id.imgContent);
		final ImageView imgCancel = holder.findViewById(R.id.imgCancel);
		imgCancel.setVisibility(View.VISIBLE);
		// With five or more entries, position 0 is the add tile only while the list still holds
		// "0"; below five it is always the add tile. Every branch sets the image, icon and
		// background, so nothing from an earlier bind of this holder stays.
		if (mList.size() >= 5) {
			if (mList.contains("0") && position == 0) {
				imgCancel.setVisibility(View.GONE);
				imgAddIcon.setVisibility(View.VISIBLE);
				imgContent.setImageResource(0);
				imgContent.setBackgroundColor(mContext.getResources().getColor(R.color.button_logout_bg));
			} else {
				imgContent.setImageURI(uri);
				imgAddIcon.setVisibility(View.GONE);
				imgContent.setBackgroundColor(0);
			}
		} else {
			if (position == 0) {
				imgCancel.setVisibility(View.GONE);
				imgAddIcon.setVisibility(View.VISIBLE);
				imgContent.setImageResource(0);
				imgContent.setBackgroundColor(mContext.getResources().getColor(R.color.button_logout_bg));
			} else {
				imgContent.setImageURI(uri);
				imgAddIcon.setVisibility(View.GONE);
				imgContent.setBackgroundColor(0);
			}
		}

		imgContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/*添加新图片*/
				if (position == 0 && mListener != null && mList.contains("0")) {
					mListener.onListeneer(imgContent, 1, position);
				}
			}
		});
		imgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.onListeneer(imgContent, 2, position);
				}
			}
		});
	}

}
