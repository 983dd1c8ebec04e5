/*
 * Shows a static about screen, first registering the activity with App before inflating its
 * layout.
 */
package cn.talnono.pc;

import android.os.Bundle;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;

public class AbountAct extends BaseAct{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_about);
	}
}
