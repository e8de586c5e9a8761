/*
 * Makes an activity's status bar transparent on Android 5.0 and up so content can draw behind it.
 * The color is set by reflection, and any failure is swallowed, keeping whatever flags were
 * already added.
 */
package com.evmerel.account.oauth.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * <p>Title:StatusBarHelper </p>
 * <p>Description: 状态栏辅助类</p>
 *
 */
public class StatusBarHelper {
    /**
     * 沉浸式状态栏
     *
     * @param activity
     */
    @SuppressLint("NewApi")
    public static void applyFullScreen(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                Method method = Window.class.getDeclaredMethod("setStatusBarColor", int.class);
                method.setAccessible(true);
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to paint the status
                // bar color passed next.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                method.invoke(activity.getWindow(), Color.TRANSPARENT);
            } catch (Exception ignored) {

            }
        }
    }

}
