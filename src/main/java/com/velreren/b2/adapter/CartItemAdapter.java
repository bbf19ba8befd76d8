/*
 * Binds a list of CartItem objects to cart rows that show a checkbox, picture, name, color and
 * size, quantity controls and line price, and keeps a running total of the checked items. Checkbox
 * changes, select-all, cancel-all, quantity updates and deletes all end in
 * changeSelectedTotalPrice, which passes the all-selected flag and checked total to the registered
 * OnSelectedTotalPriceChangeListener. Quantity clicks go through OnCartItemNumClickListener, which
 * starts UpdateCartTask or DeleteCartTask on Const.LIMITED_TASK_EXECUTOR and hands itself to the
 * task. Its onUpdate and onDelete then apply the change to the item, the row views and the cart
 * count sent to the fragment's callbacks.
 */
package com.velreren.b2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.b2.entity.CartItem;
import com.velreren.b2.fragment.BaseCallbacksFragment;
import com.velreren.b2.fragment.CartFragment;
import com.velreren.b2.fragment.UniversalDialogFragment;
import com.velreren.b2.task.DeleteCartTask;
import com.velreren.b2.task.UpdateCartTask;
import com.velreren.mallLib.R;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CartItemAdapter extends BaseAdapter
{
	private Context mContext;
	private CartFragment mCartFragment;
	/** URL对应图片的ImageLoader */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ArrayList<CartItem> cartItems;
	/**
	 * Stays null until setOnTotalPriceChangeListener is called; changeSelectedTotalPrice still
	 * runs while it is null but reports nothing.
	 */
	private OnSelectedTotalPriceChangeListener mOnSelectedTotalPriceChangeListener;

	public void setOnTotalPriceChangeListener(OnSelectedTotalPriceChangeListener onSelectedTotalPriceChangeListener)
	{
		this.mOnSelectedTotalPriceChangeListener = onSelectedTotalPriceChangeListener;
	}

	/** 更新后的已选中商品总价 */
	private void changeSelectedTotalPrice()
	{
		// Starts true so an empty list reports all selected with a total of 0; the first unchecked
		// item turns it false for good.
		boolean isAllSelected = true;
		float totalPrice = 0;
		for (int i = 0; i < cartItems.size(); i++)
		{
			boolean isChecked = cartItems.get(i).isCheck();
			if (isAllSelected && !isChecked) isAllSelected = isChecked;
			if (isChecked)
			{
				// Each checked line total is parsed from its string; one that fails to parse,
				// including null, is logged and adds nothing, so checked totals "12.50" and "abc"
				// give 12.5.
				try
				{
					totalPrice += Float.valueOf(cartItems.get(i).getTotalPrice());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		if (mOnSelectedTotalPriceChangeListener != null)
		{
			mOnSelectedTotalPriceChangeListener.onSelectedTotalPriceChanged(isAllSelected, totalPrice);
		}
	}

	public CartItemAdapter(ArrayList<CartItem> cartItems, CartFragment cartFragment, ImageLoader imageLoader)
	{
		// A null list is replaced by an empty one, but a non-null list is kept as passed in, so
		// onDelete's removals also change the caller's list.
		if (cartItems == null)
		{
			this.cartItems = new ArrayList<CartItem>(0);
		}
		else
		{
			this.cartItems = cartItems;
		}
		this.mCartFragment = cartFragment;
		// getView casts this context to Activity, so the fragment must already be attached when
		// the adapter is built.
		this.mContext = cartFragment.getActivity();
		this.imageLoader = imageLoader;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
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

	/** 全选 */
	public void setSelectAll()
	{
		if (cartItems != null)
		{
			// The list is refreshed and the listener told only when at least one item actually
			// flipped, so calling this when everything is already checked does nothing.
			boolean isChanged = false;
			for (int i = 0; i < cartItems.size(); i++)
			{
				if (!cartItems.get(i).isCheck())
				{
					cartItems.get(i).setCheck(true);
					isChanged = true;
				}
			}
			if (isChanged)
			{
				this.notifyDataSetChanged();
				changeSelectedTotalPrice();
			}
		}
	}

	/** 全部取消 */
	public void setCancelAll()
	{
		if (cartItems != null)
		{
			// Same rule as setSelectAll: no refresh or listener call unless some item was checked
			// before.
			boolean isChanged = false;
			for (int i = 0; i < cartItems.size(); i++)
			{
				if (cartItems.get(i).isCheck())
				{
					cartItems.get(i).setCheck(false);
					isChanged = true;
				}
			}
			if (isChanged)
			{
				this.notifyDataSetChanged();
				changeSelectedTotalPrice();
			}
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		public CheckBox checkBox;
		public ImageView ivPic;
		public TextView tvName;
		public TextView tvProperty;
		public TextView tvJian;
		public TextView tvJia;
		public TextView tvNum;
		public TextView tvPrice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final CartItem cartItem = cartItems.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_b2c_cart, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvName.getPaint().setFakeBoldText(true);
			holder.tvProperty = (TextView) convertView.findViewById(R.id.tvProperty);
			holder.tvJian = (TextView) convertView.findViewById(R.id.tvJian);
			holder.tvJia = (TextView) convertView.findViewById(R.id.tvJia);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener must be replaced before setChecked below; a recycled checkbox still holds
		// the previous row's listener, which would otherwise copy this row's state onto the
		// previous item.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Skips the update when the state already matches, which is what happens when
				// setChecked is called during binding.
				if (isChecked != cartItem.isCheck())
				{
					cartItem.setCheck(isChecked);
					changeSelectedTotalPrice();
				}
			}
		});
		holder.checkBox.setChecked(cartItem.isCheck());

		String imgUrl = cartItem.getImgUrl();
		if (PControler2.isNotEmpty(imgUrl))
		{
			imageLoader.displayImage(imgUrl, holder.ivPic, options);
		}
		holder.tvName.setText(cartItem.getName());
		// Color and size are joined with the space string and shown if either one is non-empty;
		// otherwise the line is hidden so a recycled row does not keep old text.
		if (PControler2.isNotEmpty(cartItem.getColor()) || PControler2.isNotEmpty(cartItem.getSize()))
		{
			holder.tvProperty.setVisibility(View.VISIBLE);
			holder.tvProperty.setText(cartItem.getColor() + mContext.getString(R.string.space) + cartItem.getSize());
		}
		else
		{
			holder.tvProperty.setVisibility(View.GONE);
		}
		holder.tvNum.setText(String.valueOf(cartItem.getNum()));
		// A new listener is built on each bind, tied to this row's quantity and price views and
		// item; the minus, plus and quantity views share it and are told apart by their tags.
		OnCartItemNumClickListener onCartItemNumClickListener = new OnCartItemNumClickListener(holder.tvNum, holder.tvPrice, cartItem);
		holder.tvJian.setOnClickListener(onCartItemNumClickListener);
		holder.tvJia.setOnClickListener(onCartItemNumClickListener);
		holder.tvNum.setOnClickListener(onCartItemNumClickListener);
		holder.tvPrice.setText(mContext.getString(R.string.yuanSign) + cartItem.getTotalPrice());
		
		return convertView;
	}

	public class OnCartItemNumClickListener implements View.OnClickListener
	{
		private TextView tvNum;
		private TextView tvPrice;
		private CartItem cartItem;
		private String yuanSign;

		public OnCartItemNumClickListener(TextView tvNum, TextView tvPrice, CartItem cartItem)
		{
			this.tvNum = tvNum;
			this.tvPrice = tvPrice;
			this.cartItem = cartItem;
			this.yuanSign = mContext.getString(R.string.yuanSign);
		}

		@Override
		public void onClick(final View v)
		{
			final int originalNum = cartItem.getNum();
			// The clicked view's tag must be a numeric string: 1 is minus, 2 is plus, 3 opens the
			// quantity editor, and any other number does nothing.
			final String tag = (String) v.getTag();
			switch (Integer.valueOf(tag))
			{
				case 1:// -
				{
					// Minus does nothing at 0, asks for confirmation and deletes at 1 instead of
					// updating to zero, and otherwise sends a change of -1, so 3 becomes 2.
					if (originalNum > 0)
					{
						if (originalNum - 1 == 0)
						{
							AlertUtils.showAlert(mContext, "确定从购物车中删除该商品？", R.string.deleteCartItem, R.string.ok, new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// The outer listener is named explicitly because inside the
									// dialog callback this refers to the dialog listener.
									new DeleteCartTask(mContext, OnCartItemNumClickListener.this, cartItem).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
								}
							}, R.string.cancel, null);
						}
						else
						{
							new UpdateCartTask(mContext, this, cartItem.getId(), originalNum, -1).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
						}
					}
				}
					break;
				case 2:// +
				{
					new UpdateCartTask(mContext, this, cartItem.getId(), originalNum, 1).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
				}
					break;
				case 3:
				{
					UniversalDialogFragment modifyDialog = UniversalDialogFragment.newModifyNumInstance(originalNum, 0);
					modifyDialog.show(mCartFragment.getFragmentManager(), "modifyNumDialog");
					modifyDialog.setOnSaveListener(new UniversalDialogFragment.OnSaveListener()
					{
						@Override
						public void onSave(String result, int... newNum)
						{
							// An entered 0 leads to the delete confirmation; any other value is
							// sent as a difference from the quantity at click time, so 5 changed
							// to 2 sends -3.
							if (newNum[0] == 0)
							{
								AlertUtils.showAlert(mContext, "确定从购物车中删除该商品？", R.string.deleteCartItem, R.string.ok, new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										new DeleteCartTask(mContext, OnCartItemNumClickListener.this, cartItem).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
									}
								}, R.string.cancel, null);
							}
							else
							{
								new UpdateCartTask(mContext, OnCartItemNumClickListener.this, cartItem.getId(), originalNum, newNum[0] - originalNum).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
							}
						}
					});
				}
					break;
				default:
					break;
			}
		}

		/**
		 * @param cartNum
		 *            更新后的购物车中商品的数量
		 * */
		public void onUpdate(int itemOriginalNum, int itemModifyNum, int cartNum)
		{
			// The new quantity is the original plus the change, so 3 with -1 gives 2.
			int finalNum = itemOriginalNum + itemModifyNum;
			cartItem.setNum(finalNum);
			if (tvNum != null) tvNum.setText(String.valueOf(finalNum));
			if (tvPrice != null)
			{
				float finalPrice = 0;
				// The line price is the unit price times the new quantity with two decimals, so
				// "9.90" times 2 gives 19.80.
				DecimalFormat df = new DecimalFormat("#0.00");
				try
				{
					float price = Float.valueOf(cartItem.getPrice());
					finalPrice = price * finalNum;
					tvPrice.setText(yuanSign + df.format(finalPrice));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// If the unit price fails to parse, the row shows price x quantity, and the
					// stored total below becomes "0.00" because finalPrice stays 0.
					tvPrice.setText(yuanSign + cartItem.getPrice() + "x" + finalNum);
				}
				// The stored total is what changeSelectedTotalPrice sums, so it must be updated
				// before the recalculation at the end.
				cartItem.setTotalPrice(df.format(finalPrice));
				
			}
			// The callbacks receive the whole cart's count as passed in by the task, not this
			// item's quantity.
			BaseCallbacksFragment.Callbacks cb = mCartFragment.getCallbacks();
			if (cb != null)
			{
				cb.onCartNumChange(cartNum);
			}
			changeSelectedTotalPrice();
		}

		public void onDelete(CartItem cartItem, int cartNum)
		{
			// Removes the item by object equality, refreshes the list, reports the cart count and
			// then recalculates the checked total without it.
			cartItems.remove(cartItem);
			notifyDataSetChanged();
			BaseCallbacksFragment.Callbacks cb = mCartFragment.getCallbacks();
			if (cb != null)
			{
				cb.onCartNumChange(cartNum);
			}
			changeSelectedTotalPrice();
		}
	}

	
	/**
	 * Receives whether every item is checked and the sum of the checked line totals after each
	 * change.
	 */
	public interface OnSelectedTotalPriceChangeListener
	{
		public void onSelectedTotalPriceChanged(boolean isAllSelected, float totalPrice);
	}
}
