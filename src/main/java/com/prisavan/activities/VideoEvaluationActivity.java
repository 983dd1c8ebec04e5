package com.prisavan.activities;

/**
 * 视频评价；看完视频后带 module、videoid 打开，与直播评价同一页面。
 */
public class VideoEvaluationActivity extends LiveEvaluationActivity {
}
