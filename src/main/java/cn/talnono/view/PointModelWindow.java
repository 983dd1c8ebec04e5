/*
 * Popup reading-settings panel for an activity that shows knowledge-point text: it adjusts screen
 * brightness, switches among three text sizes and toggles a night colour scheme. Choices go to the
 * default SharedPreferences under "textSize" and "isnight". The static setTextSize and setModel
 * apply them directly to views found by id in the activity, so that activity's layout must contain
 * every id they use. The constructor builds and styles the panel from the stored night flag, and
 * showAtLocation refreshes the brightness slider each time the panel appears.
 */
package cn.talnono.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.util.BrightnessTools;

public class PointModelWindow extends PopupWindow {

	private View mMenuView;
	private Activity mContext;
	private TextView mTvContent;
	private TextView mTvIntroduce;

	private ImageView whitesmall;
	private ImageView whitein;
	private ImageView whitebig;
	private ImageView bluesmall;
	private ImageView bluein;
	private ImageView bluebig;
	private CheckBox nightSwitch;
	/**
	 * Read only once, in the constructor, from the stored preference; later toggles go straight to
	 * setModel and are not copied here.
	 */
	private boolean isnight = false;
	private SeekBar ScreenBrightnessSeekBar;// 亮度调节

	private Button btn_cancel;

	private View parentView;
	private SharedPreferences preferences;

