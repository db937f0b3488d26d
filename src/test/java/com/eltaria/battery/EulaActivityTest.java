/*
 * Covers the first-start license screen. On a fresh install it loads the English EULA page from
 * the assets, and the anonymous-usage checkbox decides aur.accepted. Accept stores consent and
 * opens MainActivity, while refuse finishes without storing anything. Once eula.accepted is set,
 * the activity skips its layout and forwards straight to MainActivity.
 */
package com.eltaria.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.calretro.common.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {

    /**
     * Built on the shared application, so it reads and writes the same store the activity uses.
     */
    private final Settings settings = new Settings(RuntimeEnvironment.getApplication());

    private ViewGroup buttons(EulaActivity activity) {
        // The button bar is found by position: it is the third child of the web view's parent,
        // with accept at index 0 and refuse at index 1.
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.eula_webView).getParent();
        return (ViewGroup) root.getChildAt(2);
    }

    @Test
    public void firstStartShowsEulaAndAcceptOpensMainScreen() {
        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class).setup().get();

        // The application registered its defaults before the first screen.
        assertEquals(30, settings.getInt("battery.low.level"));
        WebView web = (WebView) activity.findViewById(R.id.eula_webView);
        // Robolectric's WebView shadow records the URL the view was asked to load.
        assertEquals("file:///android_asset/eula_en.html", shadowOf(web).getLastLoadedUrl());

        CheckBox check = (CheckBox) activity.findViewById(R.id.anonimousCheck);
        assertFalse(check.isChecked());
        ((ViewGroup) check.getParent()).getChildAt(1).performClick();
        assertTrue(check.isChecked());

        buttons(activity).getChildAt(0).performClick();

        assertTrue(settings.getBoolean("eula.accepted"));
        // aur.accepted follows the checkbox ticked above.
        assertTrue(settings.getBoolean("aur.accepted"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refuseClosesWithoutAccepting() {
        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class).setup().get();

        buttons(activity).getChildAt(1).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(settings.getBoolean("eula.accepted"));
        // Refusing starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterStartGoesStraightToMainScreen() {
        settings.setBoolean("eula.accepted", true);

        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class).setup().get();

        // A null lookup shows the layout was never set before forwarding.
        assertEquals(null, activity.findViewById(R.id.eula_webView));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
