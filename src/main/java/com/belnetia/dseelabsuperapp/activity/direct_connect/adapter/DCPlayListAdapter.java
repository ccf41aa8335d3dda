/*
 * Lists playlist names with 1-based numbers, hiding the ".txt" extension and highlighting the row
 * whose name was passed to setSelector. Items are cast to String when bound, so T must hold String
 * values. Tapping the number or the name reports INTO_DETAILS to the listener. Tapping the play
 * button reports PLAY_VIDEO unless that row is already the current one.
 */
package com.belnetia.dseelabsuperapp.activity.direct_connect.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

import java.util.ArrayList;
import java.util.List;

public class DCPlayListAdapter<T> extends RecyclerView.Adapter<DCPlayListAdapter.ViewHolder> {

    private List<T> infoList;
    private Context context;
    public static final int PLAY_VIDEO = 1;
    public static final int INTO_DETAILS = 2;
    private OnItemClickListener mListener;
    /**
     * Current playlist name with ".txt" removed; it is null until setSelector runs, so no row is
     * highlighted at first.
     */
    private String mCurrectName;

    public DCPlayListAdapter(Context context, List<T> infos) {
        // A null list becomes an empty one here; setDataInfo has no such guard, so it needs a
        // non-null list.
        this.infoList = infos == null ? new ArrayList<T>() : infos;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = View.inflate(context, R.layout.dc_all_play_list_item_view, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DCPlayListAdapter.ViewHolder viewHolder, final int position) {
        String name = (String) infoList.get(position);
        viewHolder.itemPosition.setText((position + 1) + "");
        // replace removes every ".txt" in the name, not just a trailing one: "mix.txt" shows as
        // "mix".
        if (name.contains(".txt")) {
            name = name.replace(".txt", "");
        }
        viewHolder.playListName.setText(name);
        if (name.equals(mCurrectName)) {
            viewHolder.playItemLayout.setBackgroundResource(R.color.blue_1);
            viewHolder.playListName.setTextColor(context.getResources().getColor(R.color.blue));
            viewHolder.playBtn.setImageResource(R.drawable.btn_list_disable);
        } else {
            // Resource 0 clears the background so a recycled row does not keep a previous
            // highlight.
            viewHolder.playItemLayout.setBackgroundResource(0);
            viewHolder.playListName.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.playBtn.setImageResource(R.drawable.dc_btn_list_suspend);
        }

        // Listeners capture the bound position; notifyDataSetChanged in setSelector and
        // setDataInfo rebinds the rows so the captured positions are refreshed.
        viewHolder.itemPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onListeneer(v, INTO_DETAILS, position);
                }
            }
        });

        viewHolder.playListName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onListeneer(v, INTO_DETAILS, position);
                }
            }
        });

        viewHolder.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Compares the raw entry with the stored name plus ".txt": with current "mix",
                    // the entry "mix.txt" is skipped, while an entry stored as plain "mix" still
                    // reports PLAY_VIDEO.
                    if (infoList.get(position).equals(mCurrectName + ".txt")) {
                        return;
                    }
                    mListener.onListeneer(v, PLAY_VIDEO, position);
                }
            }
        });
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
     * name must be non-null; "mix.txt" and "mix" both store "mix", and every row is rebound so the
     * highlight moves.
     */
    public void setSelector(String name) {
        if (name.contains(".txt")) {
            name = name.replace(".txt", "");
        }
        mCurrectName = name;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView playBtn;
        private TextView itemPosition;
        private TextView playListName;
        private LinearLayout playItemLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            playItemLayout = itemView.findViewById(R.id.playItemLayout);
            playListName = itemView.findViewById(R.id.playListName);
            itemPosition = itemView.findViewById(R.id.itemPosition);
            playBtn = itemView.findViewById(R.id.playBtn);
        }
    }

    public interface OnItemClickListener {
        <T> void onListeneer(View view, int type, int position);
    }
}
