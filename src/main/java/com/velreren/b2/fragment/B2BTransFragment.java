/*
 * Static helpers that switch the B2B screens through one shared FragmentManager, either in the
 * main container or in a sliding pane. goTo finds a fragment by tag or builds one from a
 * FragmentTag, passes it one serializable argument, and replaces the container with it. It can add
 * animation and a back-stack entry. sB2BFm and sSlidingPaneLayout must be set before any
 * navigation; the other helpers pop the back stack, close the pane, or remove fragments while
 * keeping those whose tags are listed.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velreren.flow.SlidingPaneLayoutDragInOpen;
import com.velreren.mallLib.R;
import com.velreren.utils.PControler2;

import java.io.Serializable;
import java.util.List;

public class B2BTransFragment {
	
	public enum FragmentTag {
		LOGIN, IMPROVE_DATA, IMPROVE_ADDRESS, ITEM_DETAIL, PROMOTION_DETAIL, CART, SETTLEMENT, ORDER_SUBMIT_RESULT, HOME_PAGE, ORDER_DETAIL, SEARCH_RESULT, INBUY_LIST
	}

	/**
	 * Bundle keys under which goTo stores the single item for the target fragment to read back.
	 */
	public static class ItemKey {
		public static final String ITEM 			= "item";
		public static final String PROMOTION 			= "promotion";
		public static final String ORDER_ITEM 		= "order_item";
		public static final String CART_ITEM 		= "cart_item";
		public static final String SEARCH_ITEM 		= "search_item";
		public static final String ORDER_LIST 		= "order_list";
		public static final String CART_LIST 		= "settle_list";
		public static final String CURRENT_TAB 		= "current_tab";
	}
	
	/**
	 * Shared by every caller. goToSlidingPane and removeFragment use these without a null check,
	 * so they must already be set.
	 */
	public static FragmentManager sB2BFm;
	public static SlidingPaneLayoutDragInOpen sSlidingPaneLayout;
	
	/**
	  * 
	  * @param itemKey 在fragment的bundle中的键值
	  * @param item 传入fragment的bundle中
	  */
	public static void goTo(FragmentTag fragmentTag, String itemKey, Serializable item, boolean doAnim, FragmentTag backStackTag) {
		// Targets the main container and uses the enum name as the fragment tag.
		goTo(fragmentTag, itemKey, item, doAnim, backStackTag, R.id.container, null);
	}
	
	public static void goToSlidingPane(FragmentTag fragmentTag, String itemKey, Serializable item, boolean doAnim, FragmentTag backStackTag, String customFragmentTag) {
		// When the pane was closed, it is opened without animation and with no back-stack entry.
		// An ITEM_DETAIL opened this way is therefore flagged isFromClosePane.
		if(!sSlidingPaneLayout.isOpen()) {
			sSlidingPaneLayout.openPane();
			doAnim = false;
			backStackTag = null;
		}
		goTo(fragmentTag, itemKey, item, doAnim, backStackTag, R.id.slidingContainer, customFragmentTag);
	}
	
	private static void goTo(FragmentTag fragmentTag, String itemKey, Serializable item, boolean doAnim, FragmentTag backStackTag, int containerId, String customFragmentTag) {
		boolean isExists = false;
		// A custom tag lets more than one fragment of the same kind exist; otherwise the tag is
		// the enum name, such as "CART".
		final String fragmentTagStr = (customFragmentTag != null ? customFragmentTag : String.valueOf(fragmentTag));
		if (sB2BFm != null) {
			
			Fragment fragment = sB2BFm.findFragmentByTag(fragmentTagStr);
			if(fragment!=null){
				isExists = true;
			}else{
				fragment = newFragment(fragmentTag);
			}
			
			if (fragment != null) {
				// A fragment that is already added gets no new transaction; only CartFragment is
				// refreshed in place.
				if(fragment.isAdded()){
					if (fragment instanceof CartFragment) {
						((CartFragment) fragment).refresh();
					}
				}else if(!fragment.isVisible()){
					// New arguments are passed only when both key and item are given. Otherwise a
					// found fragment is shown again with the arguments it already had.
					if (item != null && itemKey != null) {
						if(fragment.getArguments() == null) {
							final Bundle b = new Bundle();
							b.putSerializable(itemKey, item);
							if(fragmentTag.equals(FragmentTag.ITEM_DETAIL) && backStackTag==null){
								b.putBoolean("isFromClosePane", true);
							}
							fragment.setArguments(b);
						} else {
							// A fragment that already has arguments is swapped for a fresh
							// instance carrying the new bundle. isExists is cleared so the new
							// instance is registered under the tag.
							fragment = newFragment(fragmentTag);
							final Bundle b = new Bundle();
							b.putSerializable(itemKey, item);
							if(fragmentTag.equals(FragmentTag.ITEM_DETAIL) && backStackTag==null){
								b.putBoolean("isFromClosePane", true);
							}
							fragment.setArguments(b);
							isExists = false;
						}
					}
					
					final FragmentTransaction ft = sB2BFm.beginTransaction();
					if (doAnim) {
						ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
					}
					// A reused fragment already carries its tag, so it is replaced without one; a
					// new fragment is tagged so later lookups find it.
					if(isExists) {
						ft.replace(containerId, fragment);
					} else {
						ft.replace(containerId, fragment, fragmentTagStr);
					}
					// The back-stack entry is named after the screen being left, not the screen
					// being opened.
					if (backStackTag != null) {
						ft.addToBackStack(String.valueOf(backStackTag));
					}
					ft.commit();
				}
			}
		}
	}
	
	/**
	 * Kinds without a case, such as INBUY_LIST, give null, and goTo then does nothing.
	 */
	private static Fragment newFragment(FragmentTag fragmentTag) {
		Fragment fragment = null;
		
		switch (fragmentTag) {
		case HOME_PAGE:
			fragment = new HomePageFragment();
			break;
		case LOGIN:
			fragment = new LoginFragment();
			break;
		case IMPROVE_DATA:
			fragment = new B2BImproveDataFragmentInFirstLogin();
			break;
		case IMPROVE_ADDRESS:
			fragment = new B2BImproveAddressFragmentInFirstLogin();
			break;
		case SEARCH_RESULT:
			fragment = new B2BItemMultiColumnListFragment();
			break;
		case ITEM_DETAIL:
			fragment = new ItemDetailFragment();
			break;
		case PROMOTION_DETAIL:
			fragment = new B2BPromotionDetailFragment();
			break;
		case CART:
			fragment = new CartFragment();
			break;
		case SETTLEMENT:
			fragment = new SettlementFragment();
			break;
		case ORDER_SUBMIT_RESULT:
			fragment = new OrderSubmitResultFragment();
			break;
		case ORDER_DETAIL:
			fragment = new OrderDetailFragment();
			break;
		default:
			break;
		}
		
		return fragment;
	}
	
	public static void back() {
		if (sB2BFm != null) {
			sB2BFm.popBackStack();
		}
	}
	
	public static void closeSlidingPane() {
		if (sSlidingPaneLayout != null && sSlidingPaneLayout.isOpen()) {
			sSlidingPaneLayout.closePane();
		}
	}
	
	/**
	 * Each removal is committed in its own transaction.
	 */
	public static void removeFragment(Fragment f){
		if(f!=null)
		{
			final FragmentTransaction ft = sB2BFm.beginTransaction();
			PControler2.syso("移除："+f.getTag());
			ft.remove(f);
			ft.commit();
		}
	}
	
	public static void removeAllFragment(){
		// An empty keep-list means no tag matches, so every fragment is removed.
		removeAllFragment(new String[0]);
	}

	public static void removeAllFragment(String tags[]){
		if(sB2BFm!=null)
		{
			List<Fragment> list=sB2BFm.getFragments();
			if(list!=null)
			{
				for(int i=0;i<list.size();i++)
				{
					Fragment f=list.get(i);
					if(f!=null){
						String tag=f.getTag();
						// A null keep-list removes nothing and only logs each tag as kept.
						if(tags!=null)
						{
							boolean remove=true;
							for(int j=0;j<tags.length;j++)
							{
								if(tag!=null && tag.equals(tags[j]))
								{
									remove=false;
									break;
								}
							}
							if(remove)
								removeFragment(f);
							else
								PControler2.syso("保留："+tag);
						}
						else
						{
			        		PControler2.syso("保留："+tag);
						}
					}
				}
			}
		}
	}
}
