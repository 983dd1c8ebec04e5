/*
 * Lets subclasses send requests and show feedback through the hosting activity, with actionId
 * telling the calls apart. The handler belongs to the thread that creates the fragment. A
 * SHOW_TOAST message sent to it becomes a toast, and any other message goes to handleMessage.
 */
package cn.talnono.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;
import cn.talnono.util.LogUtil;
import cn.talnono.util.VolleyHttpUtil;
import cn.talnono.view.BaseDialog;
import cn.pelvefen.Errcode;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Fragment base of the earlier screens: posts through Volley like BaseAct, an answer with errcode 0 goes to
 * onResponseOk, another errcode to onResponseFail (its errmsg shown), a network error to onResponseError.
 */
public class BaseFragment extends Fragment {

    public static final int SHOW_TOAST = 1000;

    protected Context context;

    /**
     * msg.obj is turned into text with String.valueOf, so a null obj shows "null".
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_TOAST) {
                showToast(String.valueOf(msg.obj));
            } else {
                BaseFragment.this.handleMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs first and already set context; here it becomes the host activity.
        context = getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void handleMessage(Message msg) {
    }

    public void showToast(String msg, BaseDialog.ButtonClickListener listener) {
        // Outside a BaseAct this and the other UI helpers do nothing, and refreshSessionId returns
        // false.
        if (getActivity() instanceof BaseAct) {
            ((BaseAct) getActivity()).showToast(msg, listener);
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String msg) {
        if (getActivity() instanceof BaseAct) {
            ((BaseAct) getActivity()).showToast(msg);
        }
    }

    public void showDialog(boolean cancel) {
        if (getActivity() instanceof BaseAct) {
            ((BaseAct) getActivity()).showDialog(cancel);
        }
    }

    public void dismissDialog() {
        if (getActivity() instanceof BaseAct) {
            ((BaseAct) getActivity()).dismissDialog();
        }
    }

    public boolean refreshSessionId(String sessionid) {
        return getActivity() instanceof BaseAct && ((BaseAct) getActivity()).refreshSessionId(sessionid);
    }

    public void post(String url, List<NameValuePair> params, int actionId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // A name repeated in the list keeps its last value, and a null list sends no parameters.
        if (params != null) {
            for (NameValuePair vp : params) {
                map.put(vp.getName(), vp.getValue());
            }
        }
        post(url, map, actionId);
    }

    public void post(String url, HashMap<String, String> params) {
        post(url, params, 0);
    }

    public void post(String url, HashMap<String, String> params, int actionId) {
        post(url, params, actionId, true);
    }

    public void post(String url, HashMap<String, String> params, final int actionId, boolean showDialog) {
        if (showDialog) {
            showDialog(false);
        }
        VolleyHttpUtil.post(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String ret) {
                // The dialog is dismissed before the isAdded check. After that, a detached
                // fragment ignores the answer, because getString and the hooks need an attached
                // fragment.
                dismissDialog();
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(URLDecoder.decode(ret, "utf-8"));
                    // A missing errcode reads as 0, so an answer without one counts as success.
                    // {"errcode":0} reaches onResponseOk, while any other code, apart from the
                    // session one, shows its errmsg and calls onResponseFail.
                    int errcode = json.optInt("errcode");
                    if (errcode == 0) {
                        onResponseOk(json, actionId);
                    } else if (errcode == Errcode.OVERTIME_UID) {
                        // This code runs neither hook. It asks the host to refresh the session
                        // with the stored session id, and the request is not repeated here.
                        refreshSessionId(App.getAccount(context).getSessionid());
                    } else {
                        showToast(json.optString("errmsg"));
                        onResponseFail(actionId);
                    }
                } catch (Exception e) {
                    LogUtil.w(getClass().getSimpleName(), e.getMessage());
                    showToast(getString(R.string.unknown_json));
                    onResponseFail(actionId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                dismissDialog();
                // A network error always closes the dialog; only an attached fragment then shows
                // network_error and gets onResponseError.
                if (isAdded()) {
                    showToast(getString(R.string.network_error));
                    onResponseError(actionId);
                }
            }
        });
    }

    /**
     * The hooks are empty for subclasses to override. onResponseOk may throw, and post turns that
     * into onResponseFail.
     */
    protected void onResponseOk(JSONObject jsonObject, int actionId) throws Exception {
    }

    protected void onResponseFail(int actionId) {
    }

    protected void onResponseError(int actionId) {
    }
}
