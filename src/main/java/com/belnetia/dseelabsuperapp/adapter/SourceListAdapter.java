/*
 * Binds SourceList items into rows with a number, name, play-count label, cycling icon and a tick
 * image. Beside the inherited list it keeps two pieces of state: the ticked positions and the
 * currently playing position. Taps go back through the inherited listener with one of the three
 * action codes, and tick taps toggle the selection first. Bulk helpers turn the ticked positions
 * into ids, remove rows, or split the list into removed and remaining items. The positions index
 * the inherited list, so they stay meaningful only while that list is unchanged.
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

public class SourceListAdapter extends BasicBaseAdapter {

    //选择视频
    public static final int SELECTOR_VIDEO = 0;
    //播放视频
    public static final int PLAY_VIDEO = 1;
    //修改播放次数
    public static final int CHANGE_TIMES = 2;

    /**
     * Ticked positions in tap order. setSelector toggles, so a position appears at most once,
     * which selectorAll relies on when it compares sizes.
     */
    private List<Integer> mSelectors = new ArrayList<>();

    /**
     * Row drawn in blue as currently playing. The start value -1 matches no row, so nothing is
     * highlighted until setPlayItemPosition is called.
     */
    private int mCurrentPosition = -1;

    public SourceListAdapter(Context ctx, List list, int layoutId) {
        super(ctx, list, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, Object item, final int position) {
        final SourceList info = (SourceList) item;
        ImageView selectorView = viewHolder.findViewById(R.id.selectorView);
        TextView itemIndex = viewHolder.findViewById(R.id.itemIndex);
        ImageView itemImg = viewHolder.findViewById(R.id.itemImg);
        TextView sourceName = viewHolder.findViewById(R.id.sourceName);
        TextView sourcePlayNum = viewHolder.findViewById(R.id.sourcePlayNum);

        itemIndex.setText(String.valueOf(position + 1));
        sourceName.setText(info.name);

        //设置视频播放次数
        if (info.times == -1) {
            // A times of -1 shows the dl_pass_play text and 0 shows the dl_loop_play text. Any
            // other value is shown as a count, so times 3 reads "x3".
            sourcePlayNum.setText(mContext.getString(R.string.dl_pass_play));
        } else if (info.times == 0) {
            sourcePlayNum.setText(mContext.getString(R.string.dl_loop_play));
        } else {
            sourcePlayNum.setText("x" + String.valueOf(info.times));
        }

        //设置当前播放对象
        if (mCurrentPosition == position) {
            // Both colours are set on every bind because row views are reused; otherwise a row
            // that was once playing would stay blue.
            sourceName.setTextColor(mContext.getResources().getColor(R.color.blue));
        } else {
            sourceName.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // The current times is stored as a tag so a CHANGE_TIMES listener, which receives this
        // view, can read it from the view.
        sourcePlayNum.setTag(info.getTimes());
        // Reset to the unticked image first since the view may come from a ticked row; the loop
        // switches it only if this position is in mSelectors.
        selectorView.setImageResource(R.drawable.btn_selector);
        for (Integer i : mSelectors) {
            if (i == position) {
                selectorView.setImageResource(R.drawable.btn_selected);
            }
        }
        //素材图标
        int index = position % 3;
        // The icon cycles by position, so rows 0, 3 and 6 share one image and row 4 gets
        // def_device_2.
        if (index == 0) {
            itemImg.setImageResource(R.drawable.def_device);
        } else if (index == 1) {
            itemImg.setImageResource(R.drawable.def_device_2);
        } else if (index == 2) {
            itemImg.setImageResource(R.drawable.def_ldevice);
        }

        // The selector and the index number both toggle selection, then report SELECTOR_VIDEO with
        // a null view and the position captured at bind time.
        selectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(position);
                if (mListener != null) {
                    mListener.onListeneer(null, SELECTOR_VIDEO, position);
                }
            }
        });

        itemIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelector(position);
                if (mListener != null) {
                    mListener.onListeneer(null, SELECTOR_VIDEO, position);
                }
            }
        });

        // The name and the icon report PLAY_VIDEO. This adapter does not move mCurrentPosition
        // itself, so the caller must call setPlayItemPosition.
        sourceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onListeneer(v, PLAY_VIDEO, position);
                }
            }
        });

        itemImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onListeneer(v, PLAY_VIDEO, position);
                }
            }
        });

        sourcePlayNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onListeneer(v, CHANGE_TIMES, position);
                }
            }
        });
    }

    /**
     * 全选
     */
    public int selectorAll() {
        // Acts as a toggle. With 5 rows and 2 ticked it ticks positions 0 to 4 and returns 5; a
        // second call clears them and returns 0.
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

    /**
     * 选择源列表
     *
     * @param position 对象位置
     */
    private void setSelector(int position) {
        // A position already present is removed by its index in mSelectors and the method returns;
        // otherwise it is appended.
        for (int i = 0; i < mSelectors.size(); i++) {
            if (mSelectors.get(i) == position) {
                mSelectors.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
        mSelectors.add(position);

        notifyDataSetChanged();
    }

    /**
     * 设置当前播放对象
     */
    public void setPlayItemPosition(int position) {
        this.mCurrentPosition = position;
        notifyDataSetChanged();
    }

    /**
     * 清除所有选择
     */
    public void emptyAllSelector() {
        mSelectors.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取选择ID列表
     */
    public List<String> getSelectedIdList() {
        // Ids come out in tap order, not list order: ticking rows 3 then 1 yields row 3's id
        // first.
        List<String> idList = new ArrayList<>();
        for (int i = 0; i < mSelectors.size(); i++) {
            int position = mSelectors.get(i);
            SourceList sourceInfo = (SourceList) mList.get(position);
            idList.add(sourceInfo.id);
        }
        return idList;
    }

    /**
     * 设置播放次数
     */
    public void setPositionPlayNum(int position, int times) {
        // Only the item at position gets the new times; a position outside the list changes
        // nothing but still redraws.
        for (int i = 0; i < mList.size(); i++) {
            if (i == position) {
                SourceList sourceList = (SourceList) mList.get(i);
                sourceList.times = times;
                notifyDataSetChanged();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 删除对象
     */
    public void removeItem() {
        // Selected items are collected as objects before removal because removing by position
        // shifts later rows. With rows 1 and 3 ticked, deleting row 1 first would move the old row
        // 3 to index 2.
        List<SourceList> tempList = new ArrayList<>();
        for (int i = 0; i < mSelectors.size(); i++) {
            int position = mSelectors.get(i);

            SourceList info = (SourceList) mList.get(position);
            tempList.add(info);
        }
        for (SourceList temp : tempList) {
            if (mList.contains(temp)) {
                mList.remove(temp);
            }
        }
        // Positions are cleared since they no longer point at the same rows once the list has
        // shrunk.
        mSelectors.clear();

        notifyDataSetChanged();
    }

    /**
     * 获取移除列表
     */
    public List<SourceList> getRemoveList() {
        // Follows tap order, but the inner scan adds nothing for a position past the end of the
        // list.
        List<SourceList> removeList = new ArrayList<>();
        for (int i = 0; i < mSelectors.size(); i++) {
            int position = mSelectors.get(i);
            for (int j = 0; j < mList.size(); j++) {
                if (j == position) {
                    removeList.add((SourceList) mList.get(j));
                }
            }
        }
        return removeList;
    }

    /**
     * 获取更新列表对象
     */
    public List<SourceList> getRestList() {
        List<SourceList> restList = new ArrayList<>();
        // Keeps list order. When every ticked position is in range, this list and getRemoveList
        // together hold each item once.
        for (int i = 0; i < mList.size(); i++) {
            if (!mSelectors.contains(i)) {
                restList.add((SourceList) mList.get(i));
            }
        }
        return restList;
    }

}
