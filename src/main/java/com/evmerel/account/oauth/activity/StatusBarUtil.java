/*
 * Static status bar helpers. One forwards to StatusBarHelper for a transparent bar, one grows a
 * placeholder view by the status bar height, and one sets the bar color with dark icons. The class
 * extends Activity, but every method here is static.
 */
package com.evmerel.account.oauth.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.utils.DeviceInfo;

import java.lang.reflect.Method;

/**
 * <p>Title:StatusBarUtil </p>
 * <p>Description: 状态栏工具类</p>
 */
public class StatusBarUtil extends Activity {

    /**
     * 沉浸式状态栏
     *
     * @param activity
     */
    @SuppressLint("NewApi")
    public static void setStatusBarFullScreen(Activity activity) {
        StatusBarHelper.applyFullScreen(activity);
    }

    /**
     * 设置布局main里的view设置状态栏高度
     *
     * @param view
     */
    public static void setStatusBarViewLayout(View view) {
        // Each call adds the status bar height again, so apply it once per view. Example: a 48 px
        // view with a 24 px status bar becomes 72 px tall with 24 px more top padding. A height of
        // 0, or the negative MATCH_PARENT or WRAP_CONTENT values, becomes exactly 24 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            view.setVisibility(View.VISIBLE);
            int statusBarHeight = DeviceInfo.getDeviceStatusBarHeight();

            // 设置高度
            if (params.height > 0) {
                params.height = params.height + statusBarHeight;
            } else {
                params.height = statusBarHeight;
            }
            // 设置padding
            view.setPadding(view.getPaddingStart(),
                    view.getPaddingTop() + statusBarHeight,
                    view.getPaddingEnd(), view.getPaddingBottom());
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param context
     * @param statusColor
     */
    @SuppressLint("NewApi")
    public static void setStatusBarColor(Context context, int statusColor) {
        // context must be an Activity, since it is cast to reach the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // On 6.0 and up this replaces the decor view's system UI flags with the light
                // status bar flag only, giving dark status bar icons.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                Method method = Window.class.getDeclaredMethod("setStatusBarColor", int.class);
                method.setAccessible(true);
                method.invoke(((Activity) context).getWindow(), statusColor);
            } catch (Exception ignored) {
            }
        }
    }
}
