/*
 * A base fragment that creates its own Settings and listens for preference changes while it
 * exists, and offers empty hooks (onPreferenceChanged, refreshUI, filter) for subclasses to
 * override. Background work goes through a JobRunner that the owner must supply with setRunner
 * before execute or executeWithMessage is called. The view helpers look up widgets in getView(),
 * so most of them may only be called while the fragment's view exists. On detach it clears the
 * support library's private child fragment manager through reflection.
 */
package org.calretro.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.lang.reflect.Field;

public class BaseFragment extends SherlockFragment implements Settings.Observer {

    /**
     * Looked up once per class load; stays null when the support library has no field of this
     * name, and onDetach then skips the reset.
     */
    private static final Field sChildFragmentManagerField;

    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        sChildFragmentManagerField = f;
    }

    private JobRunner runner;
    protected Settings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new Settings(getSherlockActivity());
        // Registered here and removed in onDestroy, so the observer lives exactly as long as the
        // fragment.
        settings.addObserver(this);
    }

    @Override
    public void onDestroy() {
        settings.removeObserver(this);

        super.onDestroy();
    }

    @Override
    public void onPreferenceChanged(String preference) {

    }

    public void refreshUI() {
    }

    public String getCtrlText(int viewId) {
        TextView txt = (TextView) getView().findViewById(viewId);

        return txt != null ? txt.getText().toString() : null;
    }

    public void setCtrlText(int viewId, int textId) {
        TextView txt = (TextView) getView().findViewById(viewId);

        if (txt != null) {
            txt.setText(getString(textId));
        }
    }

    public void setCtrlText(int viewId, String text) {
        TextView txt = (TextView) getView().findViewById(viewId);

        if (txt != null) {
            txt.setText(text);
        }
    }

    /**
     * Takes an explicit root because it is meant for use inside onCreateView, before getView()
     * returns the new view.
     */
    public void addCheckListener(View root, int checkId, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox check = (CheckBox) root.findViewById(checkId);

        if (check != null) {
            check.setOnCheckedChangeListener(listener);
        }
    }

    public void addClickListener(int viewId, View.OnClickListener listener) {
        // Unlike the other helpers, this one does nothing when the view has not been created yet.
        if (getView() != null) {
            View v = getView().findViewById(viewId);

            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    public void setCheck(int checkId, boolean checked) {
        CheckBox chk = (CheckBox) getView().findViewById(checkId);

        if (chk != null) {
            chk.setChecked(checked);
        }
    }

    public void setRunner(JobRunner runner) {
        this.runner = runner;
    }

    protected JobRunner getRunner() {
        return runner;
    }

    protected void execute(JobRunner.Job job) {
        // runner is null until setRunner is called.
        runner.runBackground(job);
    }

    protected void executeWithMessage(int messageStringId, JobRunner.Job job) {
        runner.run(messageStringId, job);
    }

    public void filter(String filter) {
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the support library's child fragment manager so a re-attached fragment gets a fresh one
        if (sChildFragmentManagerField != null) {
            try {
                sChildFragmentManagerField.set(this, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
