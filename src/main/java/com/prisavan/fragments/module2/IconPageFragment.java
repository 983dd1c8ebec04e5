/*
 * Shows one page of study-module icons in a grid and opens the tapped module through
 * CourseEntryHelper. The two-argument constructor keeps the list and the host in fields and also
 * stores a copy of the list in the arguments Bundle. onCreateView reads the list back from the
 * arguments when the field is empty, then builds the grid and its click handling.
 */
package com.prisavan.fragments.module2;

import adapter.IconModuleAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.CourseEntryHelper;

import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.StudyModuleMsg;
import com.prisavan.fragments.BaseFragmentNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 图标页
 */
@SuppressLint("ValidFragment")
public class IconPageFragment extends BaseFragmentNew {

    private RecyclerView rvIcon;

    //适配器
    private IconModuleAdapter iconModuleAdapter;

    //数据
    private List<StudyModuleMsg.Module> modules;

    //主页
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After the system re-creates the fragment both fields are null, so the list comes from
        // the arguments and the host from getActivity; when modules is already set, mainActivity
        // keeps the constructor's value.
        if (modules == null && getArguments() != null) {
            modules = (List<StudyModuleMsg.Module>) getArguments().getSerializable("modules");
            mainActivity = (MainActivity) getActivity();
        }
        View root = inflater.inflate(R.layout.fragment_icon_page, null);
        rvIcon = root.findViewById(R.id.icon_rv);
        // Template id 1 on the selected course gives five columns; any other id, or no course,
        // gives four.
        GridLayoutManager layoutManager = new GridLayoutManager(context, MainActivity.homeSelectCourse != null
                && MainActivity.homeSelectCourse.getTemplateId() == 1 ? 5 : 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rvIcon.setLayoutManager(layoutManager);
        iconModuleAdapter = new IconModuleAdapter(modules);
        rvIcon.setAdapter(iconModuleAdapter);
        // The modules list is passed in through the constructor. After a restore through the
        // no-argument constructor it comes from the arguments.
        iconModuleAdapter.notifyDataSetChanged();
        iconModuleAdapter.setIconClickListener(new IconModuleAdapter.IconModuleClickListener() {
            @Override
            public void onIconClick(View view) {
                // Maps the tapped view to its layout position, which indexes modules.
                int clickPosition = rvIcon.getChildLayoutPosition(view);
                // The module value goes through Integer.valueOf, so it must hold a whole number.
                CourseEntryHelper courseEntryHelper = new CourseEntryHelper(Integer.valueOf(modules.get(clickPosition).getModule()), modules.get(clickPosition).getTitle(), mainActivity);
                courseEntryHelper.start();
            }

            @Override
            public void onIconLongClick(View view) {

            }
        });
        return root;
    }

    @SuppressLint("ValidFragment")
    public IconPageFragment(List<StudyModuleMsg.Module> modules, MainActivity mainActivity) {
        super();
        this.modules = modules;
        this.mainActivity = mainActivity;
        Bundle arguments = new Bundle();
        // Stores a copy as an ArrayList, so the arguments hold a Serializable list even when the
        // given List is another type.
        arguments.putSerializable("modules", new ArrayList<>(modules));
        setArguments(arguments);
    }

    /**
     * Needed so the system can re-create the fragment. modules and mainActivity are then read
     * back in onCreateView, from the arguments and the host.
     */
    public IconPageFragment() {
    }
}
