/*
 * A ListView that asks its callback for the next page when scrolling stops with the last row
 * visible, using a footer row to show progress or a tap-to-retry message. status moves from DONE
 * to LOADING in onLoad, then to ERROR through onLoadError or back to DONE through loadOk; while
 * LOADING, scrolling triggers no further load. loadOk(false) removes the footer, and with no
 * footer the scroll trigger stays off until addFooter is called again.
 */
package com.obvaza.dada.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaza.dada.R;
import com.obvaza.dada.utils.Utils;

public class PaginationListView extends ListView implements AbsListView.OnScrollListener {

	private Context mContext;
	private static final int LOADING = 1;
	private static final int ERROR = 2;
	private static final int DONE = 3;

	private View footerView;

	private TextView footText;
	private View progress;

	private int status = DONE;

	private FooterCallBack callBack;
	
	private int mFooterHeight;
	
	private boolean mEnable = true;

	public PaginationListView(Context context) {
		this(context, null);
	}

	public PaginationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		setOnScrollListener(this);

		footerView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_load_more, null);
		
		// dismissFooter uses this 51dp as a negative top padding, collapsing the footer without
		// detaching it.
		mFooterHeight = Utils.dipToPx(51);

		footText = footerView.findViewById(R.id.user_footer_text);
		progress = footerView.findViewById(R.id.user_footer_progressBar);

		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a failed load can be retried by tapping; taps while loading or idle do
				// nothing.
				if (status == ERROR) {
					onLoad();
				}
			}
		});
		progress.setVisibility(View.INVISIBLE);
		footText.setText(R.string.click_to_load);

		addFooter();
		// The footer starts attached but collapsed, so getFooterViewsCount is already non-zero and
		// the scroll trigger is armed.
		dismissFooter();
	}

	public void addFooter() {
		if (getFooterViewsCount() == 0) {
			addFooterView(footerView);
		}
	}

	public void removeFooter() {
		if (getFooterViewsCount() > 0) {
			removeFooterView(footerView);
		}
	}
	
	public void dismissFooter(){
		footerView.setPadding(0, -mFooterHeight, 0, 0);
	}
	
	public void showFooter(){
		footerView.setPadding(0, 0, 0, 0);
	}

	public interface FooterCallBack {
		void onLoad();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mEnable && status != LOADING && getFooterViewsCount() != 0 && scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
				onLoad();
		}
	}

	public void onLoad() {
		// Without a callback nothing changes: status keeps its value and the footer shows no
		// progress.
		if (callBack != null) {
			progress.setVisibility(View.VISIBLE);
			footText.setText(R.string.pull_to_loading);
			callBack.onLoad();
			status = LOADING;
		}
	}

	public void onLoadError() {
		status = ERROR;
		progress.setVisibility(View.INVISIBLE);
		footText.setText(R.string.click_to_load);
	}

	public void loadOk(boolean hasMore) {
		status = DONE;
		if (!hasMore) {
			removeFooter();
		}
	}
	
	public void setPagingEnable(boolean enable){
		// Collapses the footer and resets status to DONE; disabling stops only the scroll trigger,
		// and onLoad can still be called directly.
		dismissFooter();
		status = DONE;
		mEnable = enable;
	}

	public void setCallBack(FooterCallBack callBack) {
		this.callBack = callBack;
	}
}
