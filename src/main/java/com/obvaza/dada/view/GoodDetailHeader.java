/*
 * Turns each image URL into an ImageView that ImageDownloader fills, giving the page view for each
 * URL in a looping pager of images.
 */
package com.obvaza.dada.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.obvaza.dada.imagedownload.ImageDownloader;

public class GoodDetailHeader extends LoopViewPager<String> {

	public GoodDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View fetchView(String url) {
		ImageView view = new ImageView(mContext);
		ImageDownloader.getInstance().download(view, url);
		return view;
	}

}
