/*
 * Reads the video JSON argument and fills in a teacher's name, detail text and network image. When
 * no teacher name is found, only the empty message shows.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;

import org.json.JSONObject;

/**
 * Teacher tab of a video page: the teacher of the video in argument "motionVideoData" (its JSON
 * keys "teacher", "teachericon" and "teacherdetail").
 */
public class IntroductionTeachersFragment extends BaseFragmentNew {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduction_teachers, container, false);
        LinearLayout teacherLayout = (LinearLayout) view.findViewById(R.id.teacher_info_ll);
        NetworkImageView iconImage = (NetworkImageView) view.findViewById(R.id.teacher_icon_iv);
        TextView nameText = (TextView) view.findViewById(R.id.teacher_name_tv);
        TextView detailText = (TextView) view.findViewById(R.id.teacher_detail_tv);
        TextView emptyText = (TextView) view.findViewById(R.id.teacher_empty_tv);

        JSONObject video = null;
        try {
            // A missing argument or an empty text skips parsing and leads to the empty state.
            String json = getArguments() == null ? null : getArguments().getString("motionVideoData");
            video = TextUtils.isEmpty(json) ? null : new JSONObject(json);
        } catch (Exception ignored) {
            // "null" or a broken text: no teacher to show.
        }
        String name = video == null ? "" : video.optString("teacher");
        // The empty state depends only on the name, so a teacher with an icon or details but no
        // name is still hidden.
        if (TextUtils.isEmpty(name)) {
            teacherLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            return view;
        }
        emptyText.setVisibility(View.GONE);
        nameText.setText(name);
        // video is non-null here, because a non-empty name could only come from it.
        detailText.setText(video.optString("teacherdetail"));
        String icon = video.optString("teachericon");
        // The image is set only when there is both a URL and a loader; otherwise the icon view
        // keeps whatever its layout shows.
        if (!TextUtils.isEmpty(icon) && App.imageLoader != null) {
            iconImage.setImageUrl(icon, App.imageLoader);
        }
        return view;
    }
}
