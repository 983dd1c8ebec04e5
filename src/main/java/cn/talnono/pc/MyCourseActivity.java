/*
 * Hosts the available and expired course screens as two swipeable pages, with a tab label for
 * each. As an ActivityGroup, it starts MyCourseFragment1 and MyCourseFragment2 through its local
 * activity manager and uses their window decor views as ViewPager pages. Tapping a label and
 * swiping both end the same way: both labels go back to the unselected style, then the label for
 * the current page is highlighted.
 */
package cn.talnono.pc;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;

import java.util.ArrayList;
import java.util.List;

public class MyCourseActivity extends ActivityGroup {

	private TextView lbl_Mycourses;
	private TextView lbl_MyCourseExpired;
	private ImageView title_bar_menu_btn;

	private ViewPager viewPager;
	private View view1 = null;
	private View view2 = null;
	private PagerAdapter pagerAdapter = null;
	/**
	 * Pages in display order; each view's tag (0 or 1) names the label it belongs to.
	 */
	private List<View> list = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_course1);
		App.addActivity(this);
		initView();

	}

	private void initView() {

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		lbl_Mycourses = (TextView) findViewById(R.id.lbl_Mycourses);
		lbl_Mycourses.setFocusable(true);
		lbl_MyCourseExpired = (TextView) findViewById(R.id.lbl_MyCourseExpired);

		title_bar_menu_btn = (ImageView) findViewById(R.id.bkw_login_back);
		title_bar_menu_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// createView fills list before the adapter is built, because getCount and instantiateItem
		// read it.
		createView();

		pagerAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(list.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view objects are added and removed each time. isViewFromObject compares
				// by identity, so instantiateItem returns the page view itself as its key.
				View v = list.get(position);
				container.addView(v);
				return v;
			}

		};

		viewPager.setAdapter(pagerAdapter);
		MyBtnOnClick mytouchlistener = new MyBtnOnClick();
		lbl_Mycourses.setOnClickListener(mytouchlistener);
		lbl_MyCourseExpired.setOnClickListener(mytouchlistener);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				initButtonBtn();
				// The page's tag, not its position, decides which label to highlight. A tag other
				// than 0 or 1 leaves both labels unselected.
				int flag = (Integer) list.get(arg0).getTag();
				if (flag == 0) {
					lbl_Mycourses.setTextColor(Color.parseColor("#FFFFFFFF"));
					lbl_Mycourses.setBackgroundColor(getResources().getColor(
							R.color.lbl_blue));
				} else if (flag == 1) {
					lbl_MyCourseExpired
							.setTextColor(Color.parseColor("#FFFFFFFF"));
					lbl_MyCourseExpired.setBackgroundColor(getResources()
							.getColor(R.color.lbl_blue));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

	}

	private void createView() {

		// Starting both activities here runs their onCreate at once, so both course requests go
		// out when this screen opens, not when a page is first shown. "1" and "2" are keys in the
		// local activity manager.
		view1 = getLocalActivityManager()
				.startActivity("1", new Intent(this, MyCourseFragment1.class))
				.getDecorView();
		view1.setTag(0);
		list.add(view1);

		view2 = getLocalActivityManager()
				.startActivity("2", new Intent(this, MyCourseFragment2.class))
				.getDecorView();
		view2.setTag(1);
		list.add(view2);
	}

	/**
	 * Resets both labels to the unselected style, lbl_blue text on white. Callers then highlight
	 * one label with white text on lbl_blue.
	 */
	private void initButtonBtn() {
		lbl_Mycourses.setTextColor(getResources().getColor(R.color.lbl_blue));
		lbl_Mycourses.setBackgroundColor(getResources()
				.getColor(R.color.white));
		lbl_MyCourseExpired.setTextColor(getResources().getColor(
				R.color.lbl_blue));
		lbl_MyCourseExpired.setBackgroundColor(getResources().getColor(
				R.color.white));
	}

	private class MyBtnOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mBtnid = v.getId();
			switch (mBtnid) {
			case R.id.lbl_Mycourses:
				// setCurrentItem fires onPageSelected when the page changes, which applies the
				// same highlight. The styling here also covers a tap on the page already shown.
				viewPager.setCurrentItem(0);
				initButtonBtn();
				lbl_Mycourses.setTextColor(Color.parseColor("#FFFFFFFF"));
				lbl_Mycourses.setBackgroundColor(getResources().getColor(
						R.color.lbl_blue));
				break;
			case R.id.lbl_MyCourseExpired:
				viewPager.setCurrentItem(1);
				initButtonBtn();
				lbl_MyCourseExpired.setTextColor(Color.parseColor("#FFFFFFFF"));
				lbl_MyCourseExpired.setBackgroundColor(getResources().getColor(
						R.color.lbl_blue));
				break;

			}
		}
	}
}
