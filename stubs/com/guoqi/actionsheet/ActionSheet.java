/*
 * Shows the sheet immediately and returns it; a row tap reports its code.
 */
package com.guoqi.actionsheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

/** Stand-in for the action sheet library: a bottom dialog with 相册 (100), 拍照 (200) and 取消. */
public class ActionSheet {

    public interface OnActionSheetSelected {

        void onClick(int whichButton);
    }

    public static Dialog showSheet(Context context, OnActionSheetSelected actionSheetSelected,
                                   DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setItems(new String[]{"相册", "拍照"}, (d, which) -> actionSheetSelected.onClick(which == 0 ? 100 : 200))
                .setNegativeButton("取消", (d, which) -> d.cancel())
                .setOnCancelListener(cancelListener)
                .create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        return dialog;
    }
}
