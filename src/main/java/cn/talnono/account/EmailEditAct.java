/*
 * Specializes TextEditAct for an email address, always using activity_email_edit whatever layout
 * the base class asks for.
 */
package cn.talnono.account;

import cn.talnono.R;
import cn.talnono.main.TextEditAct;
import cn.talnono.util.StringUtil;

public class EmailEditAct extends TextEditAct{

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_email_edit);
	}
	@Override
	protected boolean validate() {
		boolean ret = super.validate();
		if(ret){
			// The format check runs only after the base validation passes, so the user sees at
			// most one toast.
			if(!StringUtil.isEmail(content)){
				showToast("邮箱不符合规则");
				ret = false;
			}
		}
		return ret;
	}
}
