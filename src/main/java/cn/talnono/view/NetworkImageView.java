/*
 * Wraps an ImageView from the network_imageview layout, which loads a picture through the app's
 * shared Volley ImageLoader and shows it in an ImageViewDialog when tapped.
 */
package cn.talnono.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.talnono.App;
import cn.talnono.R;
import cn.talnono.question.ImageViewDialog;

import com.android.volley.toolbox.ImageLoader;

public class NetworkImageView extends LinearLayout{

	private ImageView imageView;
	private String url;
	
	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Only this constructor inflates the layout and sets imageView, so setUrl needs an instance
	 * built here. The click handler reads url at tap time, so it opens the latest URL, which also
	 * serves as the dialog's fragment tag.
	 */
	public NetworkImageView(final FragmentActivity activity) {
		super(activity);
		View view = LayoutInflater.from(activity)
		          .inflate(R.layout.network_imageview, this);
		imageView = (ImageView)view.findViewById(R.id.networkImageView);
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageViewDialog.newInstance(url).show(activity.getSupportFragmentManager(), url);
			}
		});
	}

	public void setUrl(String url)
	{
		this.url = url;
		// Shows ic_menu_rotate while the request is pending and ic_delete if it fails.
		App.mImageLoader.get(url, ImageLoader.getImageListener(imageView, android.R.drawable.ic_menu_rotate, android.R.drawable.ic_delete));
	}
}
