// Stand-in for the Baijiayun video player SDK (com.baijiayun), which no reachable registry serves.
package com.baijiayun.videoplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.videoplayer.render.AspectRatio;

/** The view a player renders into; the stand-in renders nothing and keeps its settings. */
public class BJYPlayerView extends FrameLayout {

    private AspectRatio aspectRatio = AspectRatio.AspectRatio_MATCH_PARENT;
    private int renderType;

    public BJYPlayerView(Context context) {
        super(context);
    }

    public BJYPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BJYPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }
}
