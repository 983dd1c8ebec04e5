/*
 * Displays one page of a banner pager. newInstance stores the banner as JSON under "url" along
 * with a layout id and a page tag. onCreate restores them, and onCreateView inflates the layout,
 * loads the banner image and binds its click. A click records an ad event and then navigates
 * through JumpManager. The banner's push data decides which kind of JumpParam is built.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.ViewClickListener;
import util.JumpManager;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.view.HomePageViewImageView;
import com.google.gson.Gson;

/**
 * PageBanner的fragment
 * <p>
 * 单独为PageBanner的ItemView创建一个Fragment，中间以url为数据传递，获取该url的图片，
 * 然后显示出来该内容，并在内容上进行绑定点击事件。
 */
public class BannerItemFragment extends BaseFragmentNew {

    /**
     * Parsed in onCreate; onCreateView dereferences it, so the arguments must carry a banner.
     */
    private ViewPagerBanner banner;
    private int layoutRes;      //布局id
    private String isMainAct;

    public BannerItemFragment() {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key is "url", but the value is the whole banner as JSON, as written by
            // newInstance.
            banner = new Gson().fromJson(getArguments().getString("url"), ViewPagerBanner.class);
            layoutRes = getArguments().getInt("LayoutRes");
            isMainAct = getArguments().getString("isMainAct");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        HomePageViewImageView imageView;

        view = inflater.inflate(layoutRes, null);
        imageView = (HomePageViewImageView) view.findViewById(R.id.imageView);
        // An empty or null image link leaves the image view without an image, but the click is
        // still bound.
        if (!TextUtils.isEmpty(banner.getImgLink())) {
            imageView.setImageUrl(banner.getImgLink(), App.imageLoader);
        }
        bindClick(context, imageView, banner);
        return view;
    }

    /**
     * banner的点击事件
     */
    public void bindClick(Context context, HomePageViewImageView view, ViewPagerBanner banner) {
        // The listener captures the context and banner passed in, not the fields.
        view.setOnClickListener(
                new ViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // The ad event is recorded before navigating, with "2" as the second
                        // argument and this listener's class name as the source.
                        MainActivity.recordAdEvent(banner.getId(), "2", "", v.getContext(), getClass().getSimpleName());
                        // Falls back to a JumpParam built from the whole banner when there is no
                        // push or its specified page id is empty; otherwise it jumps using the
                        // push serialised as a string.
                        if (banner.getPush() == null || TextUtils.isEmpty(banner.getPush().getSpecifiedPageId())) {
                            JumpManager.getInstance().jump(context, new JumpParam(banner));
                        } else {
                            JumpManager.getInstance().jump(context, new JumpParam().setGtPush(banner.getPush().toString()));
                        }
                    }
                }
        );
    }

    /**
     * 创建一个BannerItemFragment
     * @param bean  banner数据
     * @param layoutRes 该banner数据是放在哪个layout里
     * @param isMainAct 页面标识
     */
    public static BannerItemFragment newInstance(ViewPagerBanner bean, int layoutRes, String isMainAct) {
        BannerItemFragment fragment = new BannerItemFragment();
        Bundle bundle = new Bundle();
        // The keys "url", "LayoutRes" and "isMainAct" must match the ones onCreate reads.
        bundle.putString("url", new Gson().toJson(bean));
        bundle.putInt("LayoutRes", layoutRes);
        bundle.putString("isMainAct", isMainAct);
        fragment.setArguments(bundle);
        return fragment;
    }

}
