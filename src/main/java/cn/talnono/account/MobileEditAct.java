/*
 * Specializes TextEditAct for a mobile number, always using activity_mobile_edit whatever layout
 * the base class asks for.
 */
package cn.talnono.account;

import cn.talnono.R;
import cn.talnono.main.TextEditAct;
import cn.talnono.util.StringUtil;

public class MobileEditAct extends TextEditAct{

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_mobile_edit);
	}
	@Override
	protected boolean validate() {
		boolean ret = super.validate();
		if(ret){
			// The mobile check runs only after the base validation passes, so the user sees at
			// most one toast.
			if(!StringUtil.isMobileNumber(content)){
				showToast("手机号不符合规则");
				ret = false;
			}
		}
		return ret;
	}
}
