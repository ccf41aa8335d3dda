/*
 * Shows goods rows, each of which must be a GoodsInfo, with cover, title icon, description, type
 * label and price. Rows can also carry a delete button and a multi-select marker. The selection is
 * kept as adapter positions in mSelectorList and is toggled per row or all at once. Selection
 * changes reach the listener as the list of selected GoodsInfo, and deletions as the single item.
 * Because the selection holds positions rather than items, cancelSelector must shift later
 * positions after an item leaves the data. setDeleteEnable and setShowTypeLayout do not redraw, so
 * they take effect on the next bind.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.GoodsInfo;
import com.belnetia.dseelabsuperapp.utils.ImageLoaderUtils;
import com.belnetia.dseelabsuperapp.utils.MoneyUtils;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAdapter<T> extends RecyclerView.Adapter<ShoppingCartAdapter.ViewHolder> {

    /**
     * These type codes are passed as the first argument of onListeneer: DELETE_ITEM comes with the
     * clicked item, SELECTOR_ITEM with the whole selected list.
     */
    public static final int DELETE_ITEM   = 0;
    public static final int SELECTOR_ITEM = 1;

    private Context               context;
    private List<T>               infoList;
    private OnItemClickListener   mListener;
    /**
     * Holds positions in the order they were tapped, with no duplicates, because setSelector adds
     * a position only when it is absent.
     */
    private List<Integer>         mSelectorList     = new ArrayList<>();
    private boolean               selectorEnable    = false;
    private boolean               showTypeLayout    = false;
    private boolean               deleteEnable      = false;

    public ShoppingCartAdapter(Context context, List<T> list){
        // A null list becomes an empty one, so getItemCount returns 0.
        this.infoList = list == null ? new ArrayList<>() : list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = View.inflate(context, R.layout.goods_item_view, null);
        return new ViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(@NonNull ShoppingCartAdapter.ViewHolder holder, int position) {
        // Any element that is not a GoodsInfo fails this cast with a ClassCastException.
        GoodsInfo info = (GoodsInfo) infoList.get(position);
        ImageLoaderUtils.displayImage(info.getCover(), holder.itemImg, ImageLoaderUtils.getRoundedBitmapDisplayer(R.drawable.pic_placeholder_2, 30));
        holder.goodsTitleTv.setText(info.getTitle());
        Drawable drawable;

        // Type 1 maps to video, 2 to model and 3 to effects; any other value, including 0, gets
        // the template icon, and the same mapping picks the type label further down.
        if (info.getType() == 1){
            drawable = context.getResources().getDrawable(R.drawable.icon_store_video);
        }else if (info.getType() == 2){
            drawable = context.getResources().getDrawable(R.drawable.icon_store_model);
        }else if (info.getType() == 3){
                drawable = context.getResources().getDrawable(R.drawable.icon_store_effects);
        }else{
            drawable = context.getResources().getDrawable(R.drawable.icon_store_template);
        }
        // setCompoundDrawables draws with bounds that are already set, so without this call the
        // icon would not appear; it is drawn 45 pixels wide and 43 tall, 2 pixels down from the
        // top.
        drawable.setBounds(0, 2, 45, 45);
        holder.goodsTitleTv.setCompoundDrawables(drawable, null, null, null);

        StringBuffer descBuffer = new StringBuffer();
        String format = info.getFormat();
        // A null or empty format is shown as assetbundle.
        if (TextUtils.isEmpty(format)) {
            format = "assetbundle";
        }
        descBuffer.append(context.getString(R.string.dl_resource_format)+"：");
        descBuffer.append(format);
        // Models add face and point counts, while other types add a resolution only when one is
        // present. For example, a type 1 item with format mp4 and resolution 1280x720 reads:
        // format label, mp4, then /resolution label, 1280x720.
        if (info.getType() == 2){
            descBuffer.append("/"+context.getString(R.string.dl_resource_face_number)+"：");
            descBuffer.append(info.getFacesNumber());
            descBuffer.append("/"+context.getString(R.string.dl_resource_point_number)+"：");
            descBuffer.append(info.getPointNumber());
        }else {
            String resolution = info.getResolution();
            if (!TextUtils.isEmpty(resolution)) {
                descBuffer.append("/"+context.getString(R.string.dl_resource_resolution)+"：");
                descBuffer.append(resolution);
            }
        }

        if(info.getType() == 1){
            holder.goodsType.setText(context.getString(R.string.dl_material_type_video));
        }else if (info.getType() == 2){
            holder.goodsType.setText(context.getString(R.string.dl_material_type_model));
        }else if (info.getType() == 3){
            holder.goodsType.setText(context.getString(R.string.dl_material_type_effects));
        }else{
            holder.goodsType.setText(context.getString(R.string.dl_material_type_template));
        }
        holder.goodsDescTv.setText(descBuffer.toString());
        // The inner price is divided by 100.0, so a stored 990 is formatted from 9.9.
        holder.dsqMoneyTv.setText(MoneyUtils.getMoney(info.getInnerPrice() / 100.0));

        if (!deleteEnable){
            holder.deleteImg.setVisibility(View.INVISIBLE);
        }else{
            holder.deleteImg.setVisibility(View.VISIBLE);
            // The listener is attached only on binds where deleteEnable is on; a click reports the
            // item at this position.
            holder.deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null){
                        mListener.onListeneer(DELETE_ITEM, infoList.get(position), position);
                    }
                }
            });
        }

        // This block runs after the delete block, so showTypeLayout decides deleteImg's final
        // visibility, while deleteEnable only decides whether the click listener is attached.
        if (showTypeLayout){
            holder.deleteImg.setVisibility(View.VISIBLE);
            holder.goodsType.setVisibility(View.VISIBLE);
        }else{
            holder.deleteImg.setVisibility(View.GONE);
            holder.goodsType.setVisibility(View.GONE);
        }

        if (!selectorEnable){
            holder.selectorView.setVisibility(View.GONE);
        }else {
            holder.selectorView.setVisibility(View.VISIBLE);
            // The marker is reset to unselected first, so a recycled row does not keep an earlier
            // mark, and is then marked if this position is in the selection.
            holder.selectorView.setImageResource(R.drawable.btn_selector);
            for (int i=0; i<mSelectorList.size(); i++){
                int selectorItem = mSelectorList.get(i);
                if (selectorItem == position){
                    holder.selectorView.setImageResource(R.drawable.btn_selected);
                }
            }
            ((View)holder.selectorView.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelector(position);
                    if (mListener != null){
                        mListener.onListeneer(SELECTOR_ITEM, getSelectedInfo(), position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public void setDataInfo(List<T> list) {
        this.infoList = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener = listener;
    }

    /**
     * Toggles the position: a present entry is removed, an absent one is appended, and then every
     * row redraws.
     */
    public void setSelector(int position){
        boolean isExist = mSelectorList.contains(position);
        if (isExist){
            for (int i=0; i<mSelectorList.size(); i++){
                int selectorItem = mSelectorList.get(i);
                if (selectorItem == position){
                    mSelectorList.remove(i);
                }
            }
        }else{
            mSelectorList.add(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true when every item is now selected. If the selection is as large as the data, it
     * is cleared and false is returned; otherwise it becomes 0..n-1. With 3 items and 2 selected,
     * the result is [0, 1, 2] and true, and a second call clears it. An empty list clears and
     * returns false.
     */
    public boolean setSelectorAll(){
        boolean isSelected = false;
        if(mSelectorList.size() == infoList.size()){
            mSelectorList.clear();
            notifyDataSetChanged();
            isSelected = false;
        }else {
            mSelectorList.clear();
            for (int i = 0; i < infoList.size(); i++) {
                mSelectorList.add(i);
            }
            notifyDataSetChanged();
            isSelected = true;
        }
        return isSelected;
    }

    /**
     * This is the only flag setter here that redraws the rows.
     */
    public void setSelectorEnable(boolean enable){
        selectorEnable = enable;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; the change takes effect as rows are next bound.
     */
    public void setDeleteEnable(boolean enable){
        deleteEnable = enable;
    }

    public void setShowTypeLayout(boolean show){
        showTypeLayout = show;
    }

    /**
     * Items follow selection order, not list order: tapping position 2 and then position 0 yields
     * [item 2, item 0]. Each stored position must still be a valid index into infoList.
     */
    public List<GoodsInfo> getSelectedInfo(){
        List<GoodsInfo> list = new ArrayList<>();
        for (int i=0; i<mSelectorList.size(); i++) {
            int position = mSelectorList.get(i);
            GoodsInfo goodsInfo = (GoodsInfo)infoList.get(position);
            list.add(goodsInfo);
        }
        return list;
    }

    // Removes the position from the selection, then rebuilds the remaining selected positions.
    public void cancelSelector(int position){
        // A position that was not selected removes nothing, yet later entries still shift: [0, 3]
        // with 2 cancelled becomes [0, 2].
        boolean isExist = mSelectorList.contains(position);
        if (isExist){
            for (int i=0; i<mSelectorList.size(); i++){
                int selectorItem = mSelectorList.get(i);
                if (selectorItem == position){
                    mSelectorList.remove(i);
                    break;
                }
            }
        }
        // Entries before the removed position are kept; later ones move down by one to follow
        // the removed item. For example, [0, 1, 3] with 1 cancelled becomes [0, 3] and then [0,
        // 2]. The view is not redrawn here.
        List<Integer> newSelectorList = new ArrayList<>();
        for (int i=0; i<mSelectorList.size(); i++){
            int selectItemInfo = mSelectorList.get(i);
            if (selectItemInfo < position){
                newSelectorList.add(selectItemInfo);
            }else{
                newSelectorList.add(selectItemInfo - 1);
            }
        }
        mSelectorList = newSelectorList;
    }

    /**
     * Clears the selection without redrawing, so marked rows stay marked until they are next
     * bound.
     */
    public void emptySelector(){
        mSelectorList.clear();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView           dsqMoneyTv;
        private ImageView          selectorView;
        private ImageView          itemImg;
        private TextView           goodsDescTv;
        private TextView           goodsTitleTv;
        private TextView           goodsType;
        private ImageView          deleteImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dsqMoneyTv = itemView.findViewById(R.id.dsqMoneyTv);
            selectorView = itemView.findViewById(R.id.selectorView);
            itemImg = itemView.findViewById(R.id.itemImg);
            goodsDescTv = itemView.findViewById(R.id.goodsDescTv);
            goodsTitleTv = itemView.findViewById(R.id.goodsTitleTv);
            goodsType = itemView.findViewById(R.id.goodsTypeTv);
            deleteImg = itemView.findViewById(R.id.delectView);
        }
    }

    /**
     * The method is generic in T, so the argument is a GoodsInfo for DELETE_ITEM and a List of
     * GoodsInfo for SELECTOR_ITEM; the receiver must cast according to the type code.
     */
    public interface OnItemClickListener{
        <T> void onListeneer(int type, T info, int position);
    }
}
