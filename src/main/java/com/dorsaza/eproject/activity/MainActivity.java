/*
 * Builds the home screen in code as a vertical column of buttons, one each for audit types 1, 2,
 * 3, 4 and 6. Every button opens Authentication4BDActivity with its type under "auditTypeVal" in
 * the bundle.
 */
package com.dorsaza.eproject.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorsaza.eproject.utils.Constant;
import com.dorsaza.eproject.utils.UIHelp;

/**
 * 首页：按卡类型进入实名认证
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int auditTypeVal : new int[]{1, 2, 3, 4, 6}) {
            Button button = new Button(this);
            // Type 6 has no card label (getAuditTypeLabel returns "" for it), so its button shows
            // the plain real-name text.
            button.setText(auditTypeVal == 6 ? "实名认证" : Constant.getAuditTypeLabel(auditTypeVal));
            button.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putInt("auditTypeVal", auditTypeVal);
                UIHelp.startActivity(this, Authentication4BDActivity.class, bundle);
            });
            layout.addView(button);
        }
        setContentView(layout);
    }
}
