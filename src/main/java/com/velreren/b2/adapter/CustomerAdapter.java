/*
 * Shows customers as radio-button rows listing salon name, contact and phone, and keeps the single
 * selected position in checkedPos, which getCheckedPos exposes. Checking a row records its
 * position and unchecks any other checked radio button among the parent's currently shown
 * children. Each bind restores the check and bold text from checkedPos, so recycled rows show the
 * right state. The edit and delete buttons in the row layout are always hidden.
 */
package com.velreren.b2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.velreren.b2.entity.Customer;
import com.velreren.mallLib.R;

import java.util.ArrayList;

public class CustomerAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<Customer> customers;
	/**
	 * Defaults to 0, so the first row shows as selected until setCheckedPos is called or a row is
	 * checked.
	 */
	private int checkedPos;

	public CustomerAdapter(Context context, ArrayList<Customer> customers)
	{
		// The list is kept as given and must be non-null, since getCount calls size on it
		// directly.
		this.customers = customers;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return customers.size();
	}

	@Override
	public Object getItem(int position)
	{
		return customers.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public int getCheckedPos()
	{
		return checkedPos;
	}

	public void setCheckedPos(int checkedPos)
	{
		this.checkedPos = checkedPos;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		Customer customer = customers.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_b2c_address, null);
			holder = new ViewHolder();
			holder.rbtn = (RadioButton) convertView.findViewById(R.id.rbtn);
			holder.ibtnEdit = (ImageButton) convertView.findViewById(R.id.ibtnEdit);
			holder.ibtnDelete = (ImageButton) convertView.findViewById(R.id.ibtnDelete);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Gives each bound button an id based on its position, which the loop below uses to tell
		// the clicked button apart from the others.
		holder.rbtn.setId(position + 1);
		holder.rbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					checkedPos = position;
					buttonView.setChecked(true);
					buttonView.setTypeface(Typeface.DEFAULT_BOLD);
					LinearLayout layout;
					RadioButton rbtn;
					// Each child of the parent is expected to be a LinearLayout whose first child
					// is the radio button; only rows currently on screen are visited.
					for (int i = 0; i < parent.getChildCount(); i++)
					{
						layout = (LinearLayout) parent.getChildAt(i);
						rbtn = (RadioButton) layout.getChildAt(0);
						if (rbtn != null && rbtn.isChecked())
						{
							if (rbtn.getId() != buttonView.getId())
							{
								rbtn.setChecked(false);
								rbtn.setTypeface(Typeface.DEFAULT);
							}
						}
					}
				}
			}
		});
		// The listener is already attached, so setChecked(true) here fires it and re-records the
		// same position.
		if (position == checkedPos)
		{
			holder.rbtn.setChecked(true);
			holder.rbtn.setTypeface(Typeface.DEFAULT_BOLD);
		}
		else
		{
			holder.rbtn.setChecked(false);
			holder.rbtn.setTypeface(Typeface.DEFAULT);
		}
		String s = "";
		s += "发廊名称：" + customer.getSalonName();
		s += "\n联系人：" + customer.getContact();
		s += "\n联系电话：" + customer.getPhone();
		holder.rbtn.setText(s);
		holder.ibtnEdit.setVisibility(View.GONE);
		holder.ibtnDelete.setVisibility(View.GONE);
		
		return convertView;
	}
	
	private class ViewHolder
	{
		public RadioButton rbtn;
		public ImageButton ibtnEdit;
		public ImageButton ibtnDelete;
	}
}
