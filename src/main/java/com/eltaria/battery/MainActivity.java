/*
 * The main tabbed screen. It starts BatteryService, builds a ViewPager of five fragments with a
 * sliding tab strip, loads ads and offers a share action. Each fragment gets the activity's shared
 * runner before it is added, so fragments such as DashboardFragment can run jobs through
 * getRunner. The order of addFragment calls sets the order of the tabs.
 */
package com.eltaria.battery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eltaria.battery.core.BatteryService;
import com.astuetz.PagerSlidingTabStrip;

import org.calretro.common.BaseActivity;
import org.calretro.common.BaseFragment;
import org.calretro.common.FeedbackFragment;
import org.calretro.common.GenericPageAdapter;

public class MainActivity extends BaseActivity
{
	/**
	 * The share item is the only menu item, so this id only needs to be Menu.FIRST.
	 */
	private static final int MENU_SHARE = Menu.FIRST;

	private GenericPageAdapter adapter;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{	
		// Call the base class
        super.onCreate(savedInstanceState);

        // Start the service
        BatteryService.start(this);
        
        // Initialize layout
        setContentView(R.layout.activity_main);

        // Init sliding menu
        initSideMenu();
        
        // Load ads
        loadAds(R.id.adView);		      
    } 
	
	private void initSideMenu()
	{        
		// Initialize the adapters
        adapter = new GenericPageAdapter(getSupportFragmentManager(), this);

        // Initialize pages
        initSideMenuItems();

        // Bind the tabs to the pager 
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
	}
	
    private void addFragment(final BaseFragment fragment, final int resTitleId)
    {
    	// The runner must be set here, before the fragment is resumed; DashboardFragment uses it
    	// when its switch changes.
    	fragment.setRunner(runner);
        adapter.addFragment(fragment, resTitleId);
    }
	
	private void initSideMenuItems()
	{
        // The dashboard is added first, so it is the first tab.
        addFragment(new DashboardFragment(), R.string.dashboard_title);
        addFragment(new ProfileFragment(), R.string.dashboard_configure_saver);
        addFragment(new DeviceFragment(), R.string.dashboard_configure_device);
        addFragment(new AppsFragment(), R.string.dashboard_running_apps);
        addFragment(new FeedbackFragment(), R.string.dashboard_send_feedback);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
        MenuItem item;
        item = menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.app_name);
        item.setIcon(R.drawable.icon_share);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
        {
        case MENU_SHARE:
            onMenuShare();
            break;
        }
        
        // The base class still receives every item, including the share item already handled
        // above.
        return super.onOptionsItemSelected(item);
	}
	
	private void onMenuShare()
	{
    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		// Plain text type, so any app that accepts text can appear in the chooser.
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share));
		startActivity(Intent.createChooser(sharingIntent,"Share via"));
	}
}
