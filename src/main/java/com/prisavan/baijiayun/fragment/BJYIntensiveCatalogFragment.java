/*
 * Routes a video picked in the shared catalogue to the Baijiayun lecture page, and does nothing
 * when the fragment is hosted by any other activity.
 */
package com.prisavan.baijiayun.fragment;

import com.prisavan.baijiayun.activity.BJYPlayIntensiveLectureVideoActivityNew;
import com.prisavan.fragments.IntensiveCatalogFragment;

/**
 * Catalogue tab of an intensive lecture played with the Baijiayun player: the same catalogue,
 * with the picked video handed to BJYPlayIntensiveLectureVideoActivityNew.
 */
public class BJYIntensiveCatalogFragment extends IntensiveCatalogFragment {

    @Override
    protected void onVideoSelected(int groupPosition, Row row) {
        if (!(getActivity() instanceof BJYPlayIntensiveLectureVideoActivityNew)) {
            return;
        }
        BJYPlayIntensiveLectureVideoActivityNew page = (BJYPlayIntensiveLectureVideoActivityNew) getActivity();
        // A negative last selects the lecture without a position; otherwise last is passed along
        // as the position to use.
        if (row.last < 0) {
            page.selectLecture(row.id, groupPosition, row.child);
        } else {
            page.selectLectureWithPosition(row.id, groupPosition, row.child, row.last);
        }
    }
}
