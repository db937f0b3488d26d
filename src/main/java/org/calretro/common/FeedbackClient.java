package org.calretro.common;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Speaks HTTP to the feedback service: the device's conversation, identified by its ANDROID_ID, is
 * at devices/&lt;id&gt;/messages, as a JSON array read with GET and added to with a POST of the text.
 */
public class FeedbackClient {

    private static final String FeedbackAddress = "https://feedback.example/services/feedback/";

    private final String messagesAddress;

    public FeedbackClient(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        messagesAddress = System.getProperty("feedback.address", FeedbackAddress) + "devices/" + id + "/messages";
    }

    /**
     * Oldest first; empty when the service can't be read.
     */
    public List<FeedbackItem> getItems() {
        List<FeedbackItem> items = new ArrayList<FeedbackItem>();

        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(messagesAddress).openConnection();
            JSONArray array = new JSONArray(read(conn.getInputStream()));
            conn.disconnect();

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                items.add(new FeedbackItem(item.getString("text"), item.getLong("time"), item.getBoolean("incoming")));
            }
        } catch (Exception ex) {
            items.clear();
        }
        return items;
    }

    /**
     * Returns 0 when the service took the message, its HTTP status when it refused it, and -1 when
     * it could not be reached.
     */
    public int addItem(String text) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(messagesAddress).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");

            OutputStream out = conn.getOutputStream();
            out.write(text.getBytes("UTF-8"));
            out.close();

            int status = conn.getResponseCode();
            conn.disconnect();

            return status / 100 == 2 ? 0 : status;
        } catch (Exception ex) {
            return -1;
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
