/*
 * Shows a read-only list of the classes picked on the class-list screen. They arrive wrapped in a
 * serializable ClassesWrapper under the "classesWrapper" extra, and the inner adapter reads the
 * activity's mList directly. The title bar's menu button is wired to act as back, and the title
 * text mirrors the activity title.
 */
package cn.talnono.pc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.domain.Classes;
import cn.talnono.domain.ClassesWrapper;
import cn.talnono.main.BaseAct;

import java.util.ArrayList;

public class ClassesDetailAct extends BaseAct implements View.OnClickListener{
	
	private TextView title_txt;
	private ListView list_detail_course;
	private ArrayList<Classes> mList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classes_detail);
		
		// Routes the title bar button to onClick below, where it triggers onBackPressed.
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		
		title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText(getTitle());
		
		list_detail_course = (ListView) findViewById(R.id.list_detail_course);
		
		// ClassesListAct's detail button builds this wrapper from a snapshot of its current
		// selection.
		ClassesWrapper classesWrapper = (ClassesWrapper) getIntent().getSerializableExtra("classesWrapper");
		
		mList = classesWrapper.getList();
		// With a null or empty list no adapter is attached and the list stays blank; this also
		// keeps getCount from ever running on a null mList.
		if(mList != null && mList.size() > 0){
			list_detail_course.setAdapter(new CheckedCourseAdapter(ClassesDetailAct.this));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Holds no data of its own; every call reads the enclosing activity's mList.
	 */
	class CheckedCourseAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		
		public CheckedCourseAdapter(Context context){
			this.mInflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Classes classes = mList.get(position);
			
			// Inflates a fresh row on every call and ignores convertView, so nothing from a
			// previously shown row carries over.
			convertView = mInflater.inflate(R.layout.item_checked_course, null);
			
			TextView courseName = (TextView) convertView.findViewById(R.id.courseName);
			TextView className = (TextView) convertView.findViewById(R.id.className);
			TextView classPrice = (TextView) convertView.findViewById(R.id.classPrice);
			
			// The parent Course is attached to each class when ClassesListAct parses its input, so
			// it is always present for classes that came from that screen.
			courseName.setText(classes.getParent().getCourseName());
			className.setText(classes.getChnName());
			// The price is appended to the 元 suffix by plain string concatenation, with no amount
			// formatting.
			classPrice.setText(classes.getPrice()+"元");
			
			return convertView;
		}
		
		
		
	}
}
