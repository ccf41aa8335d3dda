/*
 * Picker for how long each material stays on screen, in seconds.
 */
package com.belnetia.dseelabsuperapp.dialog;

import android.annotation.SuppressLint;

import com.belnetia.dseelabsuperapp.R;

/**
 * 素材切换时长选择，值为秒数，文字为 getDuringText(值)，交回 ok("值@文字")。
 */
@SuppressLint("ValidFragment")
public class PlayDuringDialog extends ChoiceListDialog {

    /**
     * Row order; the value at index i is returned for row i.
     */
    private static final int[] DURINGS = {1, 2, 3, 5, 10};

    public PlayDuringDialog(String current) {
        super(current);
    }

    /**
     * 秒数的显示文字，例如 5 -> "5s"。
     */
    public static String getDuringText(int during) {
        return during + "s";
    }

    @Override
    int titleRes() {
        return R.string.dialogs_play_during_title;
    }

    @Override
    String[] labels() {
        String[] labels = new String[DURINGS.length];
        for (int i = 0; i < DURINGS.length; i++) {
            // Uses the same text as getDuringText, so a current value built with it, such as
            // "10s", starts checked.
            labels[i] = getDuringText(DURINGS[i]);
        }
        return labels;
    }

    @Override
    int value(int position) {
        return DURINGS[position];
    }
}
