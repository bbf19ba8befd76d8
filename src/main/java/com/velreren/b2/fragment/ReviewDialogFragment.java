/*
 * Shows one goods item's reviews in a titleless dialog, fetched page by page with GetReviewsTask
 * and delivered to onGetReviewFinish. The first display and every pull-to-refresh request page 1
 * while the list is in its refreshing state. onGetReviewFinish takes that state to mean it should
 * replace the list and reset mPageIndex to 1. Reaching the last item requests the next page with
 * the footer shown; the result is appended, or mPageIndex steps back if nothing came.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velreren.b2.adapter.ReviewAdapter;
import com.velreren.b2.entity.Review;
import com.velreren.b2.task.GetReviewsTask;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ReviewDialogFragment extends DialogFragment {

  private LayoutInflater mInflater;
  private ProgressBar mLoading;
  private PullToRefreshListView mPullRefreshListView;
  private int mGoodsId;
  private ReviewAdapter mAdapter;
  private View mFooterView;
  private boolean mIsEndOfList;
  private int mPageIndex;

  public ReviewDialogFragment() {}

  /**
   * Puts the goods id in the arguments bundle, which the framework keeps when it recreates the
   * fragment, so onCreate can read it back.
   */
  public static ReviewDialogFragment newInstance(int goodsId) {

    ReviewDialogFragment f = new ReviewDialogFragment();

    Bundle args = new Bundle();
    args.putInt("goodsId", goodsId);
    f.setArguments(args);

    return f;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null && args.containsKey("goodsId")) {
      mGoodsId = args.getInt("goodsId");
    }

    setStyle(STYLE_NO_TITLE, 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    mInflater = inflater;
    View view = inflater.inflate(R.layout.dialog_b2c_review, container, false);

    mLoading = (ProgressBar) view.findViewById(R.id.loading);
    mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.ptrlvReviews);
    mFooterView = inflater.inflate(R.layout.footer_view_loading, null);

    Button btnClose = (Button) view.findViewById(R.id.btnClose);
    btnClose.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    // A pull always reloads page 1, and the list's refreshing state makes the result replace the
    // current reviews.
    mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label =
            getString(R.string.lastUpdate)
                + DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        // Do work to refresh the list here.
        new GetReviewsTask(ReviewDialogFragment.this, 1, mGoodsId)
            .executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
      }

    });

    mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

      @Override
      public void onLastItemVisible() {
        if (!mIsEndOfList) {
          // A visible footer marks a page request in flight, so further last-item events are
          // ignored until onGetReviewFinish hides it.
          if (mFooterView.getVisibility() == View.GONE) {
            mFooterView.setVisibility(View.VISIBLE);
            mPageIndex++;
            PControler2.makeToast(getActivity(), "正在加载第" + mPageIndex + "页",
                Toast.LENGTH_SHORT);

            new GetReviewsTask(ReviewDialogFragment.this, mPageIndex, mGoodsId)
                .executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
          }
        }
      }
    });

    // When the view is rebuilt while this fragment still holds its adapter, the reviews already
    // loaded are shown again without a new request.
    if (mAdapter != null) {
      if (mLoading.getVisibility() == View.VISIBLE) {
        mLoading.setVisibility(View.GONE);
      }
      mPullRefreshListView.setAdapter(mAdapter);
    } else {
      // Puts the list into the refreshing state without scrolling (this does not fire the refresh
      // listener) and loads page 1. onGetReviewFinish then sees isRefreshing() and treats the
      // result as a full reload.
      mPullRefreshListView.setRefreshing(false);
      new GetReviewsTask(ReviewDialogFragment.this, 1, mGoodsId)
          .executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
    }

    return view;
  }

  public void onGetReviewFinish(ArrayList<Review> moreReviews) {
    if (moreReviews != null && moreReviews.size() > 0) {
      mIsEndOfList = false;
      if (mAdapter == null) {
        mAdapter = new ReviewAdapter(mInflater, moreReviews);
        mPullRefreshListView.setAdapter(mAdapter);
      }
      // A refreshing list means a page-1 request, so the reviews are replaced and paging restarts
      // from 1; otherwise the page is appended.
      if (mPullRefreshListView.isRefreshing()) {
        mPageIndex = 1;
        mAdapter.setReviews(moreReviews);
        mPullRefreshListView.onRefreshComplete();
      } else {
        mAdapter.addReviews(moreReviews);
      }
    } else {
      // An empty or null refresh only ends the refresh and keeps the shown reviews and mPageIndex.
      if (mPullRefreshListView.isRefreshing()) {
        mIsEndOfList = false;
        mPullRefreshListView.onRefreshComplete();
      } else {
        // A null result keeps paging open so the next last-item event asks for the same page
        // again, while an empty list sets the end flag. Example: an empty page 3 sets the flag and
        // restores mPageIndex to 2.
        if (moreReviews == null) {
          mIsEndOfList = false;
        } else {
          mIsEndOfList = true;
        }
        mPageIndex--;
      }
    }


    // Runs for every outcome; hiding the footer lets the next last-item event start a request.
    if (mLoading.getVisibility() == View.VISIBLE) {
      mLoading.setVisibility(View.GONE);
    }

    if (mFooterView.getVisibility() == View.VISIBLE) {
      mFooterView.setVisibility(View.GONE);
    }

  }


  @Override
  public void onStart() {
    if (getDialog() != null) {
      // Sizes the dialog to half of Const.displayWidth wide and full height before super.onStart
      // shows it.
      getDialog().getWindow().setLayout(Const.displayWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT);
      getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    super.onStart();
  }

}
