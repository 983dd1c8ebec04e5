/*
 * A PopupWindow subclass that only calls the superclass no-argument constructor.
 */
package cn.talnono.question;

import android.widget.PopupWindow;

public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow() {
		super();
	}

}