	public PointModelWindow(final Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.mContext = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTvIntroduce = (TextView) context.findViewById(R.id.knowledintro);
		mTvContent = (TextView) context.findViewById(R.id.content);
		mMenuView = inflater.inflate(R.layout.activity_read_dialog, null);
		 nightSwitch = (CheckBox) mMenuView
				.findViewById(R.id.night_switch);
		whitesmall = (ImageView) mMenuView
				.findViewById(R.id.bkw_point_simallwhite);
		whitein = (ImageView) mMenuView.findViewById(R.id.bkw_point_inwhite);
		whitebig = (ImageView) mMenuView.findViewById(R.id.bkw_point_bigwhitei);
		bluesmall = (ImageView) mMenuView
				.findViewById(R.id.bkw_point_samallbule);
		bluein = (ImageView) mMenuView.findViewById(R.id.bkw_point_inblue);
		bluebig = (ImageView) mMenuView.findViewById(R.id.bkw_point_bigblue);
		ScreenBrightnessSeekBar=(SeekBar)mMenuView.findViewById(R.id.seekBar);

        isnight = preferences.getBoolean("isnight", false);//获取是否为夜间模式，默认false
        if(isnight){//夜间模式  改反色
        	
        	// setChecked runs before the change listener is attached further down, so restoring
        	// the saved state neither rewrites the preference nor recolours the activity.
        	nightSwitch.setChecked(true);
        Drawable btnDrawable = context.getResources().getDrawable(
				R.drawable.bkw_point_backgroundblack);
        // This branch restyles only pop_layout and pop_layout2; the two divider lines keep their
        // layout colours until setModel runs with this popup's view.
        mMenuView.findViewById(R.id.pop_layout).setBackgroundDrawable(btnDrawable);
        mMenuView.findViewById(R.id.pop_layout2).setBackgroundColor(
				Color.rgb(43, 42, 42));
        }else {//自带背景 夜间模式changeback
        	nightSwitch.setChecked(false);
		}
		
		// Slider range 0 to 255, the span of Android's system screen-brightness setting; progress
		// values go unchanged to BrightnessTools.
		ScreenBrightnessSeekBar.setMax(255);
		ScreenBrightnessSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// The value is persisted only when the finger lifts; during a drag,
					// onProgressChanged passes each step to setBrightness without saving it.
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
						System.out.println("stop and save bright: "
								+ arg0.getProgress());
						BrightnessTools.saveBrightness(
								context.getContentResolver(),
								arg0.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
						// Automatic mode, if on, is switched off before any manual value from this
						// drag is applied.
						if (BrightnessTools.isAutoBrightness(context
								.getContentResolver())) {
							BrightnessTools.stopAutoBrightness(context);
						}
					}

					@Override
					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {
						// Can also run when showAtLocation sets the progress in code, which
						// re-applies the current brightness as the panel opens.
						BrightnessTools.setBrightness(context, arg1);
						System.out.println("current bright: " + arg1);
					}
				});

		// The three size buttons share one scheme: each size has a white and a blue icon, and a
		// click shows the blue icon for the chosen size and the white icons for the other two.
		// This one picks 14 sp, whitein picks 16 sp and whitebig picks 18 sp.
		whitesmall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setTextSize(context, 14);
				mMenuView.findViewById(R.id.bkw_point_simallwhite)
						.setVisibility(View.GONE);
				mMenuView.findViewById(R.id.bkw_point_bigblue).setVisibility(
						View.GONE);
				mMenuView.findViewById(R.id.bkw_point_inblue).setVisibility(
						View.GONE);
				mMenuView.findViewById(R.id.bkw_point_bigwhitei)
						.setVisibility(View.VISIBLE);
				mMenuView.findViewById(R.id.bkw_point_inwhite).setVisibility(
						View.VISIBLE);
				bluesmall.setVisibility(View.VISIBLE);
			}
		});

		whitein.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setTextSize(context, 16);
				mMenuView.findViewById(R.id.bkw_point_inwhite).setVisibility(
						View.GONE);
				mMenuView.findViewById(R.id.bkw_point_bigblue).setVisibility(
						View.GONE);
				bluesmall.setVisibility(View.GONE);
				mMenuView.findViewById(R.id.bkw_point_inblue).setVisibility(
						View.VISIBLE);
				mMenuView.findViewById(R.id.bkw_point_bigwhitei)
						.setVisibility(View.VISIBLE);
				mMenuView.findViewById(R.id.bkw_point_simallwhite)
						.setVisibility(View.VISIBLE);
			}
		});

		whitebig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setTextSize(context, 18);
				mMenuView.findViewById(R.id.bkw_point_bigwhitei).setVisibility(
						View.GONE);
				mMenuView.findViewById(R.id.bkw_point_bigblue).setVisibility(
						View.VISIBLE);
				bluesmall.setVisibility(View.GONE);
				mMenuView.findViewById(R.id.bkw_point_inblue).setVisibility(
						View.GONE);
				mMenuView.findViewById(R.id.bkw_point_inwhite).setVisibility(
						View.VISIBLE);
				mMenuView.findViewById(R.id.bkw_point_simallwhite)
						.setVisibility(View.VISIBLE);
			}
		});

		
		nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//夜间模式
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean ischecked) {
						// Passes this popup's view, so the panel is restyled along with the
						// activity.
						setModel(ischecked,context,mMenuView);
					
					}
				});


		setContentView(mMenuView);

		// Display.getWidth and getHeight give the default display size in pixels; the popup takes
		// two thirds of the width and one fifth of the height.
		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		int height = context.getWindowManager().getDefaultDisplay().getHeight();

		// 设置弹出窗体可点击
		setWidth(width * 2 / 3);
		setHeight(height / 5);
		// Focusable, so the popup takes key and touch input ahead of the activity while shown.
		setFocusable(true);
		// PopupWindow needs a background drawable to close on an outside touch or the back key.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);

		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting a finger anywhere above the top of pop_layout dismisses the popup.
				// Returning true consumes every touch on the root view.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Syncs the slider with the current screen brightness before the popup becomes visible, on
		// every show.
		ScreenBrightnessSeekBar.setProgress(BrightnessTools
				.getScreenBrightness(mContext));
		super.showAtLocation(parent, gravity, x, y);
	}
	
	/**
	 * Applies the size in scaled pixels to the content and knowledintro text views and stores it
	 * as "textSize". commit writes synchronously, so the value is saved before the call returns.
	 */
	public static void setTextSize(Activity context,int size)//设置字体大小
	{
		  ((TextView) context.findViewById(R.id.content))
			.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	      ((TextView) context.findViewById(R.id.knowledintro))
		    .setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	      preferences.edit().putInt("textSize", size).commit();;
		
	}
	/**
	 * Stores the flag as "isnight", then sets fixed colours on eight text views and four
	 * background views of the activity. menuView may be null, in which case only the activity is
	 * restyled. The else branch restores day colours on the same views the night branch changes.
	 */
	public static void setModel(boolean isNight,Activity context, View menuView){//设置夜间模式
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean("isnight", isNight).commit();
		Resources resources = context.getResources();
		if (isNight) {
			((TextView) context.findViewById(R.id.content))
					.setTextColor(Color.WHITE);
			((TextView) context.findViewById(R.id.knowledstudent))
					.setTextColor(Color.WHITE);
			((TextView) context.findViewById(R.id.knowledhold))
					.setTextColor(Color.WHITE);
			((TextView) context.findViewById(R.id.knowledcount))
					.setTextColor(Color.WHITE);
			((TextView) context.findViewById(R.id.knowledcount1))
					.setTextColor(Color.WHITE);
			((TextView) context.findViewById(R.id.knowledbrief))
					.setTextColor(Color.WHITE);
			((TextView) context.findViewById(R.id.knowledintro))
					.setTextColor(Color.WHITE);
			((TextView) context.findViewById(R.id.knowledsolution))
					.setTextColor(Color.WHITE);
			context.findViewById(R.id.bkw_point_night1).setBackgroundColor(Color.rgb(0, 0, 0));
			context.findViewById(R.id.bkw_point_night2).setBackgroundColor(Color.rgb(45, 45, 45));;
			context.findViewById(R.id.bkw_point_night3).setBackgroundColor(Color.rgb(45, 45, 45));;
			context.findViewById(R.id.knowledge_layout).setBackgroundColor(Color.rgb(45, 45, 45));;
			// Popup pieces: the panel background drawable, the inner layout and both divider
			// lines.
			if (menuView != null) {
				Drawable btnDrawable = resources
						.getDrawable(R.drawable.bkw_point_backgroundblack);
				menuView.findViewById(R.id.pop_layout).setBackgroundDrawable(btnDrawable);
				menuView.findViewById(R.id.pop_layout2)
						.setBackgroundColor(Color.rgb(43, 42, 42));
				menuView.findViewById(R.id.bkw_point_back_line1)
						.setBackgroundColor(Color.rgb(43, 42, 42));
				menuView.findViewById(R.id.bkw_point_back_line2)
						.setBackgroundColor(Color.rgb(43, 42, 42));
			}
		}
		else{//改回默认样式
			((TextView) context.findViewById(R.id.content))
					.setTextColor(Color.rgb(115, 115, 115));
			((TextView) context.findViewById(R.id.knowledstudent))
					.setTextColor(Color.parseColor("#737373"));
			((TextView) context.findViewById(R.id.knowledhold))
					.setTextColor(Color.parseColor("#737373"));
			((TextView) context.findViewById(R.id.knowledcount))
					.setTextColor(Color.parseColor("#3399FF"));
			((TextView) context.findViewById(R.id.knowledcount1))
					.setTextColor(Color.parseColor("#737373"));
			((TextView) context.findViewById(R.id.knowledbrief))
					.setTextColor(Color.rgb(115, 115, 115));
			((TextView) context.findViewById(R.id.knowledintro))
					.setTextColor(Color.rgb(115, 115, 115));
			((TextView) context.findViewById(R.id.knowledsolution))
					.setTextColor(Color.rgb(115, 115, 115));
			context.findViewById(R.id.bkw_point_night1).setBackgroundColor(Color.WHITE);
			context.findViewById(R.id.bkw_point_night2).setBackgroundColor(Color.rgb(245, 245, 245));;
			context.findViewById(R.id.bkw_point_night3).setBackgroundColor(Color.rgb(245, 245, 245));;
			context.findViewById(R.id.knowledge_layout).setBackgroundColor(Color.rgb(245, 245, 245));;
			if (menuView != null) {
				Drawable btnDrawable = resources
						.getDrawable(R.drawable.bkw_point_modelback);
				menuView.findViewById(R.id.pop_layout).setBackgroundDrawable(btnDrawable);
				menuView.findViewById(R.id.pop_layout2)
						.setBackgroundColor(Color.rgb(245, 245, 245));
				menuView.findViewById(R.id.bkw_point_back_line1)
						.setBackgroundColor(Color.rgb(221, 221, 221));
				menuView.findViewById(R.id.bkw_point_back_line2)
						.setBackgroundColor(Color.rgb(221, 221, 221));
			}
			
		}
	}
	
}
