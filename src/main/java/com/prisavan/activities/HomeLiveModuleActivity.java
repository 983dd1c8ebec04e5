/*
 * Hosts HomeLiveModuleFragment in the shared featured-course layout, handing it the launching
 * intent's extras, including categoryId, unchanged as its arguments.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan.R;
import com.prisavan.fragments.HomeLiveModuleFragment;

/**
 * 直播课程模块；已购买直播模块后带 categoryId 打开，显示首页的直播模块。
 */
public class HomeLiveModuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_featured_course_layout);
        // After recreation the fragment manager restores the fragment itself, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            HomeLiveModuleFragment fragment = new HomeLiveModuleFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, fragment).commit();
        }
    }
}
