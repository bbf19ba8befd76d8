/*
 * Builds one reusable dialog whose content and behaviour depend on a layout resource id passed in
 * the fragment arguments: password change, email change, quantity editing, agreement display, a
 * settlement error list, a product search form and promotion price editing. The static factories
 * write the id and any payload into a Bundle, and onCreate reads them back into fields.
 * onCreateView then inflates the layout and wires the buttons for that id, and onStart sizes and
 * locks the window for the same id. Network work goes to tasks that receive this fragment. For
 * search, GetBrandTask calls back onGetBrandFinish, which installs the save handler once brands
 * are known. Results leave through an optional OnSaveListener or by navigating with
 * B2BTransFragment.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.adapter.listener.OnNumClickListener;
import com.velreren.b2.adapter.SearchBrandAdapter;
import com.velreren.b2.entity.Brand;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.entity.SearchItem;
import com.velreren.b2.entity.Type;
import com.velreren.b2.task.GetBrandTask;
import com.velreren.b2.task.ModifyDataTask;
import com.velreren.b2.task.ModifyPromotionPriceTask;
import com.velreren.b2.utils.ConstB2;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;

import java.util.ArrayList;

public class UniversalDialogFragment extends DialogFragment {
	private View mLayout;
	private Button btnSave,btnCancel;
	/**
	 * Layout resource id that selects the branch taken in onCreateView and onStart; it stays 0
	 * when no id was supplied, and then no content view is created.
	 */
	private int mLayoutId;
	/**
	 * Starting quantity and upper limit for the quantity dialog; both stay 0 unless set by
	 * newModifyNumInstance.
	 */
	private int mNum,mMaxNum;
	private CartItem mCartItem;
	private ArrayList<CartItem> mSettleCartList;
	/**
	 * Receives results from the quantity and promotion price dialogs; it is cleared in onDetach so
	 * a detached fragment no longer holds it.
	 */
	private OnSaveListener onSaveListener;
	
	/**
	 * Factory for layouts that need no extra data, such as the password, email, agreement or
	 * search dialogs; values kept in the arguments bundle are what onCreate reads back.
	 */
	public static UniversalDialogFragment newInstance(int layoutId) {
		Bundle args = new Bundle();
		args.putInt("layoutId", layoutId);
		
		UniversalDialogFragment f = new UniversalDialogFragment();
		f.setArguments(args);
		
		return f;
	}
	
	/**
	 * Example: newModifyNumInstance(3, 10) opens the quantity dialog with 3 filled in and gives 10
	 * to the plus/minus listener as its limit.
	 */
	public static UniversalDialogFragment newModifyNumInstance(int num,int maxNum) {
		Bundle args = new Bundle();
		args.putInt("layoutId", R.layout.dialog_b2b_modify_num);
		args.putInt("num", num);
		args.putInt("maxNum", maxNum);
		
		UniversalDialogFragment f = new UniversalDialogFragment();
		f.setArguments(args);
		
		return f;
	}
	
	public static UniversalDialogFragment newSettleCartsErrorInstance(ArrayList<CartItem> cartList) {
		Bundle args = new Bundle();
		args.putInt("layoutId", R.layout.dialog_b2b_settle_cart_error);
		args.putSerializable("settle_list", cartList);
		
		UniversalDialogFragment f = new UniversalDialogFragment();
		f.setArguments(args);
		
		return f;
	}
	
	/**
	 * The item's id is later sent, together with the typed price, to ModifyPromotionPriceTask.
	 */
	public static UniversalDialogFragment newModifyPromotionPrice(CartItem cartItem) {
		Bundle args = new Bundle();		
		args.putInt("layoutId", R.layout.dialog_b2b_modify_promotion_price);
		args.putSerializable("cart_item", cartItem);
		
		UniversalDialogFragment f = new UniversalDialogFragment();
		f.setArguments(args);
		
		return f;
	}
	
	public void setOnSaveListener(OnSaveListener onSaveListener) {
		this.onSaveListener = onSaveListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Removes the dialog title bar; setStyle has to run before the dialog is created, which is
		// why it sits in onCreate.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		
		// Each key is read only if present, so fields belonging to other dialog kinds keep their
		// defaults.
		Bundle args = getArguments();
		if(args != null) {
			if(args.containsKey("layoutId")) {
				mLayoutId = args.getInt("layoutId");
			}
			if(args.containsKey("num")) {
				mNum = args.getInt("num");
			}
			if(args.containsKey("maxNum")) {
				mMaxNum = args.getInt("maxNum");
			}
			if(args.containsKey("settle_list")) {
				mSettleCartList = (ArrayList<CartItem>)args.getSerializable("settle_list");
			}
			if(args.containsKey("cart_item")) {
				mCartItem = (CartItem)args.getSerializable("cart_item");
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mLayoutId == 0) {
			return null;
		} else {
			mLayout = inflater.inflate(mLayoutId, container, false);
		}
		
		// Both buttons are looked up for every layout and either may be absent; btnCancel is
		// null-checked here and btnSave is checked in setupBrandSearch.
		btnSave = (Button)mLayout.findViewById(R.id.btnSave);
		btnCancel = (Button)mLayout.findViewById(R.id.btnCancel);
		if(btnCancel != null) {
			//设置一开始获取焦点的控件
			btnCancel.requestFocus();
			btnCancel.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		
		if (mLayoutId == R.layout.dialog_b2b_modify_password) {
			final EditText etOldPassord = (EditText) mLayout.findViewById(R.id.etOldPassword);
			final EditText etPassword = (EditText) mLayout.findViewById(R.id.etPassword);
			final EditText etPassword1 = (EditText) mLayout.findViewById(R.id.etPassword1);
			
			btnSave.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					String oldPassword = etOldPassord.getText().toString();
					String newPassword = etPassword.getText().toString();
					String newPassword1 = etPassword1.getText().toString();
					boolean isOK = true;
					String msg = "";					
					// Validation stops at the first failing rule: old password empty, then either
					// new field empty, then the two new entries differing.
					if(PControler2.isEmpty(oldPassword)) {
						msg = String.format(getString(R.string.isEmpty), getString(R.string.inputOldPassword));
						isOK = false;
					} else if(PControler2.isEmpty(newPassword) || PControler2.isEmpty(newPassword1)) {
						msg = String.format(getString(R.string.isEmpty), getString(R.string.inputNewPassword));
						isOK = false;
					} else if(!newPassword.equals(newPassword1)) {
						msg = getString(R.string.passwordIsNotSame);
						isOK = false;
					}	
					
					if(isOK) {
						// Both passwords are sent as MD5 hashes, and MODIFY_B2B_PASSWORD selects
						// the operation the task performs.
						ModifyDataTask modifyTask = new ModifyDataTask(UniversalDialogFragment.this, MD5Util.getMD5String(oldPassword), MD5Util.getMD5String(newPassword));							
						modifyTask.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, new Integer[]{ModifyDataTask.MODIFY_B2B_PASSWORD});
					}
					
					// Runs on every click, showing the validation message, or an empty string when
					// the task has been started.
					PControler2.makeToast(getActivity(), msg, Toast.LENGTH_LONG);
				}
			});
		} else if(mLayoutId == R.layout.dialog_b2b_modify_email) {
			final EditText etPassword = (EditText) mLayout.findViewById(R.id.etPassword);
			final EditText etNewEmail = (EditText) mLayout.findViewById(R.id.etNewEmail);
			
			btnSave.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					String password = etPassword.getText().toString();
					String newEmail = etNewEmail.getText().toString();
					boolean isOK = true;
					String msg = "";					
					if(PControler2.isEmpty(password)) {
						msg = String.format(getString(R.string.isEmpty), getString(R.string.inputPassword));
						isOK = false;
					} else if(!MD5Util.getMD5String(password).equals(ConstB2.b2bUser.getPassword())) {
						msg = getString(R.string.passwordIsNotMatch);
						isOK = false;
					} else if(PControler2.isEmpty(newEmail)) {
						msg = String.format(getString(R.string.isEmpty), getString(R.string.inputNewEmail));
						isOK = false;
					} else if(!PControler2.isEmail(newEmail)) {
						msg = getString(R.string.emaiLFormatError);
						isOK = false;
					}
					
					if(isOK) {
						// The current email and the new one are passed to the task, with
						// MODIFY_EMAIL selecting the operation.
						ModifyDataTask modifyTask = new ModifyDataTask(UniversalDialogFragment.this, ConstB2.b2bUser.getEmail(), newEmail);							
						modifyTask.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, new Integer[]{ModifyDataTask.MODIFY_EMAIL});						
					}
					
					PControler2.makeToast(getActivity(), msg, Toast.LENGTH_LONG);
				}
			});
		} else if(mLayoutId == R.layout.dialog_b2b_modify_num) {
			final TextView tvJian = (TextView) mLayout.findViewById(R.id.tvJian);
			final TextView tvJia = (TextView) mLayout.findViewById(R.id.tvJia);
			final EditText etNum = (EditText) mLayout.findViewById(R.id.etNum);
			etNum.setText(String.valueOf(mNum));
			
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the listener is called, whatever value was entered.
					dismiss();
					
					if(onSaveListener != null) {
						String sNum = etNum.getText().toString();
						// An empty field counts as 0, and any value not above 0 is reported as 0;
						// for example "-2" gives onSave(null, 0) and "5" gives onSave(null, 5).
						if(PControler2.isEmpty(sNum)) {
							sNum = "0";
						}
						int num = Integer.valueOf(sNum);
						
						if(num > 0) {
							onSaveListener.onSave(null, num);
						} else {
							onSaveListener.onSave(null, 0);
						}
					}
				}
			});
			
			// One listener serves both the plus and minus views, sharing etNum and the mMaxNum
			// limit.
			OnNumClickListener listener = new OnNumClickListener(etNum, mMaxNum);
			tvJia.setOnClickListener(listener);
			tvJian.setOnClickListener(listener);
		} else if(mLayoutId == R.layout.dialog_b2b_agreement) {
			TextView tvContent = (TextView)mLayout.findViewById(R.id.tvContent);
			// The agreement text is stored as HTML in a string resource and rendered with
			// Html.fromHtml.
			tvContent.setText(Html.fromHtml(getString(R.string.b2b_agreement)));
			
			mLayout.findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Agree only dismisses; onStart makes this dialog non-cancelable, so this
					// button is how it closes.
					dismiss();
				}
			});
		} else if(mLayoutId == R.layout.dialog_b2b_settle_cart_error) {
			Button btnGoToMS = (Button)mLayout.findViewById(R.id.btnGoToMS);
			// Each problem cart item adds a row with its product and supplier names, followed by a
			// dash separator attached directly to the table, so the last row is also followed by a
			// separator.
			if(mSettleCartList != null && mSettleCartList.size() > 0) {
				TableLayout tablelayout = (TableLayout)mLayout.findViewById(R.id.tlayout);
				for (int i = 0; i < mSettleCartList.size(); i++) {
					// Inflated without a parent and then added to the table explicitly.
					View tableRow = inflater.inflate(R.layout.item_b2b_settle_cart_error, null);
					
					TextView tvProductName = (TextView)tableRow.findViewById(R.id.tvProductName);
					TextView tvSupplierName = (TextView)tableRow.findViewById(R.id.tvSupplierName);
					
					tvProductName.setText(mSettleCartList.get(i).getName());
					tvSupplierName.setText(mSettleCartList.get(i).getSupplierName());
					
					tablelayout.addView(tableRow);
					inflater.inflate(R.layout.dash_view_hor_merge, tablelayout, true);
				}
			}
			
			btnGoToMS.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					String currentTab = getString(R.string.monthlyOrders);	
					// Opens the home page with the monthly orders tab selected before closing this
					// dialog.
					B2BTransFragment.goToSlidingPane(B2BTransFragment.FragmentTag.HOME_PAGE, "current_tab", currentTab, true, null, null);
					dismiss();
				}
			});
		} else if(mLayoutId == R.layout.dialog_b2b_search) {
			// Index 0 of the tag array is skipped. Entry i becomes a Type with code
			// String.valueOf(i), so four entries give codes "1", "2" and "3" for entries 1 to 3.
			String[] strs = getResources().getStringArray(ConstB2.isB2BUBuy ? R.array.b2bUBuyItem_tag : R.array.b2bItem_tag);
			
			// mTypeList is filled only here and is later read by the save handler built in
			// setupBrandSearch.
			mTypeList = new Type[strs.length -1];

			for (int i = 1; i < strs.length; i++) {
				Type type = new Type();
				type.setName(strs[i]);
				type.setType(String.valueOf(i));
				mTypeList[i -1] = type;
			}

			GridView typeGrid = (GridView)mLayout.findViewById(R.id.gridType);
			final SearchBrandAdapter typeAdapter = new SearchBrandAdapter(getActivity(), mTypeList);
			typeGrid.setAdapter(typeAdapter);

			CheckBox checkBoxSelectAllType = (CheckBox)mLayout.findViewById(R.id.checkBoxSelectAllType);
			checkBoxSelectAllType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Select-all sets the checked flag on every Type and then refreshes the
						// grid, whose adapter draws from these same objects.
						for (int i = 0; i < mTypeList.length; i++) {
							mTypeList[i].setChecked(true);
						}
						typeAdapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < mTypeList.length; i++) {
							mTypeList[i].setChecked(false);
						}
						typeAdapter.notifyDataSetChanged();
					}
				}
			});

			// Brands load asynchronously with the loading ProgressBar handed to the task; the save
			// button gets its click handler only when onGetBrandFinish reaches setupBrandSearch.
			GetBrandTask getBrandTask = new GetBrandTask(this, (ProgressBar)mLayout.findViewById(R.id.loading));
			getBrandTask.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
		} else if (mLayoutId == R.layout.dialog_b2b_modify_promotion_price) {
			final EditText etModifyPrice = (EditText) mLayout.findViewById(R.id.etModifyPrice);
			
			btnSave.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					String price = etModifyPrice.getText().toString();
					
					// An empty price shows a toast and leaves the dialog open; otherwise the item
					// id and the raw price text go to the task, which also receives
					// onSaveListener.
					if (PControler2.isEmpty(price)) {
						PControler2.makeToast(getActivity(), R.string.inputPriceIsEmpty, Toast.LENGTH_LONG);
					} else {
						ModifyPromotionPriceTask task = new ModifyPromotionPriceTask(UniversalDialogFragment.this, onSaveListener);
						task.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, mCartItem.getId()+"", price);
					}
				}
			});
		}

		return mLayout;
	}
	
	@Override
	public void onStart() {
		// With no dialog there is no window to size, so only the default start runs.
		if (getDialog() == null) {
			super.onStart();
			return;
		}
		
		/*
		 * 設置Dialog的高度和闊度
 		 */
		
		if(mLayoutId == R.layout.dialog_b2b_agreement || mLayoutId == R.layout.dialog_b2b_settle_cart_error) {
			// Agreement and settlement error dialogs can't be closed by touching outside or by
			// Back, only by their own buttons.
			getDialog().setCanceledOnTouchOutside(false);// 拒绝退出dialog
			getDialog().setCancelable(false);// 拒绝回退按键
			
			// 将DialogFragment的宽度和高度设给dialog
			if(Const.displayWidth > Const.displayHeight) {
				// In landscape this dialog takes half the width and the full height, e.g. 960
				// pixels on a 1920-wide display; in portrait it fills the screen. The division is
				// already integer, so Math.floor does not change the result.
				int halfWidth = (int)Math.floor(Const.displayWidth / 2);
				getDialog().getWindow().setLayout(halfWidth, LayoutParams.MATCH_PARENT);
			} else {
				getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
		} else if(mLayoutId == R.layout.dialog_b2b_search) {
			getDialog().setCanceledOnTouchOutside(false);// 拒绝退出dialog
			getDialog().setCancelable(false);// 拒绝回退按键
			
			// 将DialogFragment的宽度和高度设给dialog
			if(Const.displayWidth > Const.displayHeight) {
				// Search takes two thirds of the width in landscape. Multiplying before dividing
				// keeps more precision: 1280 * 2 / 3 gives 853, while 1280 / 3 * 2 would give 852.
				int width = (int)Math.floor(Const.displayWidth * 2 / 3);
				getDialog().getWindow().setLayout(width, LayoutParams.MATCH_PARENT);
			} else {
				getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
		} else {
			// 将DialogFragment的宽度和高度设给dialog
			getDialog().getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}		
		
		// 软键盘弹出时调整Dialog的布局大小
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// super.onStart runs after the window setup, and the soft input mode set just before makes
		// the window resize when the keyboard appears.
		super.onStart();
	}
	
	@Override
	public void onDetach() {
		if(onSaveListener != null) {
			onSaveListener = null;
		}
		super.onDetach();
	}
	
	/**
	 * Callback for dialog results; the quantity dialog passes a null tag and the chosen number as
	 * its only value.
	 */
	public interface OnSaveListener {		
		void onSave(String tag,int... values);
	}
	
	public void onGetBrandFinish(final Brand[] brandList) {
		// Ignored once the fragment has no activity, since setupBrandSearch needs getActivity to
		// build its adapter.
		if (getActivity() != null) {
			setupBrandSearch(brandList);
		}
	}
	
	public void setupBrandSearch(final Brand[] brandList) {
		// With no brands the brand grid stays empty, but the search save handler is still
		// installed.
		if(brandList != null && brandList.length > 0) {
			GridView brandGrid = (GridView)mLayout.findViewById(R.id.gridBrand);
			final SearchBrandAdapter brandAdapter = new SearchBrandAdapter(getActivity(), brandList);
			brandGrid.setAdapter(brandAdapter);
			
			CheckBox checkBoxSelectAllBrand =(CheckBox) mLayout.findViewById(R.id.checkBoxSelectAllBrand);
			checkBoxSelectAllBrand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Select-all toggles every brand in the same array the adapter shows, then
						// refreshes the grid.
						for (int i = 0; i < brandList.length; i++) {
							brandList[i].setChecked(true);
						}
						brandAdapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < brandList.length; i++) {
							brandList[i].setChecked(false);
						}
						brandAdapter.notifyDataSetChanged();
					}
				}
			});
		}
		
		final EditText etSearch = (EditText) mLayout.findViewById(R.id.etSearch);

		if (btnSave != null) {
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked type codes and brand ids are joined with commas and the trailing
					// comma is removed; types 1 and 3 give "1,3", and with nothing checked the
					// string stays empty.
					String types = "";
					String brands = "";

					for (int i = 0; i < mTypeList.length; i++) {
						if (mTypeList[i].isChecked()) {
							types = types + mTypeList[i].getType() + ",";
						}
					}

					// The null check on brandList is part of the loop condition, so a failed or
					// empty brand load still lets a search run with types and keywords alone.
					for (int i = 0; brandList != null && i < brandList.length; i++) {
						if (brandList[i].isChecked()) {
							brands = brands + brandList[i].getId() + ",";
						}
					}

					if (types.contains(",")) {
						types = types.substring(0, types.lastIndexOf(","));
					}

					if (brands.contains(",")) {
						brands = brands.substring(0, brands.lastIndexOf(","));
					}

					SearchItem searchItem = new SearchItem();
					searchItem.setTypes(types);
					searchItem.setBrands(brands);

					String keywords = etSearch.getText().toString();
					if (PControler2.isNotEmpty(keywords)) {
						searchItem.setKeywords(keywords);
					}						

					// The last argument joins types, brands and keywords; an empty keyword field
					// adds nothing there and leaves keywords unset on the SearchItem.
					B2BTransFragment.goToSlidingPane(B2BTransFragment.FragmentTag.SEARCH_RESULT, "search_item", searchItem, true, null, types + brands + keywords);
					dismiss();
				}
			});
		}
	}

	/**
	 * Types shown in the search dialog; null until the search branch of onCreateView fills it.
	 */
	private Type[] mTypeList;
}
