/*
 * Shows one home-page popup item: an image loaded from the ad data and a close button. newInstance
 * packs the ad bean as JSON, a layout id and an index into the arguments, and onCreate reads them
 * back. The bean is also converted into a banner, and that banner's push data drives navigation
 * when the image is tapped. A close tap reports the index to the registered OnCloseListener. The
 * static showClose flag decides close-button visibility for every instance.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import helper.AdmConverter;
import helper.OnCloseListener;

import util.JumpManager;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.view.HomePageViewImageView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 首页弹窗
 * 单独为首页弹窗的Fragment */
public class AMFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ADMData.ListBean bean;
    /**
     * Starts as an empty banner so onImageClick has an object to query even when arguments are
     * absent or the bean parses to null.
     */
    private ViewPagerBanner banner = new ViewPagerBanner();
    /**
     * Layout inflated in onCreateView; setupViews expects it to contain id_image and id_close.
     */
    private int layoutRes;      //布局id
    /**
     * Position passed back unchanged to the listener when the close view is clicked.
     */
    private int index;

    /**
     * Static, so it is shared by all instances; it is read only inside setupViews, so a change
     * affects views built after it.
     */
    public static boolean showClose = true;  //是否都显示关闭按钮。

    public AMFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The bean travels as a JSON string because newInstance stores it that way under the
            // same "data" key.
            bean = new Gson().fromJson(getArguments().getString("data"), ADMData.ListBean.class);
            if (bean != null)
                banner = AdmConverter.toBanner(bean);
            layoutRes = getArguments().getInt("LayoutRes");
            index = getArguments().getInt("index");
        }
    }

    /**
     * Receives onClose(index) when the close view is clicked; assigned through setListener.
     */
    private OnCloseListener listener;

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_am, null, false);
        // The view returned and searched by setupViews is the one inflated from the argument
        // layout.
        rootView = inflater.inflate(layoutRes, null);
        setupViews();
        return rootView;
    }


    /**
     * Argument keys "data", "LayoutRes" and "index" must match the ones onCreate reads.
     */
    public static AMFragment newInstance(ADMData.ListBean bean, int layout, int index) {
        AMFragment fragment = new AMFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", new Gson().toJson(bean));
        bundle.putInt("LayoutRes", layout);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Uses img when it is non-null and otherwise falls back to imgUrl; close visibility follows
     * showClose, and VdsAgent is told of each change.
     */
    private void setupViews() {
        //获取控件
        HomePageViewImageView imageView = (HomePageViewImageView) rootView.findViewById(R.id.id_image);
        //加载图片
        imageView.setImageUrl(bean.getImg() == null ? bean.getImgUrl() : bean.getImg(), App.imageLoader);
        if (showClose) {
            View closeView = rootView.findViewById(R.id.id_close);
            closeView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(closeView, View.VISIBLE);
        } else {
            View closeView = rootView.findViewById(R.id.id_close);
            closeView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(closeView, View.GONE);
        }
        //关闭按钮
        rootView.findViewById(R.id.id_close).setOnClickListener(this);
        //图片
        imageView.setOnClickListener(this::onImageClick);
    }


    //图片 点击跳转
    private void onImageClick(View view) {
        VdsAgent.lambdaOnClick(view);
        // With no push data, tapping the image does nothing beyond the analytics call.
        if (banner.getPush() != null) {
            JumpManager.getInstance().jump(getContext(), new JumpParam().setGtPush(banner.getPush().toString()));//跳转
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        //关闭按钮
        if (view.getId() == R.id.id_close) {
            listener.onClose(index);
        }
    }
}
