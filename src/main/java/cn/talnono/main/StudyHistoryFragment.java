/*
 * Shows a pull-to-refresh, paged list of study history records for the current course. Tapping a
 * row loads that record's test paper and opens either the answering screen or the report.
 * getStudyHistory fetches pages of PAGE_SIZE records and appends the parsed records to
 * studyHistorys, which is the same list ListAdapter renders, so onRefresh clears it and resets the
 * page before fetching. The first fetch waits until the fragment is first made visible to the
 * user. The "state" argument set by newInstance is sent with every list request and also decides
 * which screen a tapped row opens.
 */
package cn.talnono.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.domain.StudyHistory;
import cn.talnono.domain.TestPaper;
import cn.talnono.domain.Unit;
import cn.talnono.question.BaseFragment;
import cn.talnono.question.QuestionAct;
import cn.talnono.question.ReportAct;
import cn.talnono.util.LogUtil;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.view.xlist.XListView;
import cn.pelvefen.Errcode;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的学习-章节练习历史
 */
public class StudyHistoryFragment extends BaseFragment implements XListView.IXListViewListener {

    protected static final int STUDY_HISTORY_SUCCESS = 0;
    private static final int PAGE_SIZE = 10;
    /**
     * Backing list shared with ListAdapter: ArrayAdapter keeps this list, so additions and clears
     * made here appear once notifyDataSetChanged is called.
     */
    private List<StudyHistory> studyHistorys = new ArrayList<StudyHistory>();
    private XListView listView;
    private ListAdapter listAdapter;
    /**
     * One-based page index sent as pageindex; reset to 1 by onRefresh and incremented by
     * onLoadMore.
     */
    private int pagecurrent;
    private Unit mUnit;
    /**
     * Overwritten with the tapped record's type before being passed to the next screen as the
     * learnType extra.
     */
    private String learnType = "2";
    private TestPaper testPaper;
    /**
     * Makes the visibility-triggered load happen once, so becoming visible again does not refetch.
     */
    private boolean hasLoaded;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first time the fragment becomes visible starts a load; onRefresh checks
        // listAdapter for null, so this also works if it runs before onCreateView.
        if (!hasLoaded & isVisibleToUser) {
            hasLoaded = true;
            onRefresh();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced here and in later methods, so the fragment needs the
        // arguments that newInstance sets.
        LogUtil.i("StudyHistoryFragment",
                "onCreate " + getArguments().getInt("state", -1));
    }

    /**
     * Stores state in the arguments; it is later sent as the state request parameter, and a value
     * of 1 routes row taps to ReportAct.
     */
    public static StudyHistoryFragment newInstance(int state) {
        StudyHistoryFragment f = new StudyHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study_history, null);
        listView = (XListView) view.findViewById(R.id.list);
        listAdapter = new ListAdapter(getActivity(), studyHistorys);
        listView.setAdapter(listAdapter);
        // Load-more stays off until a response shows the server holds more records than the list
        // does.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Row items are the StudyHistory objects held in studyHistorys.
                StudyHistory studyHistory = (StudyHistory) parent
                        .getItemAtPosition(position);
                learnType = studyHistory.getType();
                // The Unit carries only the unit id and is published through App's shared unit
                // field.
                mUnit = new Unit();
                mUnit.setUnitid(studyHistory.getUnitid());
                App.getInstance().unit = mUnit;

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("sessionid",
                        App.getAccount(context).getSessionid());
                params.put("uid", App.getAccount(context).getUid());
                params.put("paperid", studyHistory.getPaperid());
                params.put("videosource", "blws");

