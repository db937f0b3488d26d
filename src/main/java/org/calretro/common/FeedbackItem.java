/*
 * A value object holding one feedback message's text, its time and whether it is incoming rather
 * than sent by the user.
 */
package org.calretro.common;

public class FeedbackItem {
    private String text;
    private long time;
    private boolean incoming;

    public FeedbackItem(String text, long time, boolean incoming) {
        this.text = text;
        this.time = time;
        this.incoming = incoming;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public boolean isIncoming() {
        return incoming;
    }
}
