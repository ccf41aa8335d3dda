/*
 * Title-and-list picker. The strings given to the constructor are shown through a plain
 * ArrayAdapter, and the tapped string goes to the listener. A tap always dismisses, with or
 * without a listener; cancel dismisses with no callback. Unlike the OK/cancel dialogs, it stays
 * cancelable, so the back key or an outside tap also closes it without a callback.
 */
package com.belnetia.dseelabsuperapp.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;

import java.util.List;

/**
 * 标题 + 文字列表。点一行：回调 onItemClick(该行文字)，然后关闭弹窗。
 */
@SuppressLint("ValidFragment")
public class ListDialogFragment extends DialogFragment {

    private String mTitle;
    /**
     * The adapter shows it in order, so a tap at position i reports mList.get(i).
     */
    private List<String> mList;
    private OnClickItemDialogListener mListener;

    public ListDialogFragment(String title, List<String> list) {
        mTitle = title;
        mList = list;
        setStyle(STYLE_NO_TITLE, R.style.DialogsTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list, container, false);
        ((TextView) view.findViewById(R.id.dialogs_title)).setText(mTitle);
        ListView listView = view.findViewById(R.id.dialogs_list);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (mListener != null) {
                    // Passes the row's text itself, so the listener cannot tell duplicate strings
                    // apart.
                    mListener.onItemClick(mList.get(position));
                }
                dismiss();
            }
        });
        view.findViewById(R.id.dialogs_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * The activity must be a FragmentActivity, or the cast throws.
     */
    public void showDialog(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, "ListDialogFragment").commitAllowingStateLoss();
    }

    public void setOnDialogListener(OnClickItemDialogListener listener) {
        mListener = listener;
    }

    public interface OnClickItemDialogListener {
        void onItemClick(String item);
    }
}
