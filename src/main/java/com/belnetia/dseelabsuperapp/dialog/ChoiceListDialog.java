/*
 * Base class for the single-choice pickers. Subclasses supply the title, the row texts and the
 * value each row returns, and onCreateView builds a single-choice list from them. The row whose
 * text equals the text passed to the constructor starts checked; a null or unmatched text leaves
 * no row checked. A tap reports "value@text" and leaves the dialog open, with the check moved to
 * the tapped row.
 */
package com.belnetia.dseelabsuperapp.dialog;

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

/**
 * 单选列表弹窗（速度、切换时长共用）：当前值（按文字）默认勾选，点一行交回 ok("值@文字")，
 * 取消回调 cancel；关闭由调用方 dismiss。
 */
abstract class ChoiceListDialog extends DialogFragment {

    /**
     * Compared by text against labels(), so it must be passed exactly as the row text reads.
     */
    private String mCurrent;
    private OnDialogListener mListener;

    ChoiceListDialog(String current) {
        mCurrent = current;
        setStyle(STYLE_NO_TITLE, R.style.DialogsTheme);
        // The back key and outside taps do not close it; only dismiss, from the caller or the
        // cancel path, does.
        setCancelable(false);
    }

    abstract int titleRes();

    /**
     * Row texts in display order; index i must line up with value(i).
     */
    abstract String[] labels();

    /** 第 position 行交回的值 */
    abstract int value(int position);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fetched once and kept final, so the tap handler indexes the same array the adapter
        // shows.
        final String[] labels = labels();
        View view = inflater.inflate(R.layout.dialog_list, container, false);
        ((TextView) view.findViewById(R.id.dialogs_title)).setText(titleRes());
        ListView listView = view.findViewById(R.id.dialogs_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, labels));
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(mCurrent)) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (mListener != null) {
                    // For example, PlayDuringDialog's fourth row (position 3) gives "5@5s".
                    mListener.ok(value(position) + "@" + labels[position]);
                }
            }
        });
        view.findViewById(R.id.dialogs_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, closing is left to it; without one, the dialog closes itself.
                if (mListener != null) {
                    mListener.cancel();
                } else {
                    dismiss();
                }
            }
        });
        return view;
    }

    public void showDialog(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, getClass().getSimpleName()).commitAllowingStateLoss();
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mListener = listener;
    }
}
