package com.ixriza.sdk.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The marquee banner over the game: queued HTML messages scroll one after the other, then the
 * banner hides. Robolectric's main looper runs the animation frames to their end on idle.
 */
@RunWith(RobolectricTestRunner.class)
public class MarqueeManagerTest {

    @Test
    public void queuedMessagesScrollInTurnThenTheBannerHides() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        MarqueeManager marquees = MarqueeManager.INSTANCE;
        // 100 px a second, one showing each, 1 s between messages and before hiding, 20 px down
        marquees.setMarqueeConfig(activity, 100f, 0, 20f, 1000f, 1000f);
        shadowOf(Looper.getMainLooper()).idle();
        MarqueeView view = findMarquee(activity.getWindow().getDecorView());
        assertNotNull(view);
        View banner = (View) view.getParent().getParent();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(20f, banner.getY(), 0f);
        TextView text = (TextView) view.getChildAt(0);
        List<String> shown = new ArrayList<>();
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });

        marquees.addMarqueeMessages(Arrays.asList("<b>Server</b> maintenance", "Double loot"));
        marquees.showMarquee();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Server maintenance", "Double loot"), shown);
        assertEquals(View.VISIBLE, banner.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, text.getAlpha(), 0f);
        assertEquals(View.GONE, banner.getVisibility());
    }

    private static MarqueeView findMarquee(View view) {
        if (view instanceof MarqueeView) {
            return (MarqueeView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MarqueeView found = findMarquee(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
