/*
 * getView binds each FeedbackItem from setItems onto a recycled or newly inflated row, setting its
 * text and a date-and-time string from the item's time. The item's incoming flag decides both the
 * row's side and its background. The list is held by reference, so the caller's later changes
 * appear only after another setItems.
 */
package org.calretro.common;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per feedback message with its text and time; replies stand on the left on their own
 * colour, sent messages on the right.
 */
public class FeedbackListAdapter extends BaseAdapter {
    private final Context context;
    private List<FeedbackItem> items = new ArrayList<FeedbackItem>();

    public FeedbackListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FeedbackItem> items) {
        // notifyDataSetChanged makes the ListView call getCount and getView again. A null list
        // would make getCount throw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FeedbackItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root of item_feedback to be a LinearLayout, because setGravity
        // below is called on the row itself.
        LinearLayout row = (LinearLayout) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_feedback, parent, false));
        FeedbackItem item = getItem(position);

        ((TextView) row.findViewById(R.id.feedbackText)).setText(item.getText());
        ((TextView) row.findViewById(R.id.feedbackTime)).setText(
                DateUtils.formatDateTime(context, item.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));

        // Both gravity and background are set on every bind in both branches. Without that, a
        // recycled reply row would keep its left side and reply colour when it shows a sent
        // message.
        row.setGravity(item.isIncoming() ? Gravity.LEFT : Gravity.RIGHT);
        row.setBackgroundResource(item.isIncoming() ? R.color.feedback_reply : R.color.feedback_sent);
        return row;
    }
}
