/*
 * Lists running tasks and refreshes the list every three seconds while the fragment is resumed.
 * onCreateView must run first, because it creates the adapter and TaskManager that the refresh
 * loop uses. onResume starts the loop and onPause stops it. Ending a task from the list forces an
 * immediate refresh.
 */
package com.eltaria.battery;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.eltaria.battery.core.Task;
import com.eltaria.battery.core.TaskManager;

import org.calretro.common.BaseFragment;

public class AppsFragment extends BaseFragment implements AppsListAdapter.Handler
{	
	private TaskManager manager;
	private AppsListAdapter adapter;
	/**
	 * Reposts itself after every run, so the loop continues until removeCallbacks drops the
	 * pending post.
	 */
	private Runnable refreshRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			adapter.setTasks(manager.getRunningTasks());
			handler.postDelayed(refreshRunnable, 3000);
		}
	};
    private android.os.Handler handler = new android.os.Handler();

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_apps, container, false);
		SherlockFragmentActivity context = getSherlockActivity();
		ListView list = (ListView)root.findViewById(R.id.listApps);
		
		adapter = new AppsListAdapter(context, this);
		list.setAdapter(adapter);
		list.setEmptyView(root.findViewById(R.id.emptyView));
		
		manager = new TaskManager((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE), context.getPackageManager());
		
		return root;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		handler.postDelayed(refreshRunnable, 0);
	}
	
	@Override
	public void onPause()
	{
		handler.removeCallbacks(refreshRunnable);
		super.onPause();
	}
	
	@Override
	public void onEndTask(Task task)
	{
		// End process package
		manager.endApp(task.getPackageName());
		
		// Fast refresh the list
		handler.removeCallbacks(refreshRunnable);
		// Removing the pending post first keeps one refresh chain; otherwise two self-reposting
		// chains would run side by side.
		handler.postDelayed(refreshRunnable, 0);
	}
}
