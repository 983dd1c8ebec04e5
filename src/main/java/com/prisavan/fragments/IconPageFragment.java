/*
 * Draws one page of entry icons as a grid over a module list handed in through the constructor,
 * and keeps a MainActivity for opening modules. A click looks up the module by position in that
 * same list. It then either jumps to the module's push target or opens the module through
 * CourseEntryHelper on the stored MainActivity.
 */
package com.prisavan.fragments;

import adapter.IconGridAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.CourseEntryHelper;
import util.JumpManager;

import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the home page's entry icons. An icon with a push target jumps there; any other
 * opens its module of the course.
 */
@SuppressLint("ValidFragment")
public class IconPageFragment extends BaseFragmentNew {

    private List<Model> modules;
    private MainActivity mainActivity;

    /** Needed so the system can re-create the fragment; the page is then empty. */
    public IconPageFragment() {
        // The activity is null here, so modules without a push would do nothing on a tap.
        this(new ArrayList<>(), null);
    }

    public IconPageFragment(List<Model> modules, MainActivity mainActivity) {
        // A null list becomes an empty one, so the adapter and the click lookup never see null.
        this.modules = modules == null ? new ArrayList<>() : modules;
        this.mainActivity = mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_icon_page, container, false);
        RecyclerView iconRecycler = (RecyclerView) view.findViewById(R.id.home_icon_rv);
        // Template 1 shows five icons a row, the others four.
        int columns = MainActivity.homeSelectCourse != null && MainActivity.homeSelectCourse.getTemplateId() == 1 ? 5 : 4;
        iconRecycler.setLayoutManager(new GridLayoutManager(context, columns));
        IconGridAdapter adapter = new IconGridAdapter(modules);
        adapter.setOnItemClickListener((itemView, position) -> open(modules.get(position)));
        iconRecycler.setAdapter(adapter);
        return view;
    }

    private void open(Model model) {
        if (model == null) {
            return;
        }
        // A module jumps when it has a push whose isUrl is not "-1", including a null isUrl.
        // Otherwise it falls through to opening the module.
        if (model.getPush() != null && !"-1".equals(model.getPush().getIsUrl())) {
            JumpManager.getInstance().jump(context, new JumpParam().setGtPush(model.getPush().toString()));
        } else if (mainActivity != null) {
            new CourseEntryHelper(model.getModule(), model.getTitle(), mainActivity).open();
        }
    }
}
