/*
 * A right-side filter panel with two single-choice label rows, one for classification and one for
 * a two-way sort order. showDialog applies a dark or light style, loads the labels and starts from
 * the selections kept in SelectorMaterialActivity's static fields. Reset and confirm both close
 * the panel and report a classification index and order code to the listener.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.SelectorMaterialActivity;
import com.belnetia.dseelabsuperapp.widget.LineBreakLayout;

import java.util.ArrayList;
import java.util.List;

public class FilterDialog extends RightDialogBase {

    private OnClickListenner mOnClickListenner;
    /**
     * 0 selects the dark background with white reset text; any other value selects the white
     * background with blue reset text.
     */
    private int mStyle;
    private LineBreakLayout classifyView;
    private LineBreakLayout priceView;
    private LinearLayout filterDialogBg;
    private Button resetBtn;

    public FilterDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.dialog_filter_view);

        classifyView = findViewById(R.id.classifyLayout);
        priceView = findViewById(R.id.priceLayout);
        filterDialogBg = findViewById(R.id.filterDialogBg);
        resetBtn = findViewById(R.id.resetBtn);
        Button confirmBtn = findViewById(R.id.confirmBtn);

        // Reset reports classification 0 and order code 1, the same values confirm sends when the
        // first label of each row is chosen.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mOnClickListenner.onListenner(0, 1);
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The order row's index is inverted. Choosing index 0 (descending label) sends 1,
                // and index 1 (ascending label) sends 0.
                mOnClickListenner.onListenner(classifyView.getCurrentSelector(), priceView.getCurrentSelector() == 0 ? 1 : 0);
            }
        });
    }

    /**
     * Uses the views found in onCreate, so onCreate must have run before this is called. The
     * listener is replaced on every call.
     */
    public void showDialog(int style, List<String> classifyLabels, OnClickListenner onClickListenner) {
        mStyle = style;
        mOnClickListenner = onClickListenner;

        if(mStyle == 0) {
            filterDialogBg.setBackgroundResource(R.drawable.circle_left_black_bg);
            resetBtn.setTextColor(Color.WHITE);
        } else {
            filterDialogBg.setBackgroundResource(R.drawable.circle_left_white_bg);
            resetBtn.setTextColor(getContext().getResources().getColor(R.color.word_blue));
        }

        List<String> orderLabels = new ArrayList<>();
        orderLabels.add(getContext().getString(R.string.dl_desc));
        orderLabels.add(getContext().getString(R.string.dl_asc));

        classifyView.setOrder(false);
        // The row starts from SelectorMaterialActivity's static search state, so the panel reopens
        // showing the last applied filter.
        classifyView.setCurrentSelector(SelectorMaterialActivity.mSearchPosition);
        classifyView.setLables(mStyle, classifyLabels, false);

        priceView.setOrder(false);
        // The same inversion as on confirm applies. For example, a stored mSearchOrder of 0
        // selects index 1, the ascending label, and confirming it unchanged sends 0 again.
        priceView.setCurrentSelector(SelectorMaterialActivity.mSearchOrder == 0 ? 1 : 0);
        priceView.setLables(mStyle, orderLabels, false);

        show();
    }

    public interface OnClickListenner {
        void onListenner(int classifyCode, int orderCode);
    }
}