                // Requests the tapped record's paper by paperid; the result arrives in the
                // callback after this click handler has returned.
                VolleyHttpUtil.post("http://api.study.example/App/loadinitbylid_v2.ashx", params,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String ret) {

                                try {
                                    JSONObject jsonObject = new JSONObject(ret);
                                    int errcode = jsonObject
                                            .optInt("errcode");

                                    // On this code refreshSessionId is called with the current
                                    // session id, and the same response is still parsed below.
                                    if (Errcode.OVERTIME_UID == errcode) {
                                        refreshSessionId(App.getAccount(
                                                context)
                                                .getSessionid());
                                    }
                                    // The parsed paper is kept both in this field and in App's
                                    // shared testPaper field.
                                    testPaper = App.getInstance().testPaper = TestPaper
                                            .parse(jsonObject);

                                    // An empty question list shows a toast instead of opening
                                    // another screen.
                                    if (testPaper.getQuestionList().size() > 0) {
                                        // state 1 opens the report, any other state continues answering
                                        boolean isUserClick = getArguments()
                                                .getInt("state", 1) != 1;

                                        Intent intent = new Intent();
                                        if (isUserClick) {
                                            intent.setClass(context,
                                                    QuestionAct.class);
                                        } else {
                                            intent.setClass(context,
                                                    ReportAct.class);
                                        }
                                        intent.putExtra("learnType", learnType);
                                        // Records in App whether QuestionAct (true) or ReportAct
                                        // (false) was opened.
                                        App.getInstance().isUserAnswer = isUserClick;
                                        startActivity(intent);
                                    } else {
                                        showToast("当前章节暂无试题");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Parse failures post a message with what 1000 and an error
                                    // text to the handler inherited from BaseFragment.
                                    handler.obtainMessage(
                                            1000,
                                            "Json格式错误").sendToTarget();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network failures after a tap are only logged; nothing is shown
                                // to the user.
                                error.printStackTrace();
                            }
                        });
            }
        });
        LogUtil.i("StudyHistoryFragment",
                "onCreateView " + getArguments().getInt("state", -1));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Resets to the first page and empties the list before fetching, so the response rebuilds
        // the rows instead of appending to old ones.
        pagecurrent = 1;
        studyHistorys.clear();
        // listAdapter is still null if this runs before onCreateView.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        getStudyHistory();
    }

    @Override
    public void onLoadMore() {
        // Requests the next page; its records are appended after the existing rows.
        pagecurrent++;
        getStudyHistory();
    }

    /**
     * Ends both indicators, because either a refresh or a load-more may have started the request.
     */
    private void stopListView() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Posts session id, uid, current course id, state, page index and page size. On success it
     * appends the page's records in server order and re-evaluates whether load-more is allowed.
     */
    private void getStudyHistory() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(getActivity()).getSessionid());
        params.put("uid", App.getAccount(getActivity()).getUid());
        params.put("courseid",
                "" + App.getInstance().curCourse.getCourseId());
        // Falls back to 2 when no state argument exists.
        params.put("state", getArguments().getInt("state", 2) + "");
        params.put("pageindex", pagecurrent + "");
        params.put("pagesize", PAGE_SIZE + "");

        VolleyHttpUtil.post("http://api.study.example/App/studyhistory.ashx", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Indicators are stopped before parsing, so they end even if parsing
                        // throws.
                        stopListView();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int errcode = jsonObject.optInt("errcode");
                            String errmsg = jsonObject.optString("errmsg");

                            if (errcode == 0) {
                                int count = jsonObject.optInt("count");
                                JSONArray jsonArray = jsonObject
                                        .optJSONArray("val");

                                // A missing val array adds nothing, but the adapter is still
                                // notified and load-more re-evaluated.
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject2 = jsonArray
                                                .optJSONObject(i);
                                        // Each element is deserialised with Gson into a
                                        // StudyHistory.
                                        studyHistorys.add(new Gson()
                                                .fromJson(jsonObject2.toString(),
                                                        StudyHistory.class));
                                    }
                                }

                                listAdapter.notifyDataSetChanged();
                                // Load-more stays on while the server total exceeds the rows held.
                                // Example: count 23 with 10 rows held means 23 > 10, so it is
                                // enabled; after the third page there are 23 rows, so it is
                                // disabled. A missing count reads as 0 and disables it.
                                listView.setPullLoadEnable(count > studyHistorys
                                        .size());
                            } else if (Errcode.OVERTIME_UID == errcode) {
                                // The list is left unchanged on this code and the request is not
                                // repeated here.
                                refreshSessionId(App.getAccount(context)
                                        .getSessionid());
                            } else {
                                ((BaseAct) getActivity()).showToast(errmsg);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON shows the unknown_json string.
                            e.printStackTrace();
                            ((BaseAct) getActivity())
                                    .showToast(R.string.unknown_json);
                        } catch (Exception e) {
                            // Any other failure shows its message, or unknown_error when the
                            // message is empty.
                            e.printStackTrace();
                            ((BaseAct) getActivity())
                                    .showToast(TextUtils.isEmpty(e.getMessage()) ? getString(R.string.unknown_error) : e
                                            .getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // Indicators are stopped here too, since the success path that normally
                        // stops them never runs.
                        e.printStackTrace();
                        stopListView();
                        ((BaseAct) getActivity())
                                .showToast(TextUtils.isEmpty(e.getMessage()) ? getString(R.string.unknown_error) : e
                                        .getMessage());
                    }
                });
    }

    /**
     * The resource id 0 passed to ArrayAdapter is never used, because getView inflates
     * item_study_history itself.
     */
    public class ListAdapter extends ArrayAdapter<StudyHistory> {

        public ListAdapter(FragmentActivity activity,
                List<StudyHistory> studyHistorys) {
            super(activity, 0, studyHistorys);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // New rows are inflated and their two TextViews are cached in a ViewHolder tag;
            // recycled rows reuse the cached views without lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_study_history, null);
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.lbl_title);
                viewHolder.createtime = (TextView) convertView
                        .findViewById(R.id.lbl_createtime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            StudyHistory item = getItem(position);
            viewHolder.title.setText(item.getTitle());
            // The server's createtime string is shown as-is after the "创建时间：" label.
            viewHolder.createtime.setText("创建时间：" + item.getCreatetime());
            return convertView;
        }

        class ViewHolder {
            public TextView title;
            public TextView createtime;

        }

    }
}
