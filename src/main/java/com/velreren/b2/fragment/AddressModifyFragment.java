/*
 * Shows a form for adding or editing a shipping address and submits it through ModifyAddressTask.
 * newInstance packs an optional Address and two flags into the arguments, and onCreate reads them
 * back. onCreateView fills the text fields and the province, city and county spinners from that
 * address when there is one. On save, the names come from the spinners' cursor rows and are
 * normalized, required fields are checked in a fixed order, and the values are copied into an
 * Address that goes to the task on the limited executor.
 */
package com.velreren.b2.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.b2.entity.Address;
import com.velreren.b2.task.ModifyAddressTask;
import com.velreren.b2.utils.ConstB2;
import com.velreren.library.B2BAgentMallActivity;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.velreren.utils.ZHConverter;

public class AddressModifyFragment extends Fragment {
	/**
	 * Null when adding a new address; when set, saving writes the form values into this same
	 * instance instead of a new one.
	 */
	private Address mAddress;
	private boolean isImprove = false;
	/**
	 * When false the title switches to the modify wording; the flag is also handed to
	 * ModifyAddressTask on save.
	 */
	private boolean isAddAddress = false;

	/**
	 * The address key is written only for a non-null address, so onCreate leaves mAddress null and
	 * the form opens with empty fields.
	 */
	public static AddressModifyFragment newInstance(Address address, boolean isAddAddress, boolean isImprove) {
		AddressModifyFragment af = new AddressModifyFragment();
		Bundle b = new Bundle();
		if (address != null) {
			b.putSerializable("address", address);
		}
		b.putBoolean("isAddAddress", isAddAddress);
		b.putBoolean("isImprove", isImprove);
		af.setArguments(b);
		return af;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		// Each containsKey check keeps the field's default (null or false) when the arguments are
		// missing or lack that key.
		if (b != null && b.containsKey("address")) {
			mAddress = (Address) b.getSerializable("address");
		}
		if (b != null && b.containsKey("isAddAddress")) {
			isAddAddress = b.getBoolean("isAddAddress");
		}
		if (b != null && b.containsKey("isImprove")) {
			isImprove = b.getBoolean("isImprove");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container no view is built and null is returned.
		if (container == null) {
			return null;
		}
		View v = inflater.inflate(R.layout.layout_b2_address_modify, container, false);
		// The padded background is applied only when hosted by B2BAgentMallActivity; other hosts
		// keep the layout's own background.
		if (getActivity() instanceof B2BAgentMallActivity) {
			v.findViewById(R.id.llAddressModify).setBackgroundResource(R.drawable.bg_b2b7_padding6);
		}
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		if (!isAddAddress) {
			tvTitle.setText(R.string.modifyAddress);
		}
		v.findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before popping so it does not stay open over the previous
				// screen.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				getFragmentManager().popBackStack();
			}
		});

		final EditText etConsignee = (EditText) v.findViewById(R.id.etConsignee);
		final EditText etStreet = (EditText) v.findViewById(R.id.etStreet);
		final EditText etPostalCode = (EditText) v.findViewById(R.id.etPostalCode);
		final EditText etPhone = (EditText) v.findViewById(R.id.etPhone);
		final EditText etLineTel = (EditText) v.findViewById(R.id.etLineTel);
		final EditText etEmail = (EditText) v.findViewById(R.id.etEmail);
		// The email field is only hidden here; its text is still read and saved on submit.
		if (ConstB2.isB2BUBuy) {
			etEmail.setVisibility(View.GONE);
		}

		// Spinners
		final Spinner provinceSpinner = (Spinner) v.findViewById(R.id.spinner_provinces);
		final Spinner citySpinner = (Spinner) v.findViewById(R.id.spinner_city);
		final Spinner countySpinner = (Spinner) v.findViewById(R.id.spinner_county);
		// Stays null for a new address; otherwise the saved province, city and county names are
		// passed in that order to set up the three spinners.
		String[] addrNames = null;
		if (mAddress != null) {
			addrNames = new String[] {
					mAddress.getProvince(), mAddress.getCity(), mAddress.getCounty() 
			};
			etConsignee.setText(mAddress.getConsignee());
			etStreet.setText(mAddress.getStreet());
			etPostalCode.setText(mAddress.getPostalCode());
			etPhone.setText(mAddress.getPhone());
			etLineTel.setText(mAddress.getLineTel());
			etEmail.setText(mAddress.getEmail());
		}
		PControler2.setupAddressSpinner(getActivity(), addrNames,
				provinceSpinner, citySpinner, countySpinner);

		v.findViewById(R.id.btnSaveAddress).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						String consignee = etConsignee.getText().toString();
						String street = etStreet.getText().toString();
						String postalCode = etPostalCode.getText().toString();
						String phone = etPhone.getText().toString();
						String lineTel = etLineTel.getText().toString();
						String email = etEmail.getText().toString();
						// Each spinner item is a Cursor row, and the name is read from that
						// spinner's own column: province_name, city_name or county_name.
						String province = ((Cursor) provinceSpinner.getSelectedItem())
								.getString(((Cursor) provinceSpinner.getSelectedItem())
										.getColumnIndex("province_name"));
						String city = ((Cursor) citySpinner.getSelectedItem())
								.getString(((Cursor) citySpinner.getSelectedItem())
										.getColumnIndex("city_name"));
						String county = ((Cursor) countySpinner.getSelectedItem())
								.getString(((Cursor) countySpinner.getSelectedItem())
										.getColumnIndex("county_name"));

						if (province != null) {
							if (Const.isZhTW) {
								province = ZHConverter.convert(province, 1);
							}
							// After the optional ZHConverter pass the province loses its
							// administrative suffixes, e.g. "广西壮族自治区" drops "自治区" and then "壮族" to
							// give "广西", and "北京市" becomes "北京"; city and county are converted but
							// not stripped.
							province = province.replace("省", "").replace("市", "").replace("自治区", "").replace("壮族", "").replace("回族", "").replace("维吾尔", "");
						}
						if (city != null && Const.isZhTW) {
							city = ZHConverter.convert(city, 1);
						}
						if (county != null && Const.isZhTW) {
							county = ZHConverter.convert(county, 1);
						}
						// Only the first empty required field is reported, checked in the order
						// consignee, street, phone, postal code; landline and email may stay
						// empty.
						boolean isInputOK = true;
						if (PControler2.isEmpty(consignee)) {
							isInputOK = false;
							PControler2.makeToast(getActivity(), R.string.consigneeIsEmpty,
									Toast.LENGTH_LONG);
						} else if (PControler2.isEmpty(street)) {
							isInputOK = false;
							PControler2.makeToast(getActivity(), R.string.streetIsEmpty,
									Toast.LENGTH_LONG);
						} else if (PControler2.isEmpty(phone)) {
							isInputOK = false;
							PControler2.makeToast(getActivity(), R.string.phoneNumIsEmpty,
									Toast.LENGTH_LONG);
						} else if (PControler2.isEmpty(postalCode)) {
							isInputOK = false;
							PControler2.makeToast(getActivity(), R.string.postalCodeIsEmpty,
									Toast.LENGTH_LONG);
						}
						if (isInputOK) {
							// 保存地址
							Address newAddress;
							// Editing updates the existing address object in place, so any of its
							// fields this form does not set keep their values.
							if (mAddress != null) {
								newAddress = mAddress;
							} else {
								newAddress = new Address();
							}
							newAddress.setConsignee(consignee);
							newAddress.setProvince(province);
							newAddress.setCity(city);
							newAddress.setCounty(county);
							newAddress.setStreet(street);
							newAddress.setPostalCode(postalCode);
							newAddress.setPhone(phone);
							newAddress.setLineTel(lineTel);
							newAddress.setEmail(email);

							// The task gets this fragment, the filled address and the add flag.
							new ModifyAddressTask(AddressModifyFragment.this, newAddress, isAddAddress).executeOnExecutor(
									Const.LIMITED_TASK_EXECUTOR);
						}
					}
				});

		return v;
	}

}
