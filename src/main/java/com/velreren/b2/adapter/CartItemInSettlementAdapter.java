/*
 * Shows the cart items on the settlement screen, each with its picture, name, labeled color and
 * size, quantity, unit price and line price, and writes the sum of all line totals into the
 * TextView given at construction. setupTotalPrice runs once in the constructor and again after
 * each promotion price edit. For promotion items, when the current b2b user type is "3", an edit
 * button opens a price dialog. A saved price rewrites the item's unit and line price, then the
 * list and the total are refreshed.
 */
package com.velreren.b2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.b2.entity.CartItem;
import com.velreren.b2.fragment.UniversalDialogFragment;
import com.velreren.b2.utils.ConstB2;
import com.velreren.mallLib.R;
import com.velreren.utils.PControler2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CartItemInSettlementAdapter extends BaseAdapter
{
	private Context context;
	/** URL对应图片的ImageLoader */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ArrayList<CartItem> cartItems;
	/**
	 * Must be non-null, because the constructor calls setupTotalPrice, which writes to it straight
	 * away.
	 */
	private TextView tvTotalPrice;
	private Fragment mFragment;
	
	public CartItemInSettlementAdapter(Fragment fragment, ArrayList<CartItem> cartItems, ImageLoader imageLoader, TextView tvCartTotalPrice)
	{
		if (cartItems == null)
		{
			this.cartItems = new ArrayList<CartItem>(0);//使cartItems不为null
		}
		else
		{
			this.cartItems = cartItems;
		}
		this.mFragment = fragment;
		// getView casts this context to Activity, so the fragment must be attached before the
		// adapter is created.
		this.context = fragment.getActivity();
		this.imageLoader = imageLoader;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		this.tvTotalPrice = tvCartTotalPrice;
		setupTotalPrice();
	}
	
	/** 通知提醒——总价变动 */
	private void setupTotalPrice()
	{
		float goodsTotalPrice = 0;
		for (int i = 0; i < cartItems.size(); i++)
		{
			// Reset for each item so an unparseable line total adds 0; totals "10.00" and "5.5"
			// give 15.50.
			float totalPrice = 0;
			try
			{
				totalPrice = Float.valueOf(cartItems.get(i).getTotalPrice());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			goodsTotalPrice += totalPrice;
		}
		DecimalFormat df = new DecimalFormat("#0.00");
		tvTotalPrice.setText(context.getString(R.string.yuanSign) + df.format(goodsTotalPrice));
	}
	
	@Override
	public int getCount()
	{
		return cartItems == null ? 0 : cartItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself rather than the CartItem.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	private class ViewHolder
	{
		public ImageView ivPic;
		public TextView tvName;
		public TextView tvProperty;
		public TextView tvNum;
		public TextView tvSinglePrice;
		public TextView tvTotalPrice;
		public ImageButton ibtnEdit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final CartItem cartItem = cartItems.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_b2c_cart_in_settlement, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvName.getPaint().setFakeBoldText(true);
			holder.tvProperty = (TextView) convertView.findViewById(R.id.tvProperty);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			holder.tvSinglePrice = (TextView) convertView.findViewById(R.id.tvSinglePrice);
			holder.tvTotalPrice = (TextView) convertView.findViewById(R.id.tvTotalPrice);
			holder.ibtnEdit = (ImageButton)convertView.findViewById(R.id.ibtnEdit);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		String imgUrl = cartItem.getImgUrl();
		if (PControler2.isNotEmpty(imgUrl))
		{
			imageLoader.displayImage(imgUrl, holder.ivPic, options);
		}
		holder.tvName.setText(cartItem.getName());
		// Built from the color and size labels; if only the size is present the text begins with
		// the space string, and when both are empty the view is hidden.
		String property = "";
		if (PControler2.isNotEmpty(cartItem.getColor()))
		{
			property += context.getString(R.string.color) + context.getString(R.string.maohao) + cartItem.getColor();
		}
		if (PControler2.isNotEmpty(cartItem.getSize()))
		{
			property += (context.getString(R.string.space) + context.getString(R.string.size) + context.getString(R.string.maohao) + cartItem.getSize());
		}
		if (PControler2.isEmpty(property))
		{
			holder.tvProperty.setVisibility(View.GONE);
		}
		else
		{
			holder.tvProperty.setVisibility(View.VISIBLE);
			holder.tvProperty.setText(property);
		}
		holder.tvNum.setText(context.getString(R.string.num) + String.valueOf(cartItem.getNum()));
		holder.tvSinglePrice.setText(context.getString(R.string.singlePrice) + cartItem.getPrice());
		holder.tvTotalPrice.setText(context.getString(R.string.totalPrice) + cartItem.getTotalPrice());
		// ConstB2.b2bUser must be set at this point; the button shows only for promotion items
		// when its user type is "3".
		if (cartItem.isPromotion() && "3".equals(ConstB2.b2bUser.getUserType()))
		{
			holder.ibtnEdit.setVisibility(View.VISIBLE);
			holder.ibtnEdit.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					UniversalDialogFragment fragment = UniversalDialogFragment.newModifyPromotionPrice(cartItem);
					fragment.show(mFragment.getFragmentManager(), null);
					fragment.setOnSaveListener(new UniversalDialogFragment.OnSaveListener()
					{
						@Override
						public void onSave(String newPrice, int... modifyNum)
						{
							DecimalFormat fnum = new DecimalFormat("#0.00");  
							// The entered price is rounded to two decimals before use; "12.5" with
							// quantity 3 stores "12.50" and a total of "37.50", and a non-numeric
							// entry throws here because nothing catches it.
							float pricef = Float.valueOf(newPrice);
							String price = fnum.format(pricef);
							cartItem.setPrice(price);
							cartItem.setTotalPrice(fnum.format(Float.valueOf(price) * cartItem.getNum()));
							CartItemInSettlementAdapter.this.notifyDataSetChanged();
							setupTotalPrice();
						}
					});
				}
			});
		}
		else
		{
			// Hidden explicitly so a recycled row from a promotion item does not keep a visible
			// button.
			holder.ibtnEdit.setVisibility(View.GONE);
		}

		return convertView;
	}
}
