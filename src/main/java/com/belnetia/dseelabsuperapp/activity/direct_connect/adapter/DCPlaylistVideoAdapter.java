/*
 * Lists SourceList entries, cast when bound, each with a 1-based number, a name, a play count and
 * one of three images chosen by position. mCurrentSelector marks the row whose name is drawn blue,
 * and only a tap on the number moves it. Taps on the number, name or image report PLAY_VIDEO. A
 * tap on the count reports CHANGE_TIMES so the caller can pass the new value to setPlayTimes,
 * which updates that entry and rebinds the list.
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

public class DCPlaylistVideoAdapter<T> extends RecyclerView.Adapter<DCPlaylistVideoAdapter.ViewHolder> {

    private List<T> infoList;
    private Context context;
    public static final int PLAY_VIDEO = 1;
    public static final int CHANGE_TIMES = 2;
    private OnItemClickListener mListener;
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private int mCurrentSelector;

    public DCPlaylistVideoAdapter(Context context, List<T> infos) {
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
    public void onBindViewHolder(@NonNull DCPlaylistVideoAdapter.ViewHolder viewHolder, final int position) {
        SourceList info = (SourceList) infoList.get(position);
        viewHolder.itemIndex.setText((position + 1) + "");
        viewHolder.sourceName.setText(info.name);
        // Shown as "x" plus the count, so 3 becomes "x3".
        viewHolder.sourcePlayNum.setText("x" + info.getTimes());
        // The tag carries the count, so a CHANGE_TIMES handler, which receives this view, can read
        // the current value without the list.
        viewHolder.sourcePlayNum.setTag(info.getTimes());
        viewHolder.sourcePlayNum.setBackgroundResource(R.drawable.circle_blue_unpre_bg);
        if (mCurrentSelector == position) {
            viewHolder.sourceName.setTextColor(context.getResources().getColor(R.color.blue));
        } else {
            viewHolder.sourceName.setTextColor(context.getResources().getColor(R.color.black));
        }
        viewHolder.sourcePlayNum.setTag(info.getTimes());
        // Cycles three placeholder images: positions 0 and 3 get def_device, 1 and 4 get
        // def_device_2, 2 and 5 get def_ldevice; position is never negative, so one branch always
        // runs.
        int type = position % 3;
        if (type == 0) {
            viewHolder.itemImg.setImageResource(R.drawable.def_device);
        } else if (type == 1) {
            viewHolder.itemImg.setImageResource(R.drawable.def_device_2);
        } else if (type == 2) {
            viewHolder.itemImg.setImageResource(R.drawable.def_ldevice);
        }
        viewHolder.itemIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is updated before the listener runs, so the highlight moves even when
                // no listener is set.
                setSelector(position);
                if (mListener != null) {
                    mListener.onListeneer(v, PLAY_VIDEO, position);
                }
            }
        });
        // Name and image taps report PLAY_VIDEO but leave the highlight where it was.
        viewHolder.sourceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onListeneer(v, PLAY_VIDEO, position);
                }
            }
        });
        viewHolder.itemImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onListeneer(v, PLAY_VIDEO, position);
                }
            }
        });
        viewHolder.sourcePlayNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onListeneer(v, CHANGE_TIMES, position);
                }
            }
        });
    }

    private void setSelector(int position) {
        mCurrentSelector = position;
        notifyDataSetChanged();
    }

    /**
     * Only the entry at position is changed, in place on its SourceList object; an out-of-range
     * position changes nothing. The returned list is infoList itself under an unchecked cast, not
     * a copy.
     */
    public List<SourceList> setPlayTimes(int position, int times) {
        for (int i = 0; i < infoList.size(); i++) {
            SourceList info = (SourceList) infoList.get(i);
            if (i == position) {
                info.setTimes(times);
            }
        }
        notifyDataSetChanged();
        return (List<SourceList>) infoList;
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView selectorView;
        private TextView itemIndex;
        private ImageView itemImg;
        private TextView sourceName;
        private TextView sourcePlayNum;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            selectorView = itemView.findViewById(R.id.selectorView);
            // This adapter has no multi-select, so the selector image in the row layout is hidden
            // once per holder.
            selectorView.setVisibility(View.GONE);
            itemIndex = itemView.findViewById(R.id.itemIndex);
            itemImg = itemView.findViewById(R.id.itemImg);
            sourceName = itemView.findViewById(R.id.sourceName);
            sourcePlayNum = itemView.findViewById(R.id.sourcePlayNum);
        }
    }

    public interface OnItemClickListener {
        <T> void onListeneer(View view, int type, int position);
    }
}
