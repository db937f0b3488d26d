/*
 * A feedback screen that shows earlier messages in a list and lets the user send a new one. On
 * each resume the list is reloaded through the FeedbackClient on the runner and handed to the
 * adapter. Sending reads the message field, posts it with the client and, on a result of zero,
 * clears the field and reloads the list; any other result shows an error toast.
 */
package org.calretro.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Guards against a second send while one is in progress; reset only in doUIAfter.
     */
    private boolean started = false;

    private FeedbackListAdapter adapter;

    private FeedbackClient client;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feedback, container, false);

        client = new FeedbackClient(getSherlockActivity());
        adapter = new FeedbackListAdapter(getSherlockActivity());

        ListView list = (ListView) root.findViewById(R.id.feedbackList);
        list.setAdapter(adapter);
        // The empty view is shown by the ListView whenever the adapter has no items.
        list.setEmptyView(root.findViewById(R.id.empty));

        root.findViewById(R.id.send).setOnClickListener(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshList();
    }

    private void refreshList() {
        execute(new JobRunner.Job() {

            // Carries the items fetched in doWork over to doUIAfter.
            private List<FeedbackItem> items;

            @Override
            public void doWork() {
                items = client.getItems();
            }

            @Override
            public void doUIAfter() {
                adapter.setItems(items);
            }
        });
    }

    public void onSendFeedback() {
        if (!started) {
            started = true;

            execute(new JobRunner.Job() {
                private int result;
                private String message;

                @Override
                public void doUIBefore() {
                    // The text is read from the view in doUIBefore and kept in a field, so doWork
                    // needs no view access.
                    message = getCtrlText(R.id.message);
                }

                @Override
                public void doWork() {
                    result = client.addItem(message);
                }

                @Override
                public void doUIAfter() {
                    // Zero means the item was accepted; for example, a result of 1 leaves the text
                    // in place so the user can retry.
                    if (result == 0) {
                        setCtrlText(R.id.message, "");

                        refreshList();
                    } else {
                        Toast.makeText(getSherlockActivity(), R.string.main_feedback_sent_error, Toast.LENGTH_LONG).show();
                    }

                    started = false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send) {
            onSendFeedback();
        }
    }
}
