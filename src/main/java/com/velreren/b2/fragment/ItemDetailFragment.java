/*
 * Shows one product passed in the fragment arguments and lets the user choose color, size and
 * quantity, then add it to the cart or go on to checkout. onCreate reads the serialized Item and a
 * close-pane flag. onCreateView builds the page from that Item (web description, prices, stock,
 * property spinners, image pager) and routes every button to onClick. The spinner listeners write
 * selectedColor and selectedSize, and onClick checks them before it builds a CartItem. Behavior
 * branches on whether the host callbacks are B2CCallbacks or B2BCallbacks, and on flags held in
 * ConstB2.
 */
package com.velreren.b2.fragment;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.b2.adapter.HackPagerAdapter;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.entity.Item;
import com.velreren.b2.task.AddToCartTask;
import com.velreren.b2.utils.ConstB2;
import com.velreren.data.tools.HttpTools;
import com.velreren.flow.HackyViewPager;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.mallLib.R;
import com.velreren.utils.ArrayUtils;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

import java.util.Map;
import java.util.Set;

public class ItemDetailFragment extends BaseCallbacksFragment implements View.OnClickListener {
	private Item mItem;
	/**
	 * Both start as an empty string, not null, so an item without a color or size property passes
	 * the add-to-cart checks. They become null only when the user picks the leading prompt entry
	 * of a spinner, and that blocks the order.
	 */
	private String selectedColor = "";
	private String selectedSize = "";

	/**
	 * Assigned only when an Item was given; the buttons that lead to onClick get listeners only in
	 * that case, so onClick can read this field.
	 */
	private EditText mEtNum;

	/**
	 * Read from the arguments and exposed by the getter; nothing in this class changes its own
	 * behavior on it.
	 */
	private boolean isFromClosePane;

