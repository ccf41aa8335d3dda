/*
 * Binds UploadInfo items as numbered rows, each showing a name and an upload status label chosen
 * by the result code.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.UploadInfo;

import java.util.List;

public class UploadListAdapter extends BasicBaseAdapter {

    public UploadListAdapter(Context ctx, List list, int layoutId) {
        super(ctx, list, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, Object item, final int position) {
        UploadInfo info = (UploadInfo) item;
        TextView sourceIndex = viewHolder.findViewById(R.id.itemIndex);
        TextView sourceName = viewHolder.findViewById(R.id.sourceName);
        TextView sourcePlayNum = viewHolder.findViewById(R.id.sourcePlayNum);

        // Numbering is one-based, so the item at position 0 shows 1.
        sourceIndex.setText(String.valueOf(position + 1));
        sourceName.setText(info.name);


        // A result of 0 reads as uploaded and 1 as uploading. Every other value, such as 2 or -1,
        // shows as failed.
        if (info.result == 0) {
            sourcePlayNum.setText(mContext.getString(R.string.dl_uploaded));
        } else if (info.result == 1) {
            sourcePlayNum.setText(mContext.getString(R.string.dl_uploading));
        } else {
            sourcePlayNum.setText(mContext.getString(R.string.dl_upload_failed));
        }
    }


}
