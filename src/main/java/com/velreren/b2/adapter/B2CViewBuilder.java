/*
 * Builds and fills grid cells for B2CItem data. createView picks the beauty-goods layout or the
 * general multi-column layout by mall type, then delegates to updateView. updateView sets the
 * title and hit count, loads the image into an InFitImageView sized from the item, and for beauty
 * goods also fills the price fields. Tapping the image raises the hit count and, depending on
 * ConstB2.isB2CInBuy, opens the item detail fragment or the beauty-goods activity.
 */
package com.velreren.b2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.b2.entity.B2CItem;
import com.velreren.b2.fragment.B2BTransFragment;
import com.velreren.b2.fragment.B2CTransFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.flow.InFitImageView;
import com.velreren.library.B2CBeautyGoodActivity;
import com.velreren.mallLib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("NewApi")
public class B2CViewBuilder extends
		ViewBuilder<B2CItem> {

	ImageLoader imageLoader;
	DisplayImageOptions options;
	Context context;

	/**
	 * The context is used to build image views, read strings and start activities.
	 */
	public B2CViewBuilder(Context context,ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.imageLoader = imageLoader;
		this.options = options;
		this.context = context;
	}

	@Override
	public View createView(LayoutInflater inflater,
			int position,
			B2CItem data) {
		View view;
		// Only the beauty-goods layout holds the price and second-text views that updateView fills
		// later.
		if(data.getMallType() == ConstB2.MallType.BEAUTYGOODS){//美容产品列表需要单独列表样式
			 view = inflater.inflate(R.layout.item_b2c_multi_column_beautygoods, null);
		}else{
			 view = inflater.inflate(R.layout.item_b2_list_multi_column, null);
		}
		 updateView(view, position, data);
		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void updateView(View view,
			int position,
			final B2CItem data) {
		FrameLayout llImage = (FrameLayout)view.findViewById(R.id.thumbnail);
		TextView text = (TextView)view.findViewById(R.id.text1);

		final Button btnLove =  (Button)view.findViewById(R.id.btnLove);
		
		text.setText(data.getTitle());
		btnLove.setText(String.valueOf(data.getHitNum()));
		// Built from the item's width and height and added to the thumbnail frame on each call,
		// filling it; FIT_XY stretches the bitmap to those bounds.
		final InFitImageView image = new InFitImageView(context,data.getWidth(), data.getHeight());
		llImage.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		image.setAdjustViewBounds(false);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(data.getImgUrl1(), image, options);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count is raised on the item and reflected on the button before any
				// navigation.
				data.setHitNum(data.getHitNum() + 1);
				btnLove.setText(String.valueOf(data.getHitNum()));
				// When isB2CInBuy is set every item goes to the item detail fragment; otherwise
				// only beauty goods open B2CBeautyGoodActivity, and other mall types do nothing
				// more.
				if (ConstB2.isB2CInBuy) {
					B2CTransFragment.goTo(B2BTransFragment.FragmentTag.ITEM_DETAIL, "item", data, true);
				} else {
					if (data.getMallType() == ConstB2.MallType.BEAUTYGOODS) {// 美容项目
						Intent intent = new Intent(context, B2CBeautyGoodActivity.class);
						intent.putExtra("item", data);
						// The item id is appended as the pid query value and passed as the
						// "clickRateUrl" extra.
						String uri = "http://www.shop.example/JSON/hitadd.aspx?hit=1&pid=" + data.getId();
						intent.putExtra("clickRateUrl", uri);
						context.startActivity(intent);
					}
				}
			}
		});
		image.invalidate();
		// Must match the layout test in createView, since these view ids are looked up only for
		// the beauty-goods layout.
		if (data.getMallType() == ConstB2.MallType.BEAUTYGOODS) {// 美容商城使用列表模式而不是瀑布流
			String pmhPrice = data.getDiscountPrice();
			String marketPrice = data.getMarketPrice();
			TextView tvPmhPrice = (TextView) view.findViewById(R.id.pmhPrice);
			TextView tvMarketPrice = (TextView) view.findViewById(R.id.marketPrice);
			tvPmhPrice.setText(context.getString(R.string.yuanSign) + pmhPrice);
			tvMarketPrice.setText(context.getString(R.string.yuanSign) + marketPrice);
			// setFlags replaces all paint flags, leaving strike-through as the only one.
			tvMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
			TextView tvDesc = (TextView) view.findViewById(R.id.text2);
			tvDesc.setText(data.getTitle());
		}
	}


}
