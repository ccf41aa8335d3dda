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

/**
 * 素材切换时长选择，值为秒数，文字为 getDuringText(值)。当前时长（按文字）默认勾选，
 * 点一行交回 ok("值@文字")，取消回调 cancel；关闭由调用方 dismiss。
 */
@SuppressLint("ValidFragment")
public class PlayDuringDialog extends DialogFragment {

    private static final int[] DURINGS = {1, 2, 3, 5, 10};

    private String mCurrent;
    private OnDialogListener mListener;

    public PlayDuringDialog(String current) {
        mCurrent = current;
        setStyle(STYLE_NO_TITLE, R.style.DialogsTheme);
        setCancelable(false);
    }

    /**
     * 秒数的显示文字，例如 5 -> "5s"。
     */
    public static String getDuringText(int during) {
        return during + "s";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final String[] labels = new String[DURINGS.length];
        for (int i = 0; i < DURINGS.length; i++) {
            labels[i] = getDuringText(DURINGS[i]);
        }
        View view = inflater.inflate(R.layout.dialog_list, container, false);
        ((TextView) view.findViewById(R.id.dialogs_title)).setText(R.string.dialogs_play_during_title);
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
                    mListener.ok(DURINGS[position] + "@" + labels[position]);
                }
            }
        });
        view.findViewById(R.id.dialogs_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, "PlayDuringDialog").commitAllowingStateLoss();
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mListener = listener;
    }
}
