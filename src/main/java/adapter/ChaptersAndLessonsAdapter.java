/*
 * Maps a ChaptersAndLessons response onto TreeListAdapter: the groups are the chapters in data's
 * list, and the children are each chapter's onelist.
 */
package adapter;

import android.content.Context;

import com.prisavan.bean.ChaptersAndLessons;

import java.util.List;

/**
 * 以 ChaptersAndLessons 为数据的章节目录：组为章，子项为章下的节
 */
abstract class ChaptersAndLessonsAdapter
        extends TreeListAdapter<ChaptersAndLessons.ListBean, ChaptersAndLessons.ListBean.OnelistBean> {

    protected final Context context;
    protected final ChaptersAndLessons data;

    ChaptersAndLessonsAdapter(Context context, ChaptersAndLessons data) {
        this.context = context;
        this.data = data;
    }

    @Override
    protected List<ChaptersAndLessons.ListBean> groups() {
        // Null data yields a null group list, not an empty one.
        return data == null ? null : data.getList();
    }

    @Override
    protected List<ChaptersAndLessons.ListBean.OnelistBean> children(int groupPosition) {
        // Goes through getGroup, so the position must be valid for the current list.
        return getGroup(groupPosition).getOnelist();
    }
}
