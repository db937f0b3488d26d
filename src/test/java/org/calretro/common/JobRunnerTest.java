package org.calretro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Looper;

import com.eltaria.battery.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JobRunnerTest {

    @Test
    public void jobRunsBeforeOnUiThenWorkInBackgroundThenAfterOnUi() {
        final Thread ui = Looper.getMainLooper().getThread();
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());

        JobRunner.run(new JobRunner.Job() {
            @Override
            public void doUIBefore() {
                steps.add("before");
                threads.add(Thread.currentThread());
            }

            @Override
            public void doWork() {
                steps.add("work");
                threads.add(Thread.currentThread());
            }

            @Override
            public void doUIAfter() {
                steps.add("after");
                threads.add(Thread.currentThread());
            }
        });
        Screens.until(() -> steps.size() == 3);

        assertEquals(List.of("before", "work", "after"), steps);
        assertEquals(ui, threads.get(0));
        assertNotEquals(ui, threads.get(1));
        assertEquals(ui, threads.get(2));
    }
}
