/*
 * Lets the user pick a province, city and county from three spinners and hands the three names to
 * an OnSelectAeraListener. Names passed to newFragment travel in the arguments and are given, with
 * the spinners, to PControler2.setupAddressSpinner. Pressing OK reads the selected rows, stores
 * them in mAeraNames and calls the listener, so setOnSelectAddressListener must be called before
 * the user can press OK.
 */
package com.velreren.b2.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;

import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;

public class SelectAeraDialogFragment extends DialogFragment{
	private String[] mAeraNames; // 省 市 区
	public interface OnSelectAeraListener{
		public void onSelectAera(String[] addressNames);
	}
	
	private OnSelectAeraListener mListener;
	
	public static SelectAeraDialogFragment newFragment(String[] aeraNames){
		SelectAeraDialogFragment f = new SelectAeraDialogFragment();
		// With null names no arguments are set, and mAeraNames stays null until the first OK
		// creates a three-element array.
		if(aeraNames != null){
			Bundle args  = new Bundle();
			args.putStringArray("addrNames", aeraNames);
			f.setArguments(args);
		}
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null && bundle.containsKey("addrNames")){
			mAeraNames = bundle.getStringArray("addrNames");
		}
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}
	
	public void setOnSelectAddressListener(OnSelectAeraListener listener){
		this.mListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View  v = inflater.inflate(R.layout.dialog_select_address, container, false);
        final Spinner provinceSpinner = (Spinner)v.findViewById(R.id.spinner_provinces);
        final Spinner citySpinner = (Spinner)v.findViewById(R.id.spinner_city);
        final Spinner countySpinner = (Spinner)v.findViewById(R.id.spinner_county);

        PControler2.setupAddressSpinner(getActivity(), mAeraNames, provinceSpinner, citySpinner, countySpinner);
		
		Button btnOK = (Button)v.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The spinners are cursor-backed, so each selected item is the cursor moved to the
				// chosen row, read by column name.
				Cursor provinceCursor =  ((Cursor)provinceSpinner.getSelectedItem());
				String provincename = provinceCursor.getString(provinceCursor.getColumnIndex("province_name"));
				
				Cursor cityCursor = (Cursor)citySpinner.getSelectedItem();
				String cityname = cityCursor.getString(cityCursor.getColumnIndex("city_name"));
				
				Cursor countyCursor = (Cursor)countySpinner.getSelectedItem();
				String countyname = countyCursor.getString(countyCursor.getColumnIndex("county_name"));
				
				if(mAeraNames == null){
					mAeraNames = new String[3];
				}
				// Index 0, 1 and 2 receive province, city and county, and the listener gets this
				// same array.
				mAeraNames[0] = provincename;
				mAeraNames[1] = cityname;
				mAeraNames[2] = countyname;
				
				mListener.onSelectAera(mAeraNames);
				dismiss();				
			}
		});
		
		 return v; 
	}
	
	@Override
	public void onStart() {
		
		if(getDialog() != null){
			// Half of Const.displayWidth wide and only as tall as its content, with the
			// area-selection title.
			getDialog().getWindow().setLayout(Const.displayWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			getDialog().setTitle(R.string.selectArea);
			super.onStart();
		} 
		
	}
}
