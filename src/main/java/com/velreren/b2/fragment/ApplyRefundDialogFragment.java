/*
 * Dialog for requesting a refund on one cart item: the user picks a quantity, chooses or types a
 * reason, and submits through ApplyRefundTask. The item comes from the arguments set by
 * newInstace. The target fragment must be an OrderDetailFragment, because its image loader and
 * options draw the item picture. Submit does nothing until setOnSaveListener has supplied a
 * listener, which is passed on to the task. onStart sizes the dialog window by screen orientation.
 */
package com.velreren.b2.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.adapter.listener.OnNumClickListener;
import com.velreren.b2.entity.B2BCartItem;
import com.velreren.b2.task.ApplyRefundTask;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

public class ApplyRefundDialogFragment extends DialogFragment {
	private static final String CART_ITEM = "cartitem";
	private B2BCartItem cartItem;
	/**
	 * Handed to ApplyRefundTask; while it is null the submit button does nothing.
	 */
	private UniversalDialogFragment.OnSaveListener onSaveListener;
	private View mLayout;
	public static ApplyRefundDialogFragment newInstace(B2BCartItem cartItem) {
		ApplyRefundDialogFragment df = new ApplyRefundDialogFragment();
		Bundle b = new Bundle();
		b.putSerializable(CART_ITEM, cartItem);
		df.setArguments(b);
		return df;
	}
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setStyle(STYLE_NO_TITLE, 0);
        Bundle b = getArguments();
        if (b != null && b.containsKey(CART_ITEM)) {
        	cartItem = (B2BCartItem) b.getSerializable(CART_ITEM);
        }
    }  
    
    public void setOnSaveListener(UniversalDialogFragment.OnSaveListener onSaveListener) {
    	this.onSaveListener = onSaveListener;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The caller must set an OrderDetailFragment as target before showing; another type fails
		// this cast, and a missing target fails when the picture is loaded below.
		OrderDetailFragment odFragment = (OrderDetailFragment) getTargetFragment();
		mLayout = inflater.inflate(R.layout.dialog_b2b_apply_refund, container, false);

		mLayout.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApplyRefundDialogFragment.this.dismiss();
			}
		});

		ImageView ivPic = (ImageView) mLayout.findViewById(R.id.ivPic);
		odFragment.imageLoader.displayImage(cartItem.getImgUrl(), ivPic, odFragment.options);

		TextView tvName = (TextView) mLayout.findViewById(R.id.tvName);
		tvName.setText(cartItem.getName());

		TextView tvJian = (TextView) mLayout.findViewById(R.id.tvJian);
		TextView tvJia = (TextView) mLayout.findViewById(R.id.tvJia);
		final EditText etNum = (EditText) mLayout.findViewById(R.id.etNum);
		// The quantity starts at 0, so the user must raise it before submitting.
		etNum.setText("0");
		// One listener serves both the increase and decrease views and is given the quantity field
		// and the item's own count.
		OnNumClickListener listener = new OnNumClickListener(etNum, cartItem.getNum());
		tvJia.setOnClickListener(listener);
		tvJian.setOnClickListener(listener);

		final Spinner spinnerReasons = (Spinner) mLayout.findViewById(R.id.spinnerReasons);
		final EditText etReasons = (EditText) mLayout.findViewById(R.id.etReasons);
		spinnerReasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The first and last entries clear the reason so the user types one; any other
				// entry copies its row label, e.g. choosing position 2 puts that row's text into
				// etReasons. Rows are assumed to be TextViews.
				if (position == 0 || position == spinnerReasons.getCount() - 1) {
					etReasons.setText("");
				} else {
					TextView tv = (TextView) view;
					etReasons.setText(tv.getText());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mLayout.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onSaveListener != null) {
					String sNum = etNum.getText().toString();
					// An empty quantity field counts as 0, which is then rejected below with a
					// toast.
					if (PControler2.isEmpty(sNum)) {
						sNum = "0";
					}
					int num = Integer.valueOf(sNum);
					// Only a positive quantity is sent; task parameters are all strings in the
					// order item id, supplier login name, quantity, reason text.
					if (num > 0) {
						ApplyRefundTask task = new ApplyRefundTask(ApplyRefundDialogFragment.this, onSaveListener);
						task.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR,
								"" + cartItem.getId(), cartItem.getSupplierLoginName(), "" + num, etReasons.getText().toString());
					} else {
						PControler2.makeToast(getActivity(), R.string.numMustMoreThan0, Toast.LENGTH_SHORT);
					}
				}
			}
		});

		return mLayout;
	}
	

	@Override
	public void onStart() {
		if (getDialog() != null) {
			// In landscape the dialog takes half the width and full height, e.g. 1920x1080 gives
			// 960 pixels wide; in portrait it takes full width and wraps its height.
			if (Const.displayWidth > Const.displayHeight) {
				getDialog().getWindow().setLayout(Const.displayWidth * 1/2, LayoutParams.MATCH_PARENT);
			} else {
				getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			// Resize mode lets the keyboard shrink the dialog instead of covering the reason
			// field.
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			super.onStart();
		}
	}
    
}
