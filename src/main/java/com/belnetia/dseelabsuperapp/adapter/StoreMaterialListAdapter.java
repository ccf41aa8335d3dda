/*
 * Shows store materials in a RecyclerView as square cards with a cover, title, price and an
 * optional tick image. The constructor computes the square size once from the screen width, and
 * every ViewHolder applies it to its item layout. Selection is toggled by the tick image or
 * setSelector, filled or cleared by selectedAll and cancelSelect, and read back as ids by
 * getAllSelectedId. A tap on the cover reports IN_DETAILS instead. Each item is cast to
 * StoreMaterialInfo when bound, whatever T is declared as.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.StoreMaterialInfo;
import com.belnetia.dseelabsuperapp.utils.ImageLoaderUtils;
import com.belnetia.dseelabsuperapp.utils.MoneyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：素材列表
 */
public class StoreMaterialListAdapter<T> extends RecyclerView.Adapter<StoreMaterialListAdapter.ViewHolder> {

    //选择状态
    public final static int SELECTOR_TYPE = 0;
    /**
     * Click type sent when the cover image is tapped, as opposed to SELECTOR_TYPE for the tick
     * image.
     */
    public final static int IN_DETAILS = 1;

    private List<T> infoList;
    private Context context;

    private LinearLayout.LayoutParams itemParams;

    /**
     * Side length in pixels of each square card.
     */
    private int mItemWith;
    private boolean mSelectedEnable;
    private OnItemClickListener mListener;
    /**
     * Ticked positions in the current infoList; setDataInfo drops them when the list is replaced
     * or shortened.
     */
    private ArrayList<Integer> mSelectList = new ArrayList<>();
    /**
     * When true, binding makes the price view's parent visible; it is set through showMoneyLayout.
     */
    private boolean isShowOfDmoney;


    public StoreMaterialListAdapter(Context context, List<T> infoList) {
        // A null list becomes an empty one, so getItemCount works before setDataInfo is called.
        this.infoList = null == infoList ? new ArrayList<T>() : infoList;
        this.context = context;
        WindowManager wm = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Half the display width minus the dp_14 dimension. A 1080-pixel display with dp_14 at 42
        // pixels gives 540 - 42 = 498-pixel squares.
        mItemWith = (int) ((wm.getDefaultDisplay().getWidth() / 2) - context.getResources().getDimension(R.dimen.dp_14));
        itemParams = new LinearLayout.LayoutParams(mItemWith, mItemWith);
        itemParams.gravity = Gravity.CENTER_HORIZONTAL;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.store_material_list_item_view, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final StoreMaterialListAdapter.ViewHolder holder, final int position) {
        // The tick image shows and gets its click listener only while selection is enabled.
        // setSelectedEnable does not refresh, so a change appears only at the next bind.
        if (!mSelectedEnable) {
            holder.selectedImg.setVisibility(View.GONE);
        } else {
            holder.selectedImg.setVisibility(View.VISIBLE);
            holder.selectedImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelector(position);
                    if (mListener != null) {
                        mListener.onItemClick(SELECTOR_TYPE, infoList.get(position), position);
                    }
                }
            });
        }

        if(isShowOfDmoney){
            ((View)holder.belnetiaMoneyTv.getParent()).setVisibility(View.VISIBLE);
        }


        StoreMaterialInfo materialInfo = (StoreMaterialInfo) infoList.get(position);
        holder.materialName.setText(materialInfo.getTitle());
        // innerPrice is divided by 100 as a double before formatting, so 1250 becomes 12.5.
        holder.belnetiaMoneyTv.setText(MoneyUtils.getMoney((double) materialInfo.getInnerPrice() / 100));

        ImageLoaderUtils.displayImage(materialInfo.getCover(), holder.materialImg,
                ImageLoaderUtils.getRoundedBitmapDisplayer(R.drawable.pic_placeholder_2, 10));

        // Reset to the unticked image before checking mSelectList, since holders are reused across
        // positions.
        holder.selectedImg.setImageResource(R.drawable.btn_selector);
        for (int i = 0; i < mSelectList.size(); i++) {
            if (mSelectList.get(i) == position) {
                holder.selectedImg.setImageResource(R.drawable.btn_selected);
            }
        }

        holder.materialImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(IN_DETAILS, infoList.get(position), position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    /**
     * 设置数据
     *
     * @param infoList
     */
    public void setDataInfo(List<T> infoList) {
        // Selected positions belong to the list they were made in: another list starts with none,
        // and positions past the end of a shorter one are dropped.
        if (infoList != this.infoList) {
            mSelectList.clear();
        }
        for (int i = mSelectList.size() - 1; i >= 0; i--) {
            if (mSelectList.get(i) >= infoList.size()) {
                mSelectList.remove(i);
            }
        }
        this.infoList = infoList;
        notifyDataSetChanged();
    }

    /**
     * 设置是否可选择
     *
     * @param enable
     */
    public void setSelectedEnable(boolean enable) {
        this.mSelectedEnable = enable;
    }

    /**
     * 设置选择
     */
    public void setSelector(int position) {
        // A position already present is taken out and an absent one is appended, then every row
        // redraws.
        if (mSelectList.contains(position)) {
            for (int i = 0; i < mSelectList.size(); i++) {
                if (mSelectList.get(i) == position) {
                    mSelectList.remove(i);
                }
            }
        } else {
            mSelectList.add(position);
        }
        notifyDataSetChanged();
    }

    /**
     * 取消选择，设置回普通模式
     */
    public void cancelSelect() {
        mSelectList.clear();
        notifyDataSetChanged();
    }

    /**
     * 全部选择
     */
    public void selectedAll() {
        // When every row is ticked this clears them all; otherwise it adds only the missing
        // positions, so none is duplicated.
        if (mSelectList.size() == infoList.size()) {
            mSelectList.clear();
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < infoList.size(); i++) {
                if (!mSelectList.contains(i)) {
                    mSelectList.add(i);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 获取所以选着的ID
     */
    public List<Integer> getAllSelectedId() {
        // Ids follow mSelectList order: tapped positions in tap order, then any that selectedAll
        // added, in index order.
        List<Integer> idList = new ArrayList();
        for (Integer index : mSelectList) {
            idList.add(((StoreMaterialInfo) infoList.get(index)).getId());
        }
        return idList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView materialImg;
        private TextView materialName;
        private TextView belnetiaMoneyTv;
        private ImageView selectedImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            materialImg = itemView.findViewById(R.id.materialImg);
            materialName = itemView.findViewById(R.id.materialName);
            belnetiaMoneyTv = itemView.findViewById(R.id.belnetiaMoneyTv);
            selectedImg = itemView.findViewById(R.id.selectImg);
            // Every card's item layout gets the shared square params from the constructor, so all
            // cards are the same size.
            itemView.findViewById(R.id.itemLayout).setLayoutParams(itemParams);
        }
    }

    /**
     * 点解回掉
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Both SELECTOR_TYPE and IN_DETAILS clicks pass back the infoList entry and its position.
     */
    public interface OnItemClickListener {
        <T> void onItemClick(int type, T info, int position);
    }

    /**
     * Only stores the flag; rows pick it up when they are next bound.
     */
    public void showMoneyLayout(boolean isShowOfDmoney) {
        this.isShowOfDmoney = isShowOfDmoney;
    }
}
