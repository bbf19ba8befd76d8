/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshMultiColumnListView (a fork's pull-to-refresh
 * wrapper of the PLA MultiColumnListView), which no registry serves. Built on the served library's
 * PullToRefreshAdapterViewBase; refreshing, listeners and setAdapter come from there.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.huewu.pla.lib.MultiColumnListView;

public class PullToRefreshMultiColumnListView extends PullToRefreshAdapterViewBase<MultiColumnListView> {

	public PullToRefreshMultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected MultiColumnListView createRefreshableView(Context context, AttributeSet attrs) {
		MultiColumnListView lv = new InternalMultiColumnListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	/** Hands the list's empty view to the wrapper, which shows it in its own frame. */
	class InternalMultiColumnListView extends MultiColumnListView implements EmptyViewMethodAccessor {

		public InternalMultiColumnListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshMultiColumnListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
