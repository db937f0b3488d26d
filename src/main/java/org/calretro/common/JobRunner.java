/*
 * Both instance methods pass start a Runnable that closes their progress feedback: run's dismisses
 * a modal, indeterminate ProgressDialog showing the given message, and runBackground's calls
 * hideProgress after showProgress. start calls doUIBefore directly on the calling thread, so a
 * caller must already be on the UI thread for doUIBefore to run there. The Runnable always runs
 * after doUIAfter.
 */
package org.calretro.common;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Job: doUIBefore on the UI thread, doWork on a background thread, then doUIAfter on the UI
 * thread. The activity shows a progress dialog or its spinner meanwhile; the static run shows
 * nothing.
 */
@SuppressWarnings("deprecation")
public class JobRunner {

    public static abstract class Job {
        public void doUIBefore() {
        }

        public abstract void doWork();

        public void doUIAfter() {
        }
    }

    private final BaseActivity activity;

    public JobRunner(BaseActivity activity) {
        this.activity = activity;
    }

    public void run(int messageStringId, Job job) {
        final ProgressDialog dialog = ProgressDialog.show(activity, null, activity.getString(messageStringId), true);

        start(job, new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    public void runBackground(Job job) {
        activity.showProgress();

        start(job, new Runnable() {
            @Override
            public void run() {
                activity.hideProgress();
            }
        });
    }

    public static void run(Job job) {
        start(job, null);
    }

    private static void start(final Job job, final Runnable done) {
        // The Handler is bound to the main looper, not to the caller's thread, so the post from
        // the worker thread lands on the UI thread.
        final Handler ui = new Handler(Looper.getMainLooper());

        job.doUIBefore();
        new Thread() {
            @Override
            public void run() {
                job.doWork();

                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        job.doUIAfter();
                        // done is null only for the static run, which shows no progress.
                        if (done != null) {
                            done.run();
                        }
                    }
                });
            }
        }.start();
    }
}
