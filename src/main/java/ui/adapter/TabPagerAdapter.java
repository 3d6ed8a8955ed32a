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
 * Holds four fixed pages, created once when the adapter is built; positions 0 to 3 map to them in
 * order.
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
        // Returns the same instance every time rather than a new fragment, so getItem and the
        // pager share one object per page.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    public BaseFragment getItem(int position) {
        return fragments.get(position);
    }
}
