/*
 * RecyclerView adapter for a grid that mixes Material and MaterialPmList items, with an optional
 * selection mode. onBindViewHolder wires click handlers for each item type and reports through
 * notifyClick to a single listener. The selection in mSelectors holds the same objects that sit in
 * mList. mType is set by the caller and only decides how getSelectedIdList casts the selected
 * objects, so it must match the kind of items in the list.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.Material;
import com.belnetia.dseelabsuperapp.model.info.MaterialPmList;
import com.belnetia.dseelabsuperapp.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材 / 素材包网格（type 1 素材 Material，type 2 素材包 MaterialPmList），可选中。
 * onItemClick 的 viewType：1 点素材图片（播放）；2 选中变化（素材勾选框可多选，可选时点素材包为单选）；
 * 3 不可选时点素材包（打开）。列表按引用保存，选中的是列表里的对象本身。
 */
public class MaterialListAdapter extends RecyclerView.Adapter<MaterialListAdapter.ViewHolder> {

    public static final int PLAY_MATERIAL = 1;
    public static final int SELECTOR_CHANGED = 2;
    private static final int OPEN_PACKAGE = 3;

    private Context mContext;
    private List<?> mList;
    /**
     * Selected items in the order they were selected. Membership uses equals, so equal items share
     * one selection state.
     */
    private List<Object> mSelectors = new ArrayList<>();
    /**
     * 1 means materials; getSelectedIdList treats every other value as packages.
     */
    private int mType = 1;
    private boolean mCanSelector;
    private OnItemClickListener mListener;

