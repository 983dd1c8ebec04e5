/*
 * A popup that shows the course in curCourse. It fills its two text views each time it drops down
 * below an anchor.
 */
package cn.talnono.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.domain.Course;

/** The home screen's drop-down: the current course's name and its validity. */
public class HomePopWindow extends PopupWindow {

    /**
     * The caller sets this before each showing. When it is null, the texts from the previous
     * showing stay.
     */
    public Course curCourse;
    private final View content;

    public HomePopWindow(Activity activity) {
        super(activity);
        content = activity.getLayoutInflater().inflate(R.layout.popup_home, null);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A transparent background. With focus set, touches outside the popup and the back key
        // close it.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (curCourse != null) {
            TextView name = (TextView) content.findViewById(R.id.pop_course_name);
            TextView time = (TextView) content.findViewById(R.id.pop_course_endtime);
            name.setText(curCourse.getCourseName());
            // A null end time shows as empty text.
            time.setText(curCourse.getEndTime() == null ? "" : curCourse.getEndTime());
        }
        super.showAsDropDown(anchor);
    }
}
