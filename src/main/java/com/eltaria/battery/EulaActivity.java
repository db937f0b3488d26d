/*
 * The entry screen that shows the EULA from app assets until it has been accepted once. Acceptance
 * is stored in eula.accepted. The anonymous-usage checkbox state is stored in aur.accepted.
 * Accepting, or finding an earlier acceptance, opens MainActivity and closes this screen. Refusing
 * only closes this screen.
 */
package com.eltaria.battery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.calretro.common.BaseActivity;

public class EulaActivity extends BaseActivity
{
    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setIcon(R.drawable.battery_icon);
        
        // After the first acceptance, every launch skips the layout and goes straight to the main
        // screen.
        if (settings.getBoolean("eula.accepted"))
        {
            proceedToApplication();
        }
        else
        {
            setContentView(R.layout.activity_eula);
	        
	        WebView w = (WebView)findViewById(R.id.eula_webView);
	        w.getSettings().setSupportZoom(false);
	        w.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	        w.loadUrl("file:///android_asset/eula_en.html");
        }
    }

    // ===========================================================
    // Event Handlers
    // ===========================================================
	
	public void onClickAnonymousText(View view)
	{
		// The null check means that, without the EULA layout set, the call does nothing.
		CheckBox check = (CheckBox)findViewById(R.id.anonimousCheck);
        if (check != null)
        {
        	check.toggle();
        }
	}

	public void onEulaAccept(View view)
    {
        settings.setBoolean("eula.accepted", true);
        // Only the checkbox state at the moment of acceptance is stored.
        settings.setBoolean("aur.accepted", getCheck(R.id.anonimousCheck));
        proceedToApplication();         
    }

    public void onEulaRefuse(View view)
    {
        finish();
    }
    
    // ===========================================================
    // Methods
    // ===========================================================
    
    protected void proceedToApplication()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so back from the main screen does not
        // return here.
        finish();
    }
}
