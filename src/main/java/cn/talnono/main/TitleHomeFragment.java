/*
 * Title bar fragment showing the host activity's title, a back button, a right text button and an
 * optional shadow. The back button hides the soft keyboard and calls the activity's onBackPressed.
 * The right button hides the keyboard and forwards the click to a listener supplied by the host.
 * All setters write directly to views found in onCreateView, so they work only after the view
 * exists; TextEditAct calls them after setContentView, and TitleBackFragment calls them in
 * onActivityCreated.
 */
package cn.talnono.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.util.InputMethodUtils;

/**
 * 首页Title
 */
public class TitleHomeFragment extends Fragment implements View.OnClickListener {
    private TextView txtBack;
    private TextView txtTitle;
    private ImageView imgBack;
    private TextView txtRight;
    /**
     * Host-supplied handler; while it is null, tapping the right text only hides the keyboard.
     */
    private View.OnClickListener txtRightListener;
    private View shadow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_title, null);

        imgBack = (ImageView) view.findViewById(R.id.title_bar_back_img);
        txtBack = (TextView) view.findViewById(R.id.title_bar_back_txt);
        view.findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
        txtTitle = (TextView) view.findViewById(R.id.title_txt);
        // Starts with the activity's title; setTitle replaces it later.
        txtTitle.setText(getActivity().getTitle());
        txtRight = (TextView) view.findViewById(R.id.txt_right);
        txtRight.setOnClickListener(this);
        shadow = view.findViewById(R.id.shadow);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both buttons use this fragment as their click listener, so clicks are dispatched by view
        // id.
        switch (v.getId()) {
        case R.id.title_bar_menu_btn:
            InputMethodUtils.hide(getActivity());
            getActivity().onBackPressed();
            break;
        case R.id.txt_right:
            InputMethodUtils.hide(getActivity());
            if (txtRightListener != null) {
                txtRightListener.onClick(v);
            }
            break;
        }
    }

    public void showShadow(boolean show) {
        shadow.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setImgBack(int backgroundResource) {
        imgBack.setImageResource(backgroundResource);
    }

    public void setTxtBack(int resId) {
        txtBack.setText(resId);
    }

    public void setTxtBack(String back) {
        txtBack.setText(back);
    }

    public void setTitle(int resId) {
        txtTitle.setText(resId);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public View.OnClickListener getTxtRightListener() {
        return txtRightListener;
    }

    public void setTxtRightListener(View.OnClickListener txtRightListener) {
        // Supplying a listener always makes the right text visible, even when the listener passed
        // is null.
        if (txtRight.getVisibility() != View.VISIBLE) {
            txtRight.setVisibility(View.VISIBLE);
        }
        this.txtRightListener = txtRightListener;
    }
}
