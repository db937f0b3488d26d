/*
 * A base activity that gives each screen a shared JobRunner and Settings, an indeterminate
 * progress indicator in the action bar, small helpers to read and write text and check-box views
 * by id, and an optional banner ad. Subclasses call super.onCreate first, which sets up the
 * progress feature, runner and settings, and then use execute or executeWithMessage to hand work
 * to the runner. The ad view found by loadAds is kept in a field so onDestroy can release it.
 */
package org.calretro.common;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BaseActivity extends SherlockFragmentActivity {
    protected AdView adView;
    protected JobRunner runner;
    protected Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before any content view is set, so subclasses must
        // call super.onCreate before setContentView.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        
        runner = new JobRunner(this);
        settings = new Settings(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The indicator is cleared on every resume, so a spinner left on by an earlier job is not
        // still showing when the screen comes back.
        hideProgress();
    }

    protected void execute(JobRunner.Job job) {
        runner.runBackground(job);
    }

    /**
     * messageId is a string resource id passed on to JobRunner.run, unlike execute, which uses
     * runBackground.
     */
    protected void executeWithMessage(int messageId, JobRunner.Job job) {
        runner.run(messageId, job);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The home (up) button acts like the back key, and the item is still passed to the
    	// superclass, whose return value is the result.
    	if (item.getItemId() == android.R.id.home) {
	   		onBackPressed();
	   	}
	   	
        return super.onOptionsItemSelected(item);
    }

    /**
     * Convenience method to show progress bar regardless of device version
     */
    public void showProgress() {
        // Any exception from either call is ignored, so a failure leaves the indicator as it was.
        try {
            getSherlock().setProgressBarIndeterminateVisibility(true);
            setSupportProgressBarIndeterminateVisibility(true);
        } catch (Exception ex) {

        }
    }

    /**
     * Convenience method to hide progress bar regardless of device version
     */
    public void hideProgress() {
        try {
            getSherlock().setProgressBarIndeterminateVisibility(false);
            setSupportProgressBarIndeterminateVisibility(false);
        } catch (Exception ex) {

        }
    }

    protected void setCtrlText(int ctrlId, String text) {
        TextView txt = (TextView) findViewById(ctrlId);

        if (txt != null) {
            txt.setText(text);
        }
    }

    protected String getCtrlText(int ctrlId) {
        TextView txt = (TextView) findViewById(ctrlId);

        // Returns null when no TextView has this id in the current layout.
        return txt != null ? txt.getText().toString() : null;
    }

    protected void setCheck(int ctrlId, boolean checked) {
        CheckBox check = (CheckBox) findViewById(ctrlId);

        if (check != null) {
            check.setChecked(checked);
        }
    }

    protected boolean getCheck(int ctrlId) {
        CheckBox check = (CheckBox) findViewById(ctrlId);

        // A missing check box reads as unchecked.
        return check != null ? check.isChecked() : false;
    }

    protected void loadAds(int adsView) {
        // Look up the AdView as a resource and load a request.
        adView = (AdView) this.findViewById(adsView);

        if (adView != null) {
            AdListener listener = new AdListener() {

                @Override
                public void onAdLoaded() {
                    // The ad view is shown only once an ad has actually loaded; until then it
                    // keeps whatever visibility the layout gave it.
                    adView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            };

            adView.setAdListener(listener);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
        }
    }
    
    @Override
    protected void onDestroy() {
    	// adView is set only when loadAds found the view, so screens without ads skip this.
    	if (adView != null) {
    		adView.destroy();
    	}
    	
    	super.onDestroy();
    }
}
