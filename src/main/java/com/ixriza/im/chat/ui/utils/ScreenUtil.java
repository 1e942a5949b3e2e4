package com.ixriza.im.chat.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen sizes, orientation and the navigation bar, for the chat pages.
 */
public class ScreenUtil {

    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return getRealSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return getRealSize(context).y;
    }

    /**
     * The width the conversation takes in landscape: the long side of the screen less the
     * navigation bar when it takes room there.
     */
    public static int getLandscapeConversationWidth(Context context) {
        Point size = getRealSize(context);
        return Math.max(size.x, size.y) - getNavigationBarHeightIfRoom(context);
    }

    /**
     * The navigation bar's height when it takes room on the screen (the real screen is larger than
     * the area given to apps), else 0.
     */
    public static int getNavigationBarHeightIfRoom(Context context) {
        Point real = getRealSize(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (real.x == metrics.widthPixels && real.y == metrics.heightPixels) {
            return 0;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Hides the navigation and status bars (sticky immersive, as the game runs).
     */
    public static void hideNavigation(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | IMMERSIVE_FLAGS);
    }

    /**
     * Shows the navigation bar again (the layout stays stable under it).
     */
    public static void showNavigation(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    private static Point getRealSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRealSize(size);
        return size;
    }
}
