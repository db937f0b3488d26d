package org.calretro.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storedValueBeatsRegisteredDefaultWhichBeatsZero() {
        Settings settings = new Settings(app);
        Settings.setDefaultValue("test.flag", true);
        Settings.setDefaultValue("test.count", 7);

        assertTrue(settings.getBoolean("test.flag"));
        assertEquals(7, settings.getInt("test.count"));
        assertEquals(7L, settings.getLong("test.count"));
        assertFalse(settings.getBoolean("test.unset"));
        assertEquals(0, settings.getInt("test.unset"));
        assertEquals(0L, settings.getLong("test.unset"));

        settings.setBoolean("test.flag", false);
        settings.setInt("test.count", 0);
        assertFalse(new Settings(app).getBoolean("test.flag"));
        assertEquals(0, new Settings(app).getInt("test.count"));
    }

    @Test
    public void arraysKeepTheirValuesAndFitTheAskedSize() {
        Settings settings = new Settings(app);
        settings.setArray("test.array", new float[] {1.5f, 2f, 3f});

        assertArrayEquals(new float[] {1.5f, 2f, 3f, 0f}, settings.getArray("test.array", 4), 0);
        assertArrayEquals(new float[] {1.5f, 2f}, settings.getArray("test.array", 2), 0);
        assertArrayEquals(new float[3], settings.getArray("test.unset", 3), 0);
    }

    @Test
    public void observersHearChangesFromEveryInstanceOnTheMainThread() throws Exception {
        final List<String> heard = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        Settings.Observer observer = key -> {
            heard.add(key);
            threads.add(Thread.currentThread());
        };
        Settings settings = new Settings(app);
        settings.addObserver(observer);

        new Settings(app).setInt("test.main", 1);
        Thread writer = new Thread(() -> new Settings(app).setLong("test.background", 2L));
        writer.start();
        writer.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("test.main", "test.background"), heard);
        assertEquals(Looper.getMainLooper().getThread(), threads.get(1));

        settings.removeObserver(observer);
        new Settings(app).setBoolean("test.after", true);
        assertEquals(2, heard.size());
    }
}