    public MaterialListAdapter(Context context, List<?> list) {
        mContext = context;
        // A null list is replaced by a new empty list, so getItemCount never sees null after
        // construction.
        mList = list == null ? new ArrayList<>() : list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.material_list_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final Object item = mList.get(position);
        holder.selectorView.setVisibility(mCanSelector ? View.VISIBLE : View.GONE);
        // The icon is worked out from mSelectors on every bind, so a selection change only needs
        // notifyDataSetChanged to redraw.
        holder.selectorView.setImageResource(mSelectors.contains(item) ? R.drawable.btn_selected : R.drawable.btn_selector);
        if (item instanceof Material) {
            Material material = (Material) item;
            holder.nameTv.setText(material.getName());
            ImageLoaderUtils.displayImage(material.getImageUrl(), holder.materialImg,
                    ImageLoaderUtils.getRoundedBitmapDisplayer(R.drawable.pic_placeholder_2, 30));
            holder.materialImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClick(PLAY_MATERIAL, item, position);
                }
            });
            holder.selectorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the item was not selected, so one tap toggles it:
                    // a selected item is removed, any other item is appended.
                    if (!mSelectors.remove(item)) {
                        mSelectors.add(item);
                    }
                    notifyDataSetChanged();
                    notifyClick(SELECTOR_CHANGED, item, position);
                }
            });
        } else {
            // Anything that is not a Material is cast to MaterialPmList, so an item of any other
            // type throws ClassCastException.
            MaterialPmList pmList = (MaterialPmList) item;
            holder.nameTv.setText(pmList.getName());
            // Packages show a fixed icon instead of a loaded image.
            holder.materialImg.setImageResource(R.drawable.icon_pack1);
            View.OnClickListener packageClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode, tapping a package replaces the whole selection with that
                    // package; for example, tapping A then B leaves only B.
                    if (mCanSelector) {
                        mSelectors.clear();
                        mSelectors.add(item);
                        notifyDataSetChanged();
                        notifyClick(SELECTOR_CHANGED, item, position);
                    } else {
                        // Outside selection mode the selector icon is hidden, so this path comes
                        // from the image and is passed on as OPEN_PACKAGE.
                        notifyClick(OPEN_PACKAGE, item, position);
                    }
                }
            };
            holder.materialImg.setOnClickListener(packageClick);
            holder.selectorView.setOnClickListener(packageClick);
        }
    }

    /**
     * With no listener the click is dropped, but any selection change has already been made.
     */
    private void notifyClick(int viewType, Object item, int position) {
        if (mListener != null) {
            mListener.onItemClick(viewType, item, position);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Binding chooses its behaviour from each item's class; this value only changes how
     * getSelectedIdList casts.
     */
    public void setType(int type) {
        mType = type;
        notifyDataSetChanged();
    }

    /**
     * Turning selection off keeps mSelectors as it is and only hides the selector icons.
     */
    public void setMaterialCanSelector(boolean canSelector) {
        mCanSelector = canSelector;
        notifyDataSetChanged();
    }

    /**
     * 换成传入的列表；已不在列表里的选中项被丢弃。
     */
    public void setDataInfo(List<?> list) {
        mList = list;
        // list must not be null, because retainAll throws on null. Matching uses equals, so an old
        // object equal to one in the new list stays selected even though the list now holds the
        // new object.
        mSelectors.retainAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public int getSelectCounts() {
        return mSelectors.size();
    }

    public void emptyAllSelector() {
        mSelectors.clear();
        notifyDataSetChanged();
    }

    /**
     * 全选；已经全选时清空。返回选中数。
     */
    public int selectorAll() {
        // Only the sizes are compared: with 5 items and 5 selected it clears, and with 4 of 5
        // selected it selects all 5. In package mode this can select several packages, which taps
        // never do.
        if (mSelectors.size() == mList.size()) {
            mSelectors.clear();
        } else {
            mSelectors.clear();
            mSelectors.addAll(mList);
        }
        notifyDataSetChanged();
        return mSelectors.size();
    }

    /**
     * 选中项的 id（素材或素材包），按选中顺序。
     */
    public List<Integer> getSelectedIdList() {
        List<Integer> ids = new ArrayList<>();
        for (Object item : mSelectors) {
            // The cast follows mType, not the item's class, so a Material selected while mType is
            // 2 throws ClassCastException.
            ids.add(mType == 1 ? ((Material) item).getId() : ((MaterialPmList) item).getId());
        }
        return ids;
    }

    /**
     * 选中的素材对象本身（Material），按选中顺序；素材包模式下为空。
     * MineMaterialsActivity 把它当 List<Material> 用。
     */
    public List getSelectedMaterialList() {
        List<Material> materials = new ArrayList<>();
        for (Object item : mSelectors) {
            if (item instanceof Material) {
                materials.add((Material) item);
            }
        }
        return materials;
    }

    /**
     * Returns null for an id that matches no Material; packages are never matched.
     */
    public String getSelectedMaterialName(int id) {
        Material material = findMaterial(id);
        return material == null ? null : material.getName();
    }

    /**
     * 素材名的扩展名（含 "."，如 ".mp4"），没有扩展名时为 null。
     */
    public String getMaterialSuffixName(int id) {
        Material material = findMaterial(id);
        if (material == null || material.getName() == null) {
            return null;
        }
        // For "clip.final.mp4" the last dot is used, so the result is ".mp4"; a name ending in "."
        // returns ".".
        int dotIndex = material.getName().lastIndexOf(".");
        return dotIndex >= 0 ? material.getName().substring(dotIndex) : null;
    }

    /**
     * Matches Material names only, exactly and case-sensitively. name must not be null, because
     * equals is called on it.
     */
    public boolean checkFileNameExist(String name) {
        for (Object item : mList) {
            if (item instanceof Material && name.equals(((Material) item).getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Renames the object in place, and that object is also an element of the caller's list; an
     * unknown id does nothing.
     */
    public void editMaterialName(int id, String name) {
        Material material = findMaterial(id);
        if (material != null) {
            material.setName(name);
            notifyDataSetChanged();
        }
    }

    /**
     * 从列表中删掉选中项（调用方的列表同时变化），清空选中。
     */
    public void removeItems() {
        // removeAll uses equals, so every list element equal to a selected item is removed,
        // duplicates included.
        mList.removeAll(mSelectors);
        mSelectors.clear();
        notifyDataSetChanged();
    }

    private Material findMaterial(int id) {
        for (Object item : mList) {
            if (item instanceof Material && ((Material) item).getId() == id) {
                return (Material) item;
            }
        }
        return null;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView materialImg;
        private ImageView selectorView;
        private TextView nameTv;

        ViewHolder(View itemView) {
            super(itemView);
            materialImg = itemView.findViewById(R.id.materialImg);
            selectorView = itemView.findViewById(R.id.selectorView);
            nameTv = itemView.findViewById(R.id.materialName);
        }
    }

    /**
     * The generic method lets the listener receive the item as any type it chooses. The cast is
     * unchecked, so the implementer must pick the type that matches viewType.
     */
    public interface OnItemClickListener {
        <T> void onItemClick(int viewType, T t, int position);
    }
}
