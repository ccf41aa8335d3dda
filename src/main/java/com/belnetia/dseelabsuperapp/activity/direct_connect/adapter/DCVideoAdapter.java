/*
 * Shows SourceList entries as a multi-select list in which a tap on any part of a row toggles that
 * row. mSelectedList holds the selected positions in tap order. setSelector adds or removes a
 * position and rebinds every row, then the listener gets the new selection count in place of a
 * type. getSelectInfoList maps those positions back to entries, and setType(1) hides the check
 * image. The count view shows each entry's content length rather than a play count.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.SourceList;

import java.util.ArrayList;
import java.util.List;

public class DCVideoAdapter<T> extends RecyclerView.Adapter<DCVideoAdapter.ViewHolder> {

    private List<T> infoList;
    private Context context;
    private OnItemClickListener mListener;
    /**
     * Stores positions, not entries, and setDataInfo does not clear it, so positions refer to
     * whatever list is current.
     */
    private List<Integer> mSelectedList = new ArrayList<>();
    /**
     * 1 hides the check image; any other value, including the default 0, shows it as selected or
     * unselected.
     */
    private int mCurrentType;

    public DCVideoAdapter(Context context, List<T> infos) {
        this.infoList = infos == null ? new ArrayList<T>() : infos;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = View.inflate(context, R.layout.dc_playlist_video_item_view, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DCVideoAdapter.ViewHolder viewHolder, final int position) {
        SourceList info = (SourceList) infoList.get(position);
        viewHolder.itemIndex.setText((position + 1) + "");
        viewHolder.sourceName.setText(info.name);
        if (mCurrentType == 1) {
            viewHolder.selectorView.setVisibility(View.GONE);
        } else {
            if (mSelectedList.contains(position)) {
                viewHolder.selectorView.setImageResource(R.drawable.btn_selected);
            } else {
                viewHolder.selectorView.setImageResource(R.drawable.btn_selector);
            }
        }

        viewHolder.sourcePlayNum.setText(info.getContentLength());
        viewHolder.sourcePlayNum.setTag(info.getTimes());
        viewHolder.sourcePlayNum.setTextColor(context.getResources().getColor(R.color.word_gray));
        // Same three-image cycle by position % 3 as the playlist adapter: 0, 1 and 2 map to
        // def_device, def_device_2 and def_ldevice.
        int type = position % 3;
        if (type == 0) {
            viewHolder.itemImg.setImageResource(R.drawable.def_device);
        } else if (type == 1) {
            viewHolder.itemImg.setImageResource(R.drawable.def_device_2);
        } else if (type == 2) {
            viewHolder.itemImg.setImageResource(R.drawable.def_ldevice);
        }
        viewHolder.selectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(position);
                if (mListener != null) {
                    // The count is taken after the toggle: tapping row 2 reports 1, then row 5
                    // reports 2, then row 2 again reports 1.
                    mListener.onListeneer(v, mSelectedList.size(), position);
                }
            }
        });
        viewHolder.itemIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(position);
                if (mListener != null) {
                    mListener.onListeneer(v, mSelectedList.size(), position);
                }
            }
        });
        viewHolder.sourceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(position);
                if (mListener != null) {
                    mListener.onListeneer(v, mSelectedList.size(), position);
                }
            }
        });
        viewHolder.itemImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(position);
                if (mListener != null) {
                    mListener.onListeneer(v, mSelectedList.size(), position);
                }
            }
        });
        // Unlike the count view in the playlist adapter, this view toggles selection as well.
        viewHolder.sourcePlayNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(position);
                if (mListener != null) {
                    mListener.onListeneer(v, mSelectedList.size(), position);
                }
            }
        });
    }

    private void setSelector(int position) {
        for (int i= 0; i<mSelectedList.size(); i++){
            // Unboxing the Integer makes this a value comparison, and remove(i) removes by index,
            // which is why the loop keeps i rather than passing position.
            if (mSelectedList.get(i) == position) {
                mSelectedList.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
        // Reached only when position was not already selected, so each position appears at most
        // once.
        mSelectedList.add(position);
        notifyDataSetChanged();
    }

    /**
     * Entries come out in tap order, not list order: selecting 5 then 2 gives entry 5 then entry
     * 2. A stored position beyond the current list throws IndexOutOfBoundsException.
     */
    public List<SourceList> getSelectInfoList() {
        List<SourceList> list = new ArrayList<>();
        for (int i = 0; i < mSelectedList.size(); i++) {
            int position = mSelectedList.get(i);
            SourceList info = (SourceList) infoList.get(position);
            list.add(info);
        }
        return list;
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public void setDataInfo(List<T> list) {
        this.infoList = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Takes effect at the next bind, since it does not call notifyDataSetChanged itself.
     */
    public void setType(int type) {
        this.mCurrentType = type;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView selectorView;
        private TextView itemIndex;
        private ImageView itemImg;
        private TextView sourceName;
        private TextView sourcePlayNum;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            selectorView = itemView.findViewById(R.id.selectorView);
            itemIndex = itemView.findViewById(R.id.itemIndex);
            itemImg = itemView.findViewById(R.id.itemImg);
            sourceName = itemView.findViewById(R.id.sourceName);
            sourcePlayNum = itemView.findViewById(R.id.sourcePlayNum);
        }
    }

    public interface OnItemClickListener {
        <T> void onListeneer(View view, int count, int position);
    }
}
