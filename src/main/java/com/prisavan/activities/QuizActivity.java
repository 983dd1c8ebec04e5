/*
 * Opens the screen for writing questions by placing a MyQuestionsFragment, created with
 * newInstance(true), into the twFl container when the activity is created.
 */
package com.prisavan.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.prisavan.R;
import com.prisavan.fragments.MyQuestionsFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;

// 我要出题
public class QuizActivity extends BaseActivity {

	private FragmentTransaction fragmentTransaction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);
		showFragment();
	}

	private void showFragment(){
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		FragmentTransaction transaction = fragmentTransaction;
		MyQuestionsFragment fragment = MyQuestionsFragment.newInstance(true);
		// transaction.replace runs while the arguments are evaluated, before VdsAgent receives the
		// call; the change only takes effect with the commit that follows.
		VdsAgent.onFragmentTransactionReplace(transaction, R.id.twFl, fragment, transaction.replace(R.id.twFl, fragment));
		fragmentTransaction.commit();
	}
	
	@Override
	public void setStatusBar() {
		super.setStatusBar();
	}
}
