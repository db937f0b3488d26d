package com.eltaria.battery;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.calretro.common.GenericPageAdapter;

import java.util.function.BooleanSupplier;

/** Helpers for driving the main screen and waiting for the jobs it runs in the background. */
public final class Screens {
    private Screens() {
    }

    /** Shows the main screen's page at index and returns its view. */
    static View page(MainActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return ((GenericPageAdapter) pager.getAdapter()).getItem(index).getView();
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
