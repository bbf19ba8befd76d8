/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshMultiColumnListView (a fork's pull-to-refresh
 * wrapper of the PLA MultiColumnListView), which no registry serves. Built on the served library's
 * PullToRefreshAdapterViewBase; refreshing, listeners and setAdapter come from there. Like the fork's base,
 * a refresh started from code (setRefreshing(false)) calls the refresh listener, which the served base
 * does only on a pull.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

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
	@SuppressWarnings("unchecked")
	protected void onRefreshing(boolean doScroll) {
		super.onRefreshing(doScroll);
		if (!doScroll) {
			try {
				Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
				listener.setAccessible(true);
				OnRefreshListener<MultiColumnListView> l = (OnRefreshListener<MultiColumnListView>) listener.get(this);
				if (l != null) {
					l.onRefresh(this);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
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
