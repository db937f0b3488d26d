/*
 * Tests the feedback tab, the fifth page of the main screen, against a local HTTP server. Each
 * test starts the server on a free port and points the app at it through the feedback.address
 * system property. It then opens the tab and waits for the list's empty view, which shows that the
 * first load is done. Tests send messages, post replies to the server and check the conversation
 * list. The server is stopped and the property cleared after each test.
 */
package com.eltaria.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings.Secure;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.calretro.common.FeedbackItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stub.FeedbackService;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {

    private HttpServer service;
    private String address;
    private ActivityController<MainActivity> controller;
    private ListView list;
    private EditText message;
    private View send;

    @Before
    public void openFeedbackTab() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back from the server's address.
        service = FeedbackService.start(0);
        address = "http://127.0.0.1:" + service.getAddress().getPort() + "/";
        System.setProperty("feedback.address", address);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        View root = Screens.page(controller.get(), 4);
        list = (ListView) root.findViewById(org.calretro.common.R.id.feedbackList);
        message = (EditText) root.findViewById(org.calretro.common.R.id.message);
        send = root.findViewById(org.calretro.common.R.id.send);
        // until idles the main looper and polls for up to 15 seconds, giving the background load
        // time to finish.
        Screens.until(() -> list.getEmptyView().getVisibility() == View.VISIBLE);
    }

    @After
    public void stopService() {
        service.stop(0);
        // Clearing the property keeps this address from reaching later tests in the same JVM.
        System.clearProperty("feedback.address");
    }

    private FeedbackItem item(int position) {
        return (FeedbackItem) list.getAdapter().getItem(position);
    }

    @Test
    public void sentMessageAndServiceReplyShowInTheConversation() throws Exception {
        message.setText("The widget is great");
        send.performClick();
        Screens.until(() -> list.getAdapter().getCount() == 1);
        // A successful send clears the input and adds the message as an outgoing item.
        assertEquals("", message.getText().toString());
        assertEquals("The widget is great", item(0).getText());
        assertFalse(item(0).isIncoming());

        // Replies are addressed by the device's ANDROID_ID, so the app must use the same id when
        // it fetches the conversation.
        String id = Secure.getString(controller.get().getContentResolver(), Secure.ANDROID_ID);
        HttpURLConnection reply = (HttpURLConnection) new URL(address + "devices/" + id + "/replies").openConnection();
        reply.setDoOutput(true);
        try (OutputStream out = reply.getOutputStream()) {
            out.write("Thank you".getBytes("UTF-8"));
        }
        // The server answers 201 once it has stored the reply.
        assertEquals(201, reply.getResponseCode());

        // Pause and resume make the tab fetch the conversation again, and the reply must arrive as
        // the second, incoming item.
        controller.pause().resume();
        Screens.until(() -> list.getAdapter().getCount() == 2);
        assertTrue(item(1).isIncoming());
        // populateItems makes the ListView create its child rows, so row 1 can be read.
        shadowOf(list).populateItems();
        LinearLayout row = (LinearLayout) list.getChildAt(1);
        assertEquals("Thank you", ((TextView) row.findViewById(org.calretro.common.R.id.feedbackText)).getText().toString());
        // Incoming messages are laid out on the left, and only the horizontal bits of the gravity
        // are compared.
        assertEquals(Gravity.LEFT, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void refusedOrUnreachableSendShowsErrorAndKeepsText() {
        String error = controller.get().getString(org.calretro.common.R.string.main_feedback_sent_error);
        // A message of one space must end in the error toast and stay in the input.
        message.setText(" ");
        send.performClick();
        Screens.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(" ", message.getText().toString());

        // With the server stopped the address is unreachable, and the same error toast is
        // expected; neither attempt adds anything to the list.
        service.stop(0);
        message.setText("Hello?");
        send.performClick();
        Screens.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals("Hello?", message.getText().toString());
        assertEquals(0, list.getAdapter().getCount());
    }
}