	public boolean isFromClosePane() {
		return isFromClosePane;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments may be absent or lack either key; then mItem stays null and onCreateView
		// returns the bare layout with no listeners.
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("item")) {
				mItem = (Item) bundle.getSerializable("item");
			}
			if (bundle.containsKey("isFromClosePane")) {
				isFromClosePane = bundle.getBoolean("isFromClosePane", false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container there is no parent to attach to, so no view is built.
		if (container == null) {
			return null;
		}

		View layout = inflater.inflate(R.layout.layout_b2_item_detail, container, false);
		if (this.mItem != null) {
			// In in-buy mode a hit-count request runs on its own thread so the network call does
			// not block the UI; the response is ignored and a failure only prints a stack trace.
			if (ConstB2.isB2CInBuy) {
				final String clickRateUrl = "http://www.mall.example/JSON/hitadd.aspx?hit=1&pid=" + mItem.getId();
				if (!PControler2.isEmpty(clickRateUrl)) {
					new Thread() {
						@Override
						public void run() {
							try {
								HttpTools.toString(clickRateUrl, null, 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.run();
						}
					}.start();

				}
			}

			mEtNum = (EditText) layout.findViewById(R.id.etNum);
			WebView webview = (WebView) layout.findViewById(R.id.webkit);
			WebSettings settings = webview.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(true);

			// 以下方法加载的网页是正常尺寸,并允许缩放
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

			PControler2.hideZoomController(webview);

			// setPluginState is called only from API 8 (FROYO) on.
			if (Const.SDK_INT >= Build.VERSION_CODES.FROYO) {
				webview.getSettings().setPluginState(WebSettings.PluginState.ON);
			}

			webview.loadUrl(mItem.getLinkUrl());

			TextView tvProductName = (TextView) layout.findViewById(R.id.tvProductName);
			TextView tvPrice = (TextView) layout.findViewById(R.id.tvPrice);
			TextView tvPmhPrice = (TextView) layout.findViewById(R.id.tvPmhPrice);
			TextView tvPostage = (TextView) layout.findViewById(R.id.tvPostage);
			TextView tvNum = (TextView) layout.findViewById(R.id.tvNum);

			tvProductName.setText(mItem.getTitle());
			tvPrice.setText(getString(R.string.yuanSign) + mItem.getMarketPrice());
			tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 此处加删除线
			tvPmhPrice.setText(getString(R.string.yuanSign) + mItem.getDiscountPrice());

			tvPostage.setText(getString(R.string.yuanSign) + mItem.getPostage());

			// The same stock value caps the quantity when the plus button is pressed in onClick.
			tvNum.setText(mItem.getPruductNum());

			// B2C hosts get a page title: the in-buy item's title in in-buy mode, otherwise the
			// brand mall title. B2B hosts keep their title and hide postage unless UBuy mode is on
			// and postage is known.
			if (mCallbacks instanceof B2CCallbacks) {
				if (ConstB2.isB2CInBuy) {
					((B2CCallbacks) mCallbacks).onTitleChange(ConstB2.b2cStaff.getInBuyItem().getTitle());
				} else {
					((B2CCallbacks) mCallbacks).onTitleChange(R.string.brandMallTitle);
				}
			} else if (mCallbacks instanceof B2BCallbacks) {
				if (!ConstB2.isB2BUBuy || this.mItem.getPostage() == null) {
					tvPostage.setVisibility(View.GONE);
				}
			}

			Map<String, String[]> propertys = mItem.getPropertys();
			Spinner spinerSizes;
			Spinner spinerColors;
			// Only keys named color or size, in English or Chinese, show a spinner; other keys are
			// ignored. Each list gets a prompt inserted at index 0, so {red, blue} becomes
			// {prompt, red, blue}, and picking position 2 stores blue.
			if (propertys != null && propertys.size() > 0) {
				Set<String> keySet = propertys.keySet();
				for (String key : keySet) {
					if ("color".equals(key) || "颜色".equals(key)) {

						spinerColors = (Spinner) layout.findViewById(R.id.spinner_colors);
						spinerColors.setVisibility(View.VISIBLE);
						String[] colors = propertys.get(key);
						String[] asList = ArrayUtils.add(colors, 0, getString(R.string.selectColor));

						final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_my_spinner, asList);

						spinerColors.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// Position 0 is the prompt; null records that a real choice is
								// still missing.
								if (position == 0) {
									selectedColor = null;
								} else {
									selectedColor = adapter.getItem(position);
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						spinerColors.setAdapter(adapter);
					} else if ("size".equals(key) || "码数".equals(key)) {
						spinerSizes = (Spinner) layout.findViewById(R.id.spinner_sizes);
						spinerSizes.setVisibility(View.VISIBLE);

						String[] sizes = propertys.get(key);
						String[] asList = ArrayUtils.add(sizes, 0, getString(R.string.selectSize));
						final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_my_spinner, asList);
						spinerSizes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								if (position == 0) {
									selectedSize = null;
								} else {
									selectedSize = adapter.getItem(position);
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
						spinerSizes.setAdapter(adapter);
					}
				}
			}

			String[] imgUrls = mItem.getImgUrls();
			// The pager is set up only when there are images, with one indicator radio per image.
			if (imgUrls != null && imgUrls.length > 0) {
				HackyViewPager viewPager = (HackyViewPager) layout.findViewById(R.id.viewPager);
				PagerAdapter adapter = new HackPagerAdapter(getActivity(), imageLoader, imgUrls);
				viewPager.setAdapter(adapter);
				viewPager.setIndicators(inflater, (RadioGroup) layout.findViewById(R.id.indicator), imgUrls.length);
			}

			layout.findViewById(R.id.tvJia).setOnClickListener(this);
			layout.findViewById(R.id.tvJian).setOnClickListener(this);
			layout.findViewById(R.id.btnAddToCart).setOnClickListener(this);
			layout.findViewById(R.id.btnSettleAccounts).setOnClickListener(this);
			// The agent-mall activity hides the review link; any other host opens the review
			// dialog from it.
			if (getActivity() instanceof B2BAgentMallActivity) {
				layout.findViewById(R.id.tvReview).setVisibility(View.GONE);
			} else {
				layout.findViewById(R.id.tvReview).setOnClickListener(this);
			}

		}
		return layout;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		int num = 0;
		// The minus and plus views carry the String tag "1" or "2". An empty field counts as 0,
		// and a text that is no int as 1, as add to cart takes it.
		if (vId == R.id.tvJia || vId == R.id.tvJian) {
			String sNum = mEtNum.getText().toString();
			if (PControler2.isEmpty(sNum)) {
				sNum = "0";
			}
			try {
				num = Integer.valueOf(sNum);
			} catch (Exception e) {
				num = 1;
			}
			// Tag 1 lowers the quantity but not below 0, and tag 2 raises it while it stays under
			// the stock count. For example, field "3" and minus gives 2; field "5" with stock 5
			// and plus stays 5.
			switch (Integer.valueOf((String) (v.getTag()))) {
			case 1:
				if (num > 0) {
					num--;
				}
				break;
			case 2:
				try {
					if (num < Integer.valueOf(mItem.getPruductNum())) {
						num++;
					}
				} catch (Exception e1) {
					// stock count is not a number: leave the quantity unchanged
				}
				break;
			}
			// Writing the result back normalizes the field: with text "abc" and minus, num starts
			// at 1 and the field then shows "0".
			mEtNum.setText(String.valueOf(num));
		}
		if (vId == R.id.tvReview) {
			ReviewDialogFragment reviewDialogFragment = ReviewDialogFragment.newInstance(mItem.getId());
			// The dialog is shown through the fragment manager held by B2CTransFragment.
			reviewDialogFragment.show(B2CTransFragment.sFm, "reviewDialogFragment");
		}
		if (vId == R.id.btnAddToCart) {
			String eNum = mEtNum.getText().toString();
			// An empty or non-numeric field counts as 1 here. Checks then run in the order color,
			// size, quantity above 0, and only the first failure shows a toast.
			int tNum = 1;
			if (!PControler2.isEmpty(eNum)) {
				try {
					tNum = Integer.valueOf(eNum);
				} catch (Exception e) {
					tNum = 1;
				}
			}
			if (selectedColor == null) {
				PControler2.makeToast(getActivity(), R.string.selectColor, Toast.LENGTH_LONG);
			} else if (selectedSize == null) {
				PControler2.makeToast(getActivity(), R.string.selectSize, Toast.LENGTH_LONG);
			} else if (tNum <= 0) {
				PControler2.makeToast(getActivity(), R.string.numShouldBeMoreThan0, Toast.LENGTH_LONG);
			} else {
				if (mCallbacks instanceof B2CCallbacks) {
					CartItem cartItem = new CartItem(this.mItem, selectedColor, selectedSize, tNum);
					// A B2C user who is not signed in is sent to login with the built item under
					// "cart_item", and LoginFragment hands it on to LoginTask.
					if (ConstB2.b2cStaff == null) {
						B2CTransFragment.goTo(B2BTransFragment.FragmentTag.LOGIN, "cart_item", cartItem, true);
					} else {
						if (cartItem != null) {
							new AddToCartTask(getActivity(), cartItem).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
						}
					}
				} else if (mCallbacks instanceof B2BCallbacks) {
					CartItem cartItem = new CartItem(this.mItem, selectedColor, selectedSize, tNum);
					if (cartItem != null) {
						new AddToCartTask(getActivity(), cartItem).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
					}
				}
			}
		}

		if (vId == R.id.btnSettleAccounts) {
			// For B2C, settling never adds the current item: it opens login when no one is signed
			// in, otherwise the cart. B2B in UBuy mode first adds the item after the same checks,
			// and it opens the cart in onPostReturn, once the task has returned, whatever the
			// value. Other B2B hosts open the cart at once.
			if (mCallbacks instanceof B2CCallbacks) {
				if (ConstB2.b2cStaff == null) {

					B2CTransFragment.goTo(B2BTransFragment.FragmentTag.LOGIN, null, null, true);
				} else {
					B2CTransFragment.goTo(B2BTransFragment.FragmentTag.CART, null, null, true);
				}
			} else if (mCallbacks instanceof B2BCallbacks) {
				if (ConstB2.isB2BUBuy) {

					String eNum = mEtNum.getText().toString();
					int tNum = 1;
					if (!PControler2.isEmpty(eNum)) {

						try {
							tNum = Integer.valueOf(eNum);
						} catch (Exception e) {
							tNum = 1;
						}
					}
					if (selectedColor == null) {
						PControler2.makeToast(getActivity(), R.string.selectColor, Toast.LENGTH_LONG);
					} else if (selectedSize == null) {
						PControler2.makeToast(getActivity(), R.string.selectSize, Toast.LENGTH_LONG);
					} else if (tNum <= 0) {
						PControler2.makeToast(getActivity(), R.string.numShouldBeMoreThan0, Toast.LENGTH_LONG);
						return;
					} else {
						CartItem cartItem = new CartItem(this.mItem, selectedColor, selectedSize, tNum);
						if (cartItem != null) {
							AddToCartTask addToCartTask = new AddToCartTask(getActivity(), cartItem);
							addToCartTask.setOnTaskListener(new SimpleTaskListener() {

								@Override
								public void onPostReturn(int returnValue) {
									B2BTransFragment.goToSlidingPane(B2BTransFragment.FragmentTag.CART, null, null, true, null, null);
								}
							});
							addToCartTask.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
						}
					}
				} else {
					B2BTransFragment.goToSlidingPane(B2BTransFragment.FragmentTag.CART, null, null, true, null, null);
				}

			}
		}
	}

}
