/*
 * Builds the home screen for either a B2C staff member or a B2B user, chosen by which callback
 * interface the host implements, with a greeting, a photo and a tab bar of order lists. Tab names
 * and status codes come from two string arrays read in the same order, so index i of mTAGS pairs
 * with index i of mSTATUS and with fragments[i]. Switching tabs detaches every child list, then
 * attaches or creates the list for the new tab, and mCurrentTab is kept across recreation through
 * the arguments and the saved state. slidTitle, called from outside, moves the B2B title bar and
 * the tab host up or down together.
 */
package com.velreren.b2.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import com.velreren.b2.utils.ConstB2;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class HomePageFragment extends BaseCallbacksFragment {

	/**
	 * Tab tags, which also serve as the child fragment tags; filled per variant in onCreateView.
	 */
	private String[] mTAGS;

	/**
	 * Status code for each tab, in the same order as mTAGS.
	 */
	private String[] mSTATUS;

	private DisplayImageOptions mOptions;

	private TabHost mTHost;

	/**
	 * Tag of the selected tab: read from the arguments, replaced by the saved state, and updated
	 * on every tab change.
	 */
	private String mCurrentTab;

	private View mLayout;

	private boolean isB2C;

	/**
	 * Set only for B2B layouts, so slidTitle does nothing in B2C.
	 */
	private View mTitleView;

	private int mShortAnimTime;

	/**
	 * Measured on the first slide, because the view has no height before layout.
	 */
	private int mTitleViewHeight;

	private boolean isTitleSlidedUp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Images are cached in memory and on disk and decoded as RGB_565, which uses half the
		// memory per pixel of ARGB_8888.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null && args.containsKey("current_tab")) {
			mCurrentTab = args.getString("current_tab");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("current_tab", mCurrentTab);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null)
			return null;

		// A saved value takes precedence over the value read from the arguments in onCreate.
		if (savedInstanceState != null) {
			mCurrentTab = savedInstanceState.getString("current_tab");
		}

		// Kept aside because adding the first tab selects it and fires the change listener, which
		// overwrites mCurrentTab.
		String savedCurrentTab = mCurrentTab;
		isB2C = true;
		// Chained assignment: userName and imgUrl both start as empty strings.
		String userName, imgUrl = userName = "";
		if (mCallbacks instanceof B2CCallbacks) {
			mTAGS = getResources().getStringArray(R.array.order_tags);
			mSTATUS = getResources().getStringArray(R.array.order_status);
			((B2CCallbacks) mCallbacks).onTitleChange(R.string.homePageB2C);
			mLayout = inflater.inflate(R.layout.layout_b2c_home_page,
					container, false);
			imgUrl = ConstB2.b2cStaff.getStaffPhoto();
			userName = ConstB2.b2cStaff.getStaffName();
		} else if (mCallbacks instanceof B2BCallbacks) {
			mTAGS = getResources().getStringArray(
					ConstB2.isB2BUBuy ? R.array.b2b_ubuy_order_tags
							: R.array.b2b_order_tags);
			mSTATUS = getResources().getStringArray(
					ConstB2.isB2BUBuy ? R.array.b2b_ubuy_order_status
							: R.array.b2b_order_status);
			mLayout = inflater.inflate(R.layout.layout_b2b_home_page,
					container, false);
			mTitleView = mLayout.findViewById(R.id.titleView);
			imgUrl = ConstB2.b2bUser.getPhoto();
			isB2C = false;
			userName = ConstB2.b2bUser.getName();
		}

		// 初始化fragments
		final Fragment[] fragments = new Fragment[mTAGS.length];

		ImageView ivPic = (ImageView) mLayout.findViewById(R.id.ivPic);

		// The photo value is a path appended to a fixed host; no image is requested when it is
		// empty.
		if (!PControler2.isEmpty(imgUrl))
			imageLoader.displayImage("http://www.mall.example" + imgUrl, ivPic,
					mOptions);
		TextView tvHelloUser = (TextView) mLayout.findViewById(R.id.tvHelloUser);
		tvHelloUser.setText(getString(R.string.helloUser) + userName);
		mLayout.findViewById(R.id.btnManageAddress).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AddressDialogFragment addressDialogFragment = new AddressDialogFragment();
						addressDialogFragment.show(
								getChildFragmentManager(),
								"addressDialogFragment");
					}
				});
		// In B2B mode the address button stays visible only for users whose type is "2".
		if (mCallbacks instanceof B2BCallbacks) {
			if (ConstB2.b2bUser == null 
					|| !"2".equals(ConstB2.b2bUser.getUserType()))
				mLayout.findViewById(R.id.btnManageAddress).setVisibility(
						View.GONE);
		}

		mTHost = (TabHost) mLayout.findViewById(android.R.id.tabhost);
		mTHost.setCurrentTab(3);
		mTHost.setup();
		final HorizontalScrollView hsvTabWidget = (HorizontalScrollView) mLayout
				.findViewById(R.id.hsvTabWidget);
		final TabWidget tabWidget = mTHost.getTabWidget();
		// On each change the listener looks up existing children by tag and detaches them all. It
		// then attaches the child for the new tab, or creates it the first time, so each list is
		// built once and kept afterwards.
		OnTabChangeListener tabChangeListener = new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				for (int i = 0; i < fragments.length; i++) {
					fragments[i] = getChildFragmentManager()
							.findFragmentByTag(mTAGS[i]);
				}
				FragmentTransaction ft = getChildFragmentManager()
						.beginTransaction();
				for (int i = 0; i < fragments.length; i++) {
					if (fragments[i] != null) {
						ft.detach(fragments[i]);				
					}			
				}
				int tabIndex = getTabIndex(tabId);
				// slide direction follows the tab order
				if (tabIndex > getTabIndex(mCurrentTab)){
					ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 
							R.anim.slide_in_left, R.anim.slide_out_right);
				}
				else {
					ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, 
							R.anim.slide_in_left, R.anim.slide_out_right);					
				}
				if (fragments[tabIndex] == null) {
					String status = mSTATUS[tabIndex];
					// In B2B mode status "4" opens the monthly settlement list and "5" the refund
					// list; other B2B statuses and every B2C status get an OrderPtrListFragment.
					if (isB2C) {
						ft.add(R.id.realtabcontent,
								OrderPtrListFragment.newInstance(status), tabId);
					} else {
						if (status.equals("4"))
							ft.add(R.id.realtabcontent,
									OrderSettledMonthlyFragment
											.newInstance(null), tabId);
						else if (status.equals("5")) {
							ApplyRefundPtrListFragment applyRefundPtrListFragment = new ApplyRefundPtrListFragment();
							applyRefundPtrListFragment.setTargetFragment(
									HomePageFragment.this, 0);
							ft.add(R.id.realtabcontent,
									applyRefundPtrListFragment, tabId);
						}

						else {
							OrderPtrListFragment fragment = OrderPtrListFragment
									.newInstance(status);
							// Only B2B lists get this fragment as their target; the B2C list is
							// added without one.
							fragment.setTargetFragment(HomePageFragment.this, 0);
							ft.add(R.id.realtabcontent, fragment, tabId);
						}
					}
				} else {
					ft.attach(fragments[tabIndex]);
				}

				ft.commit();

				// Updated only after the animation has been chosen, because that choice compares
				// the new tab with the previous one.
				mCurrentTab = tabId;
				// center the selected tab in the scrollable tab bar
				View v = tabWidget.getChildAt(tabIndex);
				// Example: with displayWidth 1080 and a tab at left 900 that is 200 wide, the bar
				// scrolls to 900 - 540 + 100 = 460.
				hsvTabWidget.smoothScrollTo(v.getLeft()
						- (Const.displayWidth / 2)
						+ (v.getWidth() / 2), 0);
			}
		};
		mTHost.setOnTabChangedListener(tabChangeListener);

		// Each tab gets DummyTabContent; the real content lives in realtabcontent and is swapped
		// by the listener.
		for (int i = 0; i < fragments.length; ++i) {
			View tab = inflater.inflate(R.layout.tab_indicator_zhs_holo,
					mTHost.getTabWidget(), false);

			TextView text = (TextView) tab.findViewById(R.id.title);
			text.setText(mTAGS[i]);

			mTHost.addTab(mTHost.newTabSpec(mTAGS[i]).setIndicator(tab)
					.setContent(new DummyTabContent(getActivity())));
		}

		// Restores the saved tab only after all tabs exist; selecting a different tab fires the
		// listener again, which builds that tab's list.
		if (!PControler2.isEmpty(savedCurrentTab)) {
			mTHost.setCurrentTabByTag(savedCurrentTab);
		}

		if (!isB2C) {  // b2borb2bubuy			
			mLayout.findViewById(R.id.btnModifyPassword).setOnClickListener(
					new OnClickListener() {						
						@Override
						public void onClick(View v) {
							UniversalDialogFragment modifyDialog = UniversalDialogFragment.newInstance(R.layout.dialog_b2b_modify_password);
							modifyDialog.show(getChildFragmentManager(), "modifyPasswordDialog");
						}
					});
			mLayout.findViewById(R.id.btnModifyEmail).setOnClickListener(
					new OnClickListener() {						
						@Override
						public void onClick(View v) {
							UniversalDialogFragment modifyDialog = 
									UniversalDialogFragment.newInstance(R.layout.dialog_b2b_modify_email);
							modifyDialog.show(getChildFragmentManager(), "modifyEmailDialog");
						}
					});
		}
		
		return mLayout;
	}

	/**
	 * Case-insensitive lookup. A tag not in mTAGS, including null before any tab was chosen, gives
	 * index 0.
	 */
	private int getTabIndex(String tabId) {
		int tabIndex = 0;
		for (int i = 0; i < mTAGS.length; i++) {
			if (mTAGS[i].equalsIgnoreCase(tabId)) {
				tabIndex = i;
				break;
			}
		}
		return tabIndex;
	}

	public enum Direction {
		UP, DOWN
	}

	/**
	 * UP moves the title above the top by its own height and brings the tab host to y 0. DOWN puts
	 * the title back at 0 and the tab host just below it. isTitleSlidedUp makes a repeated call in
	 * the same direction do nothing.
	 */
	public void slidTitle(Direction direction) {
		if (mTitleView != null) {
			if (mTitleViewHeight == 0) {
				mTitleViewHeight = mTitleView.getHeight();
			}
			// stays at mTitleViewHeight when no slide is needed
			int value = mTitleViewHeight;
			switch (direction) {
			case UP:
				if (!isTitleSlidedUp) {
					isTitleSlidedUp = true;
					value = -mTitleViewHeight;
				}
				break;
			case DOWN:
				if (isTitleSlidedUp) {
					isTitleSlidedUp = false;
					value = 0;
				}
				break;

			default:
				break;
			}
			// If value still equals the height, the state did not change and nothing is animated.
			// Example: with height 120, UP from the shown state sets the title to y -120 and the
			// tab host to 0, and DOWN then sets them to 0 and 120.
			if (value != mTitleViewHeight) {
				if (mShortAnimTime == 0) {
					mShortAnimTime = getResources().getInteger(
							android.R.integer.config_shortAnimTime);
				}
				ObjectAnimator animTitle = ObjectAnimator.ofFloat(mTitleView,
						"y", value);
				ObjectAnimator animContent = ObjectAnimator.ofFloat(mTHost, "y",
						value == 0 ? mTitleViewHeight : 0);
				AnimatorSet animSet = new AnimatorSet();
				animSet.playTogether(animTitle, animContent);
				// Both animations run together for two thirds of the platform's short animation
				// time.
				animSet.setDuration(mShortAnimTime * 2 / 3);
				// The tab host is stretched to the full layout height before it moves up, so no
				// gap shows below it afterwards.
				if (mTHost.getHeight() < mLayout.getHeight()) {
					LayoutParams params = mTHost.getLayoutParams();
					params.height = mLayout.getHeight();
					mTHost.setLayoutParams(params);
				}
				animSet.start();
			}
		}
	}

}
