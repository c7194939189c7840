/*
 * Dialog that explains why a permission is needed before the system is asked. It shows the given
 * content, or, when that is null or empty, preset text: privacy_pis_4 for type 4 and privacy_pis
 * otherwise. Its cancel and confirm buttons only report to the OnAction listener and leave closing
 * the dialog to that listener.
 */
package com.dorsaza.eproject.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dorsaza.eproject.R;
import com.dorsaza.eproject.utils.StrUtil;

/**
 * 权限使用说明弹窗，用户同意后再申请系统权限
 */
public class PrivacyForPisDialog extends Dialog {

    public interface OnAction {

        void onCancleClicked(PrivacyForPisDialog dialog);

        void onConfirmClicked(PrivacyForPisDialog dialog);
    }

    private final int type;
    private final String content;
    private OnAction onAction;

    public PrivacyForPisDialog(Context context, int type, String content) {
        super(context);
        this.type = type;
        this.content = content;
    }

    public void setOnAction(OnAction onAction) {
        this.onAction = onAction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_pis);
        TextView message = findViewById(R.id.privacy_message);
        if (!StrUtil.isEmpty(content)) {
            message.setText(content);
        } else {
            message.setText(type == 4 ? R.string.privacy_pis_4 : R.string.privacy_pis);
        }
        // setOnAction must have been called before a button is tapped, because each click reads
        // the listener at that moment.
        findViewById(R.id.privacy_cancel).setOnClickListener(v -> onAction.onCancleClicked(this));
        findViewById(R.id.privacy_confirm).setOnClickListener(v -> onAction.onConfirmClicked(this));
    }
}
