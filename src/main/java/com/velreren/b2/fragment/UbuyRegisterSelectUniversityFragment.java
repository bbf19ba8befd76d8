/*
 * Lets the user pick a province, city and county from linked address spinners, loads universities
 * for the chosen city, and on Next fills the chosen university with those address names before
 * opening UbuyRegisterInputInfoFragment for it. The university spinner starts empty and is filled
 * by GetUniversityTask through the shared adapter whenever a non-empty city is selected. Next is
 * enabled only while a university with a non-zero id is selected, and the click handler checks the
 * same condition again. The target LoginFragment is passed on to the next fragment.
 */
package com.velreren.b2.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.velreren.adapter.listener.SimpleAddressListener;
import com.velreren.b2.entity.University;
import com.velreren.b2.task.GetUniversityTask;
import com.velreren.b2.utils.ConstB2;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.velreren.utils.ZHConverter;
import com.velreren.widgets.SpinnerArrayAdapter;

import java.util.ArrayList;

public class UbuyRegisterSelectUniversityFragment extends CheckCodeFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final LoginFragment loginFragment = (LoginFragment) getTargetFragment();
		
		View v = inflater.inflate(R.layout.fragment_ubuy_register_select_university, container, false);
		
		if(ConstB2.isB2BUBuy){
			int resId = getResources().getIdentifier("splash", "drawable", getActivity().getPackageName());
			v.setBackgroundResource(resId);
		}
		v.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		
		final Button btnNext = (Button) v.findViewById(R.id.btnNext);
		final Spinner provinceSpinner = (Spinner) v.findViewById(R.id.spinner_provinces);
		final Spinner citySpinner = (Spinner) v.findViewById(R.id.spinner_city);
		final Spinner countySpinner = (Spinner) v.findViewById(R.id.spinner_county);
		final Spinner universitySpinner = (Spinner) v.findViewById(R.id.spinner_university);
		
		// Starts with an empty list, and GetUniversityTask later fills this same adapter.
		final SpinnerArrayAdapter<University> universityAdapter = new SpinnerArrayAdapter<University>(getActivity(), R.layout.item_my_spinner, new ArrayList<University>(0));
		universitySpinner.setAdapter(universityAdapter);
		universitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				University item = universityAdapter.getItem(position);
				// An item with id 0 counts as no university, so Next stays disabled for it.
				if(item==null||item.getId()==0){
					btnNext.setEnabled(false);
				}else{
					btnNext.setEnabled(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// The array gives the starting province, city and county names, and only city selection is
		// handled here.
		PControler2.setupAddressSpinner(getActivity(), new String[]{"广东","",""}, 
				provinceSpinner, citySpinner, countySpinner, new SimpleAddressListener(){
			
			@Override
			public void onCitySelected(String cityName) {
				// An empty city name skips the query and leaves the previous university list in
				// place.
				if(PControler2.isNotEmpty(cityName)){
					new GetUniversityTask(getActivity(), universityAdapter)
							.executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, new String[]{cityName});
				}
			}
		});
		
		v.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				University item = (University) universitySpinner.getSelectedItem();
				if(item==null||item.getId()==0){
					PControler2.makeToast(getActivity(), R.string.noSelectUniversity, Toast.LENGTH_LONG);
				}else{
					// The address spinners are backed by cursors, so each selected item is a
					// cursor positioned on its row, and the name is read by column name.
					Cursor c = (Cursor) provinceSpinner.getSelectedItem();
					String province = c.getString(c.getColumnIndex("province_name"));
					c = (Cursor) citySpinner.getSelectedItem();
					String city = c.getString(c.getColumnIndex("city_name"));
					c = (Cursor) countySpinner.getSelectedItem();
					String county = c.getString(c.getColumnIndex("county_name"));
					// When Const.isZhTW is set, the province is converted with mode 1 before the
					// suffixes are stripped, so the replacements only match text that is in that
					// form after conversion. For example, "广东省" becomes "广东".
					if(province!=null){
						if(Const.isZhTW){
							province = ZHConverter.convert(province, 1);
						}
						// Strip administrative suffixes from the province name
						province = province.replace("省","").replace("市","").replace("自治区","").replace("壮族","").replace("回族","").replace("维吾尔","");
					}
					
					if(city!=null&&Const.isZhTW){
						city = ZHConverter.convert(city, 1);
					}
					
					if(county!=null&&Const.isZhTW){
						county = ZHConverter.convert(county, 1);
					}
					
					// The selected University object itself is modified and then serialized into
					// the next fragment's arguments.
					item.setProvince(province);
					item.setCity(city);
					item.setCounty(county);
					UbuyRegisterInputInfoFragment fragment = UbuyRegisterInputInfoFragment.newInstance(item);
					// Handing the LoginFragment on lets the next screen's login task report to it.
					fragment.setTargetFragment(loginFragment, 0);
					
					FragmentTransaction trans = getFragmentManager().beginTransaction();
					// The four animations are for enter and exit, then for the reverse when the
					// back stack is popped.
					trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
					trans.replace(R.id.container, fragment);
					// Adding this step to the back stack lets btnBack on the next screen return
					// here through popBackStack.
					trans.addToBackStack(null);
					trans.commit();
				}
			}
		});
		return v;
	}
}
