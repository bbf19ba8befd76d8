/*
 * Shows one Promotion passed in the fragment arguments as a detail page and turns button clicks
 * into cart or navigation actions. onCreateView fills the views from mPromotion: a WebView with
 * the promotion description, the title and both prices, a one-image pager, and a row for each
 * related B2BItem. onClick then reads mEtNum as the quantity shared by the plus, minus and
 * add-to-cart buttons. Cart items are sent through AddToCartTask, and settling moves to the cart
 * through B2BTransFragment.
 */
package com.velreren.b2.fragment;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.b2.adapter.HackPagerAdapter;
import com.velreren.b2.entity.B2BItem;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.entity.Promotion;
import com.velreren.b2.task.AddToCartTask;
import com.velreren.flow.HackyViewPager;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class B2BPromotionDetailFragment extends BaseCallbacksFragment implements View.OnClickListener{
	private Promotion mPromotion;
	private LinearLayout mLlProperty;
	private ArrayList<String[]> mSelectedPropertys;
	private EditText mEtNum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// The key matches B2BTransFragment.ItemKey.PROMOTION, which B2BTransFragment.goTo uses
		// when it builds the bundle for PROMOTION_DETAIL.
		if (args != null && args.containsKey(B2BTransFragment.ItemKey.PROMOTION)) {
			mPromotion = (Promotion) args.getSerializable(B2BTransFragment.ItemKey.PROMOTION);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		
		View layout = inflater.inflate(R.layout.layout_b2b_promotion_detail, container, false);
		// Without a promotion the bare layout is returned: no fields are filled, no click
		// listeners are set and mEtNum stays null.
		if(mPromotion==null) return layout;
		mEtNum=(EditText) layout.findViewById(R.id.etNum);
		
		WebView webVwBody = (WebView)layout.findViewById(R.id.webkit);
        WebSettings webSettings = webVwBody.getSettings();
        // JavaScript is on, zoom is built in but its controls are hidden by PControler2, and wide
        // viewport with overview mode makes the page fit the screen width.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        PControler2.hideZoomController(webVwBody);
        if (Const.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webVwBody.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
		// The description page is requested with the promotion id as a query parameter.
		String strUrl = "http://b2b.mall.example:828/json/promotiondesc.aspx?id="+mPromotion.getId();
        webVwBody.loadUrl(strUrl);
        
        TextView tvProductName = (TextView)layout.findViewById(R.id.tvProductName);
        TextView tvPrice = (TextView)layout.findViewById(R.id.tvPrice);
        TextView tvPmhPrice = (TextView)layout.findViewById(R.id.tvPmhPrice);
        tvProductName.setText(mPromotion.getTitle());
        tvPrice.setText("￥"+mPromotion.getPrice());
        // The original price is struck through so it reads as the old price next to the promotion
        // price.
        tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG ); 
        tvPmhPrice.setText("￥"+mPromotion.getPromotionPrice());

        mLlProperty=(LinearLayout)layout.findViewById(R.id.llProperty);
		mLlProperty.requestFocus();
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

    	// The array always holds exactly one URL, so the pager has one page and the indicator
    	// group gets one entry.
    	String imgUrls[] = {mPromotion.getPromotionPhoto()};
		
		if(imgUrls!=null && imgUrls.length >0){
			HackyViewPager mViewPager = (HackyViewPager)layout.findViewById(R.id.viewPager);
			HackPagerAdapter mPagerAdapter = new HackPagerAdapter(getActivity(), imageLoader, imgUrls, options);
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setIndicators(
					inflater,
					(RadioGroup)layout.findViewById(R.id.indicator),
					imgUrls.length
					);
		}
        
        layout.findViewById(R.id.btnJia).setOnClickListener(this);
        layout.findViewById(R.id.btnJian).setOnClickListener(this);
        layout.findViewById(R.id.btnAddToCart).setOnClickListener(this);
        layout.findViewById(R.id.btnSettleAccounts).setOnClickListener(this);
        
        // Inside B2BAgentMallActivity the review link is hidden; everywhere else it opens the
        // review dialog in onClick.
        if(this.getActivity() instanceof B2BAgentMallActivity ){
        	layout.findViewById(R.id.tvReview).setVisibility(View.GONE);
        }else{
        	layout.findViewById(R.id.tvReview).setOnClickListener(this);	
        }
        
        ArrayList<B2BItem>itemList=mPromotion.getItemList();
        if(itemList!=null && itemList.size() >0 ){
        	LinearLayout llPromotionRelatedItems=(LinearLayout)layout.findViewById(R.id.llPromotionRelatedItems);
        	for(int i=0;i<itemList.size();i++){
        		B2BItem item=itemList.get(i);
        		// Each row is inflated without a parent and then appended, so rows stack in list
        		// order and all of them are built at once.
        		View llRelatedItem=inflater.inflate(R.layout.item_b2b_promotion_relateditem, null);
        		ImageView ivPromotionItemImg=(ImageView)llRelatedItem.findViewById(R.id.ivPromotionItemImg);
        		TextView tvPromotionItemTitle=(TextView)llRelatedItem.findViewById(R.id.tvPromotionItemTitle);
        		TextView tvPromotionItemPrice=(TextView)llRelatedItem.findViewById(R.id.tvPromotionItemPrice);
        		
        		imageLoader.displayImage(item.getImgUrl1(), ivPromotionItemImg,options);
        		tvPromotionItemTitle.setText(item.getTitle());
        		// The row shows the localized originalPrice label followed by the item's market
        		// price.
        		tvPromotionItemPrice.setText(new StringBuilder(getString(R.string.originalPrice)).append(item.getMarketPrice()).toString()); 
        		
        		llPromotionRelatedItems.addView(llRelatedItem);
        	}
        }
        
		return layout;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();

		// The plus and minus buttons share this branch, and the view tag chooses the direction.
		// Empty text counts as 0, and text that will not parse leaves num at 1.
		if (vId == R.id.btnJia || vId == R.id.btnJian){
			String sNum=mEtNum.getText().toString();
			if(PControler2.isEmpty(sNum))
				sNum="0";
			int num=1;
			try {
				num=Integer.valueOf(sNum);
			} catch (Exception e) {
			}
			// Tag "1" decrements but stops at 0, and tag "2" increments. For example, "3" with tag
			// 1 becomes 2 and "0" with tag 1 stays 0. Any other tag writes the parsed value back
			// unchanged.
			switch (Integer.valueOf((String) v.getTag())) {
			case 1:
				if(num > 0) num--; 
				break;	
			case 2:
				num++;
				break;
			default:
				break;
			}
			mEtNum.setText(String.valueOf(num));
		}
		if(vId == R.id.tvReview){
			ReviewDialogFragment reviewDialogFragment=ReviewDialogFragment.newInstance(mPromotion.getId());
			reviewDialogFragment.show(B2CTransFragment.sFm, "reviewDialogFragment");
		}
		if (vId == R.id.btnAddToCart) {
			// Empty or unparsable text falls back to a quantity of 1, so only an explicit 0 or a
			// negative number reaches the toast.
			int num=1;
			String eNum=mEtNum.getText().toString();
			if(!PControler2.isEmpty(eNum)){
				try {
					num=Integer.valueOf(eNum);
				} catch (Exception e) {
				}
			}
			if(num > 0){
				// The two property values are looked up by key and become "" when no selection
				// matches. The task runs on the shared limited executor.
				final CartItem cartItem = new CartItem(mPromotion, getValueByKey("颜色"), getValueByKey("码数"), num);
				if(cartItem!=null)
					new AddToCartTask(getActivity(), cartItem).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
			}else{
        		PControler2.makeToast(getActivity(),"数量应该大于0！",Toast.LENGTH_LONG);
			}
		}
		
		if (vId == R.id.btnSettleAccounts) {
			// The cart opens in the sliding pane, recorded on the back stack as PROMOTION_DETAIL
			// when the pane is already open.
			B2BTransFragment.goToSlidingPane(B2BTransFragment.FragmentTag.CART, null, null, true, B2BTransFragment.FragmentTag.PROMOTION_DETAIL,null);
		}
	}
	
	/**
	 * Scans the selected [key, value] pairs in order and returns the value of the first matching
	 * key, or "" for no list, no match or a null value.
	 */
	private String getValueByKey(String key){
		if(mSelectedPropertys!=null && mSelectedPropertys.size() > 0){
			for(int i=0;i<mSelectedPropertys.size();i++){
				if(key.equals(mSelectedPropertys.get(i)[0])){
					String value = mSelectedPropertys.get(i)[1];
					if(value==null) value="";
					return value;
				}
			}
		}
		return "";
	}
}
