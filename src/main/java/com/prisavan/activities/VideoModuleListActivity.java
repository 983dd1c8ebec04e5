/*
 * Forwards to a video page and closes without showing any layout. A Videosource of 3 picks the
 * Baijiayun page; any other or missing value picks ViewVideoAct.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;

import com.prisavan.baijiayun.activity.BJYViewVideoAct;

/**
 * 会员视频模块列表；由我的课程页带 videoProductID、Videosource、moduletitle、moduleid、courseId 打开。
 * 模块的视频由视频页加载（视频源 3 为百家云视频页），本页把参数交给它后关闭。
 */
public class VideoModuleListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Intent intent = new Intent(this, in.getIntExtra("Videosource", 0) == 3 ? BJYViewVideoAct.class : ViewVideoAct.class);
        // Extras are renamed for the video page: moduleid becomes module, moduletitle becomes
        // title, and videoProductID becomes memberSystemid.
        intent.putExtra("module", in.getStringExtra("moduleid"));
        intent.putExtra("title", in.getStringExtra("moduletitle"));
        intent.putExtra("courseId", in.getStringExtra("courseId"));
        intent.putExtra("memberSystemid", in.getStringExtra("videoProductID"));
        startActivity(intent);
        finish();
    }
}
