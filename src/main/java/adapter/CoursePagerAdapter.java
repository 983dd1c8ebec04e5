/*
 * Pager over a list of fragments, with tab titles taken from a parallel exam list when one is
 * supplied. setData replaces both lists together and redraws.
 */
package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prisavan.bean.ExamByCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 固定一组 Fragment 的 ViewPager 适配器；给了考试列表时，页标题取对应考试的名称（供 TabLayout 使用）。
 */
public class CoursePagerAdapter extends FragmentPagerAdapter {

    /**
     * Starts empty, giving zero pages with the one-argument constructor until setData.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<ExamByCategory.ExamListBean> exams;

    public CoursePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public CoursePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public void setData(List<Fragment> fragments, List<ExamByCategory.ExamListBean> exams) {
        this.fragments = fragments;
        this.exams = exams;
        notifyDataSetChanged();
    }

    @NonNull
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
        // Titles come by index from the exam list; with no exams, or a position past its end, the
        // result is null and that tab has no title.
        if (exams != null && position < exams.size()) {
            return exams.get(position).getTitle();
        }
        return null;
    }
}
