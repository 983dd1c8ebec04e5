/*
 * Edit screen that always inflates its own layout and adds a QQ-number check on top of the
 * inherited text validation.
 */
package cn.talnono.account;

import cn.talnono.R;
import cn.talnono.main.TextEditAct;
import cn.talnono.util.StringUtil;

/**
 * Edits the QQ number.
 */
public class QQEditAct extends TextEditAct{
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_qq_edit);
	}

	@Override
	protected boolean validate(){
		boolean ret = super.validate();
		if (ret) {
			// Runs only after the inherited validation passes; a failure shows a toast and rejects
			// the input.
			if (!StringUtil.isQQCorrect(content)) {
				showToast("QQ号不符合规则");
				ret = false;
			}
		}
		return ret;
	}
}
