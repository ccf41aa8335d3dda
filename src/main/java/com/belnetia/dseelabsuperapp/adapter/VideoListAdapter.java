/*
 * Shows materials as numbered rows with name and size, and forwards taps on a row's delete icon to
 * mListener with the tapped view, the row's SourceList and its position.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.SourceList;

import java.util.List;

/**
 * 播放列表素材展示
 */
public class VideoListAdapter extends BasicBaseAdapter {


	public VideoListAdapter(Context context, List list, int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void convert(final ViewHolder holder, Object obj, final int position) {
		final SourceList info = (SourceList) obj;
		TextView itemIndex = holder.findViewById(R.id.itemIndex);
		TextView sourceName = holder.findViewById(R.id.sourceName);
		TextView sourceSize = holder.findViewById(R.id.sourceSize);
		ImageView deleteImg = holder.findViewById(R.id.deleteImg);
		// The shown number is one-based, so position 0 reads 1.
		itemIndex.setText(String.valueOf(position + 1));

		sourceSize.setText(info.getContentLength());
		sourceName.setText(info.getName());

		deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no listener set, taps on the delete icon do nothing.
				if (mListener != null)
					mListener.onListeneer(view, info, position);
			}
		});

	}

}
