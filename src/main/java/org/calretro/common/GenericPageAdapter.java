/*
 * Two parallel lists feed the pager: addFragment appends a fragment and its title resource at the
 * same index, and getItem, getCount and getPageTitle read both lists by position.
 */
package org.calretro.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages in the order they were added, each titled by its string resource.
 */
public class GenericPageAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    /**
     * Only addFragment adds to either list, so titles and fragments always have the same length.
     */
    private final List<Integer> titles = new ArrayList<Integer>();

    public GenericPageAdapter(FragmentManager manager, Context context) {
        super(manager);
        this.context = context;
    }

    public void addFragment(BaseFragment fragment, int titleResId) {
        fragments.add(fragment);
        titles.add(titleResId);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is resolved each time it is asked for, so it follows the context's current
        // resources.
        return context.getString(titles.get(position));
    }
}
