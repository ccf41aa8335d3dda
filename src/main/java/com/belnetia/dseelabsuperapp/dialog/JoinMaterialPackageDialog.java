/*
 * Adds material to an existing package or to a new one named by the user. The package names are
 * copied in order into a string list for the adapter, so a row position indexes mPackages
 * directly. The listener's ok receives either a MaterialPmList (a row tap) or a String (a new
 * name), so the listener must tell the two apart by type. The dialog closes itself on every path
 * except an empty name. Because it stays cancelable, the back key and outside taps also close it,
 * with no callback.
 */
package com.belnetia.dseelabsuperapp.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.MaterialPmList;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入素材包：点已有的素材包交回 ok(MaterialPmList)；输入新名字点"新建"交回 ok(String 名字)（空名字不处理）。
 * 调用方不关闭它，所以选定和取消后弹窗自己关闭。
 */
@SuppressLint("ValidFragment")
public class JoinMaterialPackageDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Read in onCreateView for the names and again on each tap, so its order must not change while
     * the dialog is open.
     */
    private List<MaterialPmList> mPackages;
    private EditText mNameEdit;
    private OnDialogListener mListener;

    public JoinMaterialPackageDialog(List<MaterialPmList> packages) {
        mPackages = packages;
        setStyle(STYLE_NO_TITLE, R.style.DialogsTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_join_material_package, container, false);
        List<String> names = new ArrayList<>();
        for (MaterialPmList pm : mPackages) {
            names.add(pm.getName());
        }
        ListView listView = view.findViewById(R.id.dialogs_list);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (mListener != null) {
                    mListener.ok(mPackages.get(position));
                }
                dismiss();
            }
        });
        mNameEdit = view.findViewById(R.id.dialogs_edit);
        view.findViewById(R.id.dialogs_ok).setOnClickListener(this);
        view.findViewById(R.id.dialogs_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only OK and cancel are wired to this handler, so anything other than OK counts as
        // cancel.
        if (v.getId() == R.id.dialogs_ok) {
            String name = mNameEdit.getText().toString();
            if (TextUtils.isEmpty(name)) {
                // Returns before dismiss, so the dialog stays open for a name to be typed.
                return;
            }
            if (mListener != null) {
                mListener.ok(name);
            }
        } else if (mListener != null) {
            mListener.cancel();
        }
        // Reached after OK with a name and after cancel, and it closes the dialog whether or not a
        // listener is set.
        dismiss();
    }

    public void showDialog(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(this, "JoinMaterialPackageDialog").commitAllowingStateLoss();
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mListener = listener;
    }
}
