/*
 * Shows a reading page: the "title" extra goes into the title fragment, and the "content" extra is
 * handed with the text view to MyImageGetter. Empty content leaves the view as laid out.
 */
package cn.talnono.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.main.BaseAct;
import cn.talnono.main.TitleBackFragment;
import cn.talnono.pic.MyImageGetter;
import cn.talnono.util.StringUtil;

import java.util.List;

public class UnitEbookAct extends BaseAct {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		initView();
	}
	
	protected void initView(){
		setContentView(R.layout.unit_ebook);
		TitleBackFragment titleFragment = 
				(TitleBackFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_title);
		titleFragment.setTitle(getIntent().getStringExtra("title"));
		
		TextView element  =  (TextView)findViewById(R.id.lbl_ebook);
		String content = getIntent().getStringExtra("content");
		if (!TextUtils.isEmpty(content)) {
			try {
				new MyImageGetter(this, element, content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	
	public String getNoImgStem(String stem) {
		// Removes quoted img tags, so "a<img src=\"x.png\"/>b" becomes "ab".
		stem = stem.replaceAll("<img src=[\"\\']{1}(.[^\\<\\(\\)]*?)[\"\\']{1}[^\\<]*\\/?\\>", "");  
		return stem;
	}

	public List<String> getImgStem(String stem) {
		// Delegates image extraction to StringUtil.getImg.
		return StringUtil.getImg(stem);
	}
}
