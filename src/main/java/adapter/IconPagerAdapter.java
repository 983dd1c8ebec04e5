/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry, returning the stored
 * instance for each position.
 */
package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页图标分页（每页一个 IconPageFragment）
 */
public class IconPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> pages;

    public IconPagerAdapter(FragmentManager fm, List<Fragment> pages) {
        // With this behavior only the visible page's fragment reaches RESUMED; the others stop at
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }
}
