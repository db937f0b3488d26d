/*
 * One row per running task with its icon, name, CPU and memory figures, and a button that hands
 * the task to the Handler to be ended.
 */
package com.eltaria.battery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaria.battery.core.Task;

import java.util.ArrayList;
import java.util.List;

public class AppsListAdapter extends BaseAdapter
{
	/**
	 * The adapter never ends a task itself; each row's end button passes its own Task to this
	 * callback.
	 */
	public interface Handler
	{
		void onEndTask(Task task);
	}

	private Context context;
	private Handler handler;
	private List<Task> tasks = new ArrayList<Task>();

	public AppsListAdapter(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
	}

	public void setTasks(List<Task> tasks)
	{
		// Keeps the caller's list itself, not a copy. Changes the caller makes to it later show
		// only after another notifyDataSetChanged, and a null list would make getCount throw.
		this.tasks = tasks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return tasks.size();
	}

	@Override
	public Task getItem(int position)
	{
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, so an id stays with a row slot rather than with a task when the
		// list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflating with parent and false gives the row the parent's layout params but leaves
		// attaching it to the ListView.
		View row = convertView != null ? convertView
			: LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
		final Task task = getItem(position);

		((ImageView)row.findViewById(R.id.appIcon)).setImageDrawable(task.getIcon());
		((TextView)row.findViewById(R.id.appName)).setText(task.getName());
		((TextView)row.findViewById(R.id.appUsage)).setText(
			context.getString(R.string.apps_usage, task.getCPU(), task.getMemory()));

		// The listener is set again on every bind, so a recycled row reports the task now at its
		// position, not the one it first showed.
		row.findViewById(R.id.appEnd).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handler.onEndTask(task);
			}
		});
		return row;
	}
}
