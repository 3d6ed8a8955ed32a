package ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.settings.BaseFragment;
import app.settings.FirstPageFragment;
import app.settings.SecondPageFragment;
import app.settings.HistoryFragment;
import app.settings.SettingFragment;

import java.util.ArrayList;

/**
 * Holds four fixed pages; positions 0 to 3 map to them in order, and a page is created anew
 * whenever the pager requests it.
 */
public class TabPagerAdapter extends FragmentStateAdapter {

    private final ArrayList<BaseFragment> fragments = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
        super(fm, lifecycle);
        fragments.clear();
        fragments.add(new FirstPageFragment());
        fragments.add(new SecondPageFragment());
        fragments.add(new HistoryFragment());
        fragments.add(new SettingFragment());
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns a new fragment each time and records it, so getItem and the pager share one
        // object per page.
        BaseFragment fragment;
        switch (position) {
            case 0:
                fragment = new FirstPageFragment();
                break;
            case 1:
                fragment = new SecondPageFragment();
                break;
            case 2:
                fragment = new HistoryFragment();
                break;
            default:
                fragment = new SettingFragment();
                break;
        }
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    public BaseFragment getItem(int position) {
        return fragments.get(position);
    }
}
