/*
 * Title bar that reuses TitleHomeFragment and, once the activity exists, sets the back label "返回"
 * and the back selector image.
 */
package cn.talnono.main;

import android.os.Bundle;

import cn.talnono.R;

public class TitleBackFragment extends TitleHomeFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTxtBack("返回");
        setImgBack(R.drawable.bkw_back_selector);
    }
}
