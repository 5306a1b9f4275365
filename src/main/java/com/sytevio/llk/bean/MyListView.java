/*
 * Extends ListView so a caller can register a single bottom-reached callback through
 * setOnScrollListener(OnScrollListener1). The constructor installs the underlying AbsListView
 * scroll listener itself. It also adds a hidden "loading" footer that callers show or hide through
 * the public footerView.
 */
package com.sytevio.llk.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 滚动到底部时通知监听器的ListView，底部带一个"加载中..."的footerView(初始隐藏)
 */
public class MyListView extends ListView {

	public interface OnScrollListener1 {
		void onBottom();
	}

	public View footerView;
	private OnScrollListener1 onScrollListener1;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView tv = new TextView(context);
		tv.setText("加载中...");
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 10, 0, 10);
		footerView = tv;
		footerView.setVisibility(View.GONE);
		// The footer is added with isSelectable false, so the row takes no selection or clicks; it
		// starts GONE until a caller shows it.
		addFooterView(footerView, null, false);
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动时最后一项可见，即到了底部
				if (scrollState == SCROLL_STATE_IDLE && onScrollListener1 != null
						&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
					onScrollListener1.onBottom();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Replaces any earlier callback; passing null stops bottom notifications, because the idle
	 * check tests for null before calling.
	 */
	public void setOnScrollListener(OnScrollListener1 listener) {
		this.onScrollListener1 = listener;
	}
}
