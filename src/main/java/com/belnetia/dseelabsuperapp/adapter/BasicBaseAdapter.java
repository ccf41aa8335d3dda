/*
 * Generic ListView adapter base. getView inflates layoutId only when no row is available to reuse,
 * stores a ViewHolder in the row's tag, and passes it to the subclass's convert with the item and
 * position. ViewHolder caches child lookups by id in a SparseArray, so later binds of a reused row
 * skip findViewById. setOnAdapterListener only stores mListener for subclasses; nothing here calls
 * it.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView 适配器的基类：每行用 layoutId 布局，子类在 convert 里绑定数据。
 * 列表按引用保存（可为 null，视为空），setDataInfo 换成传入的列表并刷新。
 */
public abstract class BasicBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;
    protected AdapterListener mListener;
    private int mLayoutId;

    public BasicBaseAdapter(Context context, List<T> list, int layoutId) {
        mContext = context;
        mList = list;
        mLayoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    public void setDataInfo(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setOnAdapterListener(AdapterListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is ever requested and getItem is not reached
        // through getView.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            holder = new ViewHolder(convertView);
            // The holder travels in the row's tag; any reused row was made by this method, so the
            // cast in the else branch holds.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position), position);
        return convertView;
    }

    public static class ViewHolder {
        private View mConvertView;
        private SparseArray<View> mViews = new SparseArray<>();

        public ViewHolder(View convertView) {
            mConvertView = convertView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findViewById(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                // A missing id is stored as null, so get returns null again next time and the
                // lookup is retried.
                mViews.put(viewId, view);
            }
            return (V) view;
        }
    }
}
