/*
 * Draws content under a transparent status bar. requestLayout reads status_bar_height as the top
 * padding and notifies each added adapter.
 */
package com.mosect.lib.immersive;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the immersive layout library: content under a transparent status bar. */
public class ImmersiveLayout {

    private final Activity activity;
    private final List<LayoutAdapter> adapters = new ArrayList<>();
    private int paddingTop;

    public ImmersiveLayout(Activity activity) {
        this.activity = activity;
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public void addAdapter(LayoutAdapter adapter) {
        adapters.add(adapter);
    }

    public void requestLayout() {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        paddingTop = resources.getDimensionPixelSize(id);
        for (LayoutAdapter adapter : adapters) {
            adapter.onAdjustLayoutPadding(this);
        }
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public static void darkStatusBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
