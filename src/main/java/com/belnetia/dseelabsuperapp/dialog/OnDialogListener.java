/*
 * Shared result callback for the dialogs that report ok or cancel.
 */
package com.belnetia.dseelabsuperapp.dialog;

/**
 * 弹窗的通用回调：ok 交回弹窗的结果（类型由各弹窗决定，调用方强转），cancel 为取消。
 */
public interface OnDialogListener {

    <T> void ok(T t);

    void cancel();
}
