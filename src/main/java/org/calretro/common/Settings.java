/*
 * Each instance reads and writes the default SharedPreferences of the application context. It
 * shares one observer list with every other instance built from the same application, found in a
 * static weak map. Getters fall back to the static map filled by setDefaultValue. Setters apply
 * their edit and then notify the shared list, posting to the main looper when called from another
 * thread.
 */
package org.calretro.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Typed access to the app's default SharedPreferences. A missing key reads as its registered
 * default, else false or 0. Every change made through any instance is told to all observers of the
 * app, on the main thread.
 */
@SuppressWarnings("deprecation")
public class Settings {

    public interface Observer {
        void onPreferenceChanged(String key);
    }

    /**
     * Shared by all instances and all keys. A default of the wrong type, such as a String for
     * getInt, reads as 0 or false.
     */
    private static final Map<String, Object> defaults = new HashMap<String, Object>();
    /**
     * Observers per application, so every Settings instance of the app reaches the same list.
     */
    private static final Map<Context, List<Observer>> observers = new WeakHashMap<Context, List<Observer>>();

    private final SharedPreferences prefs;
    private final List<Observer> appObservers;

    public Settings(Context context) {
        // Using the application context as the key means instances made from different activities
        // share one list. The weak map also holds no activity alive.
        Context app = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // Locking the map lets two threads that create the first instance at once end up with one
        // list instead of two.
        synchronized (observers) {
            List<Observer> list = observers.get(app);
            if (list == null) {
                list = new ArrayList<Observer>();
                observers.put(app, list);
            }
            appObservers = list;
        }
    }

    public static void setDefaultValue(String key, Object value) {
        defaults.put(key, value);
    }

    public void addObserver(Observer observer) {
        synchronized (appObservers) {
            appObservers.add(observer);
        }
    }

    public void removeObserver(Observer observer) {
        synchronized (appObservers) {
            appObservers.remove(observer);
        }
    }

    public boolean getBoolean(String key) {
        Object value = defaults.get(key);
        // Example: with Boolean.TRUE registered for a key, an unset key reads true and a stored
        // false reads false.
        return prefs.getBoolean(key, value instanceof Boolean ? (Boolean) value : false);
    }

    public int getInt(String key) {
        Object value = defaults.get(key);
        // Any Number default is accepted and narrowed, so a Double default of 2.7 reads as 2.
        return prefs.getInt(key, value instanceof Number ? ((Number) value).intValue() : 0);
    }

    public long getLong(String key) {
        Object value = defaults.get(key);
        return prefs.getLong(key, value instanceof Number ? ((Number) value).longValue() : 0L);
    }

    /**
     * Stored values beyond size are dropped and missing ones read as 0.
     */
    public float[] getArray(String key, int size) {
        float[] values = new float[size];
        String stored = prefs.getString(key, "");

        if (stored.length() > 0) {
            String[] items = stored.split(",");
            // Example: stored "1.5,2.0" with size 3 gives [1.5, 2.0, 0.0], and with size 1 gives
            // [1.5]. An item that is not a float makes parseFloat throw to the caller.
            for (int i = 0; i < size && i < items.length; i++) {
                values[i] = Float.parseFloat(items[i]);
            }
        }
        return values;
    }

    public void setBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk later, so a getter called
        // right after, or an observer, already sees the new value.
        prefs.edit().putBoolean(key, value).apply();
        notifyObservers(key);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
        notifyObservers(key);
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
        notifyObservers(key);
    }

    public void setArray(String key, float[] values) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                text.append(',');
            }
            // Uses Float's text form, so {1.5f, 2f} is stored as "1.5,2.0", which getArray splits
            // back.
            text.append(values[i]);
        }
        prefs.edit().putString(key, text.toString()).apply();
        notifyObservers(key);
    }

    private void notifyObservers(final String key) {
        // Called off the main thread, the method re-posts itself to the main looper and returns.
        // Observers therefore always run on the main thread, possibly after the setter has
        // returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyObservers(key);
                }
            });
            return;
        }

        // A copy, as an observer may remove itself while it is told.
        List<Observer> list;
        synchronized (appObservers) {
            list = new ArrayList<Observer>(appObservers);
        }
        for (Observer observer : list) {
            observer.onPreferenceChanged(key);
        }
    }
}
