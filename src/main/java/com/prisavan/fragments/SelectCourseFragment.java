/*
 * Shows the exams of the category chosen on the home screen as tabs over a pager, one course list
 * per exam. onCreateView reads the chosen id and ensureCategory either sends the user back to the
 * home tab or calls loadExamCategories, which posts action 1680. handleResponse finds the industry
 * whose exam list contains that id, remembers it in curCategory with its index in selectedIndex,
 * and posts message 1680. handleMessage then calls showExamTabs, which builds the pages and
 * selects the remembered tab. A bottom dialog grid lets the user jump to another exam, and the
 * retry button runs ensureCategory again.
 */
package com.prisavan.fragments;

import adapter.CoursePagerAdapter;
import adapter.ExamGridAdapter;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dialog.BottomDialog;

import util.LogUtil;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.view.ConfirmDialogBuilder;
import com.prisavan.view.ScrollableViewPager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCourseFragment extends BaseFragmentNew implements View.OnClickListener {
    private View rootView;
    private MainActivity mainActivity;
    /**
     * Exam id used to find the matching exam in the response and, after a grid pick, the id of the
     * picked exam.
     */
    private String categoryId;//选择考试类别ID
    private ScrollableViewPager viewPager;
    private ImageView chooseButton;
    private List<Fragment> fragments = new ArrayList<>();
    public static boolean isFirstIn = false;
    private LinearLayout emptyLayout;

    /**
     * Industry whose exam list holds categoryId; it is set in handleResponse and read by
     * showExamTabs and the grid dialog.
     */
    private ExamByCategory curCategory;
    private ExamGridAdapter gridAdapter;
    /**
     * Index of the exam to select; handleResponse sets it from the match, and the grid reads and
     * updates it.
     */
    private int selectedIndex;
    private TabLayout tabLayout;
    private RelativeLayout networkLayout;
    private CoursePagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selectcourse_fragment_layout, container, false);
        mainActivity = (MainActivity) getActivity();
        // When no home selection exists the id becomes "0".
        categoryId = String.valueOf(App.getInstance().homeSelectCourse != null ? App.getInstance().homeSelectCourse.getCategoryId() : 0);
        initViews();
        ensureCategory();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFirstIn = getArguments().getBoolean("firstIn");
        }
    }

    private void initViews() {

        viewPager = rootView.findViewById(R.id.select_course_vp);
        // Turns off swipe scrolling through setScanScroll, so changing pages is left to the tabs
        // and the grid dialog.
        viewPager.setScanScroll(false);
        chooseButton = rootView.findViewById(R.id.id_to_choose);
        chooseButton.setOnClickListener(this);
        emptyLayout = rootView.findViewById(R.id.id_ll);
        tabLayout = rootView.findViewById(R.id.course_exam_tab);
        networkLayout = rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);

        pagerAdapter = new CoursePagerAdapter(getChildFragmentManager());
    }


    private void ensureCategory() {
        // An empty id leads to a confirm dialog whose button sets App.currentTab to 1 and asks
        // MainActivity to switch to fragment 1; any other id loads the categories.
        if (TextUtils.isEmpty(categoryId) && mainActivity != null) {
            showConfirmDialog("请前往首页选择考试后重试~", new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int position, View view) {
                    App.currentTab = 1;
                    mainActivity.switchFragment(1);
                }
            });
        } else {
            loadExamCategories();
        }

    }

    private void showExamTabs() {
        // With exams present, the empty layout is hidden and the pages are rebuilt from scratch.
        if (curCategory.getExamList()!=null && curCategory.getExamList().size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);
            fragments.clear();
            for (int i = 0; i < curCategory.getExamList().size(); i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText((CharSequence) curCategory.getExamList().get(i).getTitle());
                // setupWithViewPager below rebuilds the tabs from the pager adapter's page titles.
                tabLayout.addTab(tab);
                // Each page gets the industry id and its own exam id.
                Fragment f = CourseListFragment.newInstance(curCategory.getId(), curCategory.getExamList().get(i).getId());
                fragments.add(f);
            }
            pagerAdapter.setData(fragments, curCategory.getExamList());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            // Runs after the pager and tabs are linked, so getTabAt can find the remembered index.
            selectTab();
        } else {
            // With no exams, the error is logged and a confirm dialog is built whose button
            // reloads the categories.
            LogUtil.error(tag,"数据错误：curBigExam 为空（考试列表为空）------");
           ConfirmDialogBuilder.with(context).setMessage(getString(R.string.unknown_error)).setOnButtonClickListener((which, view) -> {
                onRetry(which, view);
            });
        }
    }

    private void onRetry(int which, View view) {
        loadExamCategories();
    }

    private void selectTab() {
        // Skips selection when the index is negative or past the last tab; the int field starts at
        // 0, so the first tab is the default.
        if (selectedIndex > -1 && tabLayout.getTabAt(selectedIndex) != null) {
            viewPager.setCurrentItem(selectedIndex);
            tabLayout.getTabAt(selectedIndex).select();
        }

    }


    private void loadExamCategories() {
        // The loading indicator is dismissed on network error and for each industry without a
        // match.
        mainActivity.showLoading(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUserInfo(context).getSessionid());
        // The template id comes from the home selection held by App.
        params.put("templateId", String.valueOf(App.getInstance().homeSelectCourse.getTemplateId()));
        postRequest(App.baseUrl + "/exam/findExamByCategory", "【首页】第一步_分类别输出考试", params,
                1680, true, false);
    }

    @Override
    protected void onNetworkError(int actionId) {
        // A network failure hides both content views and shows the retry layout.
        mainActivity.dismissLoading();
        emptyLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);
        viewPager.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viewPager, View.GONE);
        networkLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(networkLayout, View.VISIBLE);
        showNetworkError();
    }

    @Override
    protected void handleResponse(JSONObject jsonObject, int actionId) throws Exception {
        // Any response first hides the retry layout and shows the pager again.
        networkLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(networkLayout, View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viewPager, View.VISIBLE);
        // Other action ids go to the base class; for 1680, only errcode 0 is processed.
        if (actionId != 1680) {
            super.handleResponse(jsonObject, actionId);
        } else if (jsonObject.optInt("errcode") == 0) {
            JSONArray jsonArray = jsonObject.optJSONArray("industryList");
            if (jsonArray != null && jsonArray.length() > 0) {
                // Industries are scanned in order; the inner loop stops at the first exam whose id
                // equals categoryId. For example, exams [a, b] with categoryId b give
                // selectedIndex 1.
                for (int i = 0; i < jsonArray.length(); i++) {
                    ExamByCategory category = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), ExamByCategory.class);
                    if (category != null && category.getExamList()!=null) {
                        for (int j = 0; j < category.getExamList().size(); j++) {
                            if (categoryId.equals(category.getExamList().get(j).getId())) {
                                selectedIndex = j;
                                curCategory = category;
                                break;
                            }
                        }
                    }
                    // curCategory is not reset before the scan, so a value kept from an earlier
                    // load also passes this check. A match ends handling here; otherwise the scan
                    // moves on to the next industry.
                    if (curCategory != null) {
                        handler.obtainMessage(1680).sendToTarget();
                        return;
                    }
                    LogUtil.error(tag,"curBigExam 为空~~~~~~~");
                    mainActivity.dismissLoading();
                }
            }else {
                // An empty or missing industry list only logs and shows a toast.
                LogUtil.error(tag,"获取数据错误：industryList为空");
                showToast("加载数据失败~");
            }
        }

    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1680: {
                // Tabs are built in handleMessage rather than inside handleResponse.
                showExamTabs();
                break;
            }
            default:
                super.handleMessage(msg);
                break;
        }
    }

    private void setupGridView(GridView grid, BottomDialog dlg) {
        // Before the first successful load curCategory is null, and the grid stays without an
        // adapter.
        if (curCategory != null) {
            gridAdapter = new ExamGridAdapter(1, getActivity(), null, curCategory);
            grid.setAdapter(gridAdapter);
            // Syncs selectedIndex with the visible tab so the grid highlights the current exam.
            selectedIndex = tabLayout.getSelectedTabPosition();
            gridAdapter.setSelectedPosition(selectedIndex);
            grid.setOnItemClickListener((parent, view, position, id) -> {
                VdsAgent.lambdaOnItemClick(parent, view, position, id);
                // Picking a different exam updates the highlight, categoryId and tab, so a later
                // reload selects the same exam; picking the current one only closes the dialog.
                if (position != selectedIndex) {
                    selectedIndex = position;
                    gridAdapter.setSelectedPosition(position);
                    categoryId = curCategory.getExamList().get(position).getId();
                    selectTab();
                    dlg.dismiss();
                } else {
                    dlg.dismiss();
                }

            });
        }
    }

    private void showCategoryDialog() {
        View v = View.inflate(context, R.layout.dialog_show, null);
        final BottomDialog dlg = new BottomDialog(context, v);
        Window dialogWindow = dlg.getWindow();
        // Changes the window attribute object to a zero x offset and top gravity.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.gravity = Gravity.TOP;
        TextView closeText = v.findViewById(R.id.id_close);
        closeText.setOnClickListener(v1 -> {
            VdsAgent.lambdaOnClick(v1);
            dlg.dismiss();
        });
        GridView grid = v.findViewById(R.id.id_grid_choose);
        setupGridView(grid, dlg);
        dlg.show();
        VdsAgent.showDialog(dlg);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.id_to_choose:
                showCategoryDialog();
                break;
            case R.id.no_network_refresh: {
                // A retry goes through ensureCategory, so an empty id still prompts rather than
                // requesting.
                ensureCategory();
                break;
            }
        }
    }
}
