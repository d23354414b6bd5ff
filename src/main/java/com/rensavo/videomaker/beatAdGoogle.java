package com.rensavo.videomaker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * The app's ad helper. The ad network itself is not rebuilt here: {@link #showBanner} gives a plain, visible
 * stand-in view where the banner goes.
 */
public class beatAdGoogle {
    private static beatAdGoogle instance;

    public static beatAdGoogle getInstance() {
        if (instance == null) {
            instance = new beatAdGoogle();
        }
        return instance;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Stand-in for the ad network's banner. */
    public View showBanner(Activity activity) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setPadding(0, 16, 0, 16);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setTextColor(Color.BLACK);
        return banner;
    }
}
