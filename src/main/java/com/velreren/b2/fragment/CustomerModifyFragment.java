/*
 * Shows a form for adding a customer inside a CustomerDialogFragment, which it reaches as its
 * target fragment. The close button dismisses that dialog, and the return button pops this screen
 * off the back stack. Address spinners are set up by PControler2.setupAddressSpinner. On save, the
 * handler reads the text fields and the names selected in the spinners, and converts those names
 * when Const.isZhTW is set. It then checks the input, showing a toast for each problem, and packs
 * a valid entry into a Customer that AddCustomerTask sends on Const.LIMITED_TASK_EXECUTOR,
 * together with the dialog fragment.
 */
package com.velreren.b2.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.velreren.b2.entity.Customer;
import com.velreren.b2.task.AddCustomerTask;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.velreren.utils.ZHConverter;

public class CustomerModifyFragment extends Fragment {

	/**
	 * Target fragment cast in onCreateView and cleared in onDetach, which is why the close handler
	 * checks it for null.
	 */
	private CustomerDialogFragment mCustomerDialogFragment;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = null;
		// With no parent container no view is built, so none of the listeners below are set up.
		if (container == null)
			return layout;

		// The cast assumes the fragment that added this one set a CustomerDialogFragment as its
		// target; with no target this is null and the close button does nothing.
		mCustomerDialogFragment = (CustomerDialogFragment) getTargetFragment();

		layout = inflater.inflate(R.layout.layout_b2b_customer_add, container,
				false);

		layout.findViewById(R.id.btnClose).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mCustomerDialogFragment != null) {
							mCustomerDialogFragment.dismiss();
						}
					}
				});
		layout.findViewById(R.id.btnReturn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						getFragmentManager().popBackStack();
					}
				});
		final EditText etSalonName = (EditText) layout
				.findViewById(R.id.etSalonName);
		final EditText etContact = (EditText) layout
				.findViewById(R.id.etContact);
		final EditText etPhone = (EditText) layout.findViewById(R.id.etPhone);
		final EditText etEmail = (EditText) layout.findViewById(R.id.etEmail);
		final EditText etStreet = (EditText) layout.findViewById(R.id.etStreet);
		final EditText etPostalCode = (EditText) layout
				.findViewById(R.id.etPostalCode);
		final EditText etLineTel = (EditText) layout
				.findViewById(R.id.etLineTel);
		final Spinner provinceSpinner = (Spinner) layout
				.findViewById(R.id.spinner_provinces);

		final Spinner citySpinner = (Spinner) layout
				.findViewById(R.id.spinner_city);
		final Spinner countySpinner = (Spinner) layout
				.findViewById(R.id.spinner_county);
		// The save handler relies on each spinner's selected item being a Cursor row with a
		// province_name, city_name or county_name column.
		PControler2.setupAddressSpinner(getActivity(), null, provinceSpinner,
				citySpinner, countySpinner);

		layout.findViewById(R.id.btnSaveCustomer).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String salonName = etSalonName.getText().toString();
						String contact = etContact.getText().toString();
						String phone = etPhone.getText().toString();
						String email = etEmail.getText().toString();
						String street = etStreet.getText().toString();
						String postalCode = etPostalCode.getText().toString();
						String lineTel = etLineTel.getText().toString();
						// For a cursor-backed spinner, getSelectedItem gives the Cursor moved to
						// the chosen row, so getString reads that row's name directly.
						Cursor cursorProvince = (Cursor) provinceSpinner
								.getSelectedItem();
						String province = cursorProvince.getString(cursorProvince.getColumnIndex("province_name"));
						Cursor cursorCity = (Cursor) citySpinner
								.getSelectedItem();
						String city = cursorCity.getString(cursorCity.getColumnIndex("city_name"));
						Cursor cursorCounty = (Cursor) countySpinner.
								getSelectedItem();
						String county = cursorCounty.getString(cursorCounty.getColumnIndex("county_name"));
						// Only the province has the replacements applied; city and county are only
						// converted. Conversion runs first, so the replacements work on the
						// converted text.
						if (province != null) {
							if (Const.isZhTW)
								province = ZHConverter.convert(province, 1);
							// strip administrative suffixes from the province name
							province = province.replace("省", "")
									.replace("市", "")
									.replace("自治区", "")
									.replace("壮族", "")
									.replace("回族", "")
									.replace("维吾尔", "");
						}
						if (city != null && Const.isZhTW)
							city = ZHConverter.convert(city, 1);
						if (county != null && Const.isZhTW)
							county = ZHConverter.convert(county, 1);
						// Each failing check clears isInputOK and shows its own toast, so one
						// click can show several toasts. The salon name and contact checks are
						// chained, so an empty salon name hides an empty contact.
						boolean isInputOK = true;
						if (PControler2.isEmpty(salonName)) {
							isInputOK = false;
							PControler2.makeToast(getActivity(), String.format(getString(R.string.isEmpty),getString(R.string.inputSalonName)), Toast.LENGTH_LONG);
						}
						else if(PControler2.isEmpty(contact)){
							isInputOK = false;
							PControler2.makeToast(getActivity(), String.format(getString(R.string.isEmpty),getString(R.string.inputContact)), Toast.LENGTH_LONG);
						}
						if(PControler2.isEmpty(email)){
							isInputOK = false;
							PControler2.makeToast(getActivity(), String.format(getString(R.string.isEmpty),getString(R.string.inputEmailNum)), Toast.LENGTH_LONG);
						}
						else if(!PControler2.isEmail(email)){
							isInputOK = false;
							PControler2.makeToast(getActivity(), R.string.emaiLFormatError, Toast.LENGTH_LONG);
						}
						if (PControler2.isEmpty(phone)) {
							isInputOK = false;
							PControler2.makeToast(getActivity(),R.string.phoneNumIsEmpty, Toast.LENGTH_LONG);
						}
						// The task is sent only through this else branch: an empty street shows
						// its toast and nothing is sent, and otherwise the task runs only if every
						// earlier check passed.
						if (PControler2.isEmpty(street)) {
							PControler2.makeToast(getActivity(),R.string.streetIsEmpty, Toast.LENGTH_LONG);
						}
						else if (isInputOK) {
							// Postal code and landline number go in as typed, with no check, so
							// they may be empty strings.
							Customer customerDto = new Customer();
							customerDto.setSalonName(salonName);
							customerDto.setContact(contact);
							customerDto.setPhone(phone);
							customerDto.setEmail(email);
							customerDto.setProvince(province);
							customerDto.setCity(city);
							customerDto.setCounty(county);
							customerDto.setStreet(street);
							customerDto.setPostalCode(postalCode);
							customerDto.setLineTel(lineTel);
							// The dialog fragment is passed as captured here; it is null when no
							// target was set.
							AddCustomerTask addCustomerTask = new AddCustomerTask(
									mCustomerDialogFragment, customerDto);
							addCustomerTask
									.executeOnExecutor(
											Const.LIMITED_TASK_EXECUTOR);
						}
					}
				});

		return layout;
	}

	@Override
	public void onDetach() {
		// Drops the dialog reference on detach; the close handler's null check covers clicks after
		// this.
		mCustomerDialogFragment = null;
		super.onDetach();
	}
}
