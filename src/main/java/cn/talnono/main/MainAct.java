/*
 * Sets up the main screen. It records the screen size in static fields, opens per-user
 * preferences, puts the home fragment into the content pane and the menu fragment into the left
 * pane, and marks the home bar entry. Later, getContextView swaps the content on request, reusing
 * the home fragment but creating a new personal-centre fragment each time.
 */
package cn.talnono.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.pc.PersonalCenterFragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Main screen of the earlier version: the home fragment as content, the course menu behind it; the menu's
 * entries swap the content (1 home, 3 personal centre).
 */
public class MainAct extends BaseAct {

    /**
     * Both widths hold the same pixel value. They are static so other classes can read them
     * without a reference to this activity, and every onCreate refreshes them.
     */
    public static int ScreenWidth;
    public static int ScreenWidthPx;
    public static int ScreenHeightPx;
    /** True while the content is another page than home (opened from the menu). */
    public static boolean mainflag;

    public HomeFragment homeFragment;
    public SlidingMenu leftSlidingMenu;
    /** True when the chosen course is not bought. */
    public boolean showText;
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ScreenWidth = ScreenWidthPx = dm.widthPixels;
        ScreenHeightPx = dm.heightPixels;
        // The file name carries the user's uid, so each account gets its own preferences; mode 0
        // is private.
        preferences = getSharedPreferences("user_" + App.getAccount(this).getUid(), 0);
        setContentView(R.layout.act_main);
        leftSlidingMenu = getSlidingMenu();
        homeFragment = new HomeFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, homeFragment)
                .replace(R.id.main_left_content, new LeftSlidingMenuFragment())
                .commit();
        setBar(R.id.main_pagebar, R.id.main_pagebar_image, R.id.main_pagebar_text);
    }

    /** Shows page index as content: 1 home, 3 the personal centre. */
    public void getContextView(int index) {
        switch (index) {
            case 1:
                homeFragment = homeFragment == null ? new HomeFragment() : homeFragment;
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, homeFragment).commit();
                setBar(R.id.main_pagebar, R.id.main_pagebar_image, R.id.main_pagebar_text);
                break;
            // Page 3 does not call setBar, so the bar keeps whatever selection it already had.
            case 3:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_content, new PersonalCenterFragment()).commit();
                break;
            default:
                break;
        }
    }

    /** Marks the bottom bar's entry (layout, image, text) as the selected one. */
    public void setBar(int barId, int imageId, int textId) {
        // setBar only sets views selected; nothing here clears the selection of other entries.
        findViewById(barId).setSelected(true);
        findViewById(imageId).setSelected(true);
        findViewById(textId).setSelected(true);
    }
}
