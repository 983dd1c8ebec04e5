/*
 * Holds only the callback interface, with no state or behaviour of its own.
 */
package adapter;

import android.view.View;

import com.prisavan.bean.MyCourseNewModel;

/**
 * 我的课程页的回调：智能题库卡片（QuestionBankAdapter）点击交给宿主页面处理。
 */
public class ConfigUtils {

    public interface ReloadListener {
        void onCourseItemClick(View view, int position, MyCourseNewModel model);
    }
}
