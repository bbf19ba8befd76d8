/*
 * Lists addresses as radio rows with edit and delete buttons, and tracks the selected row in
 * checkedPos. getView binds each row, checks it when its position equals checkedPos, and unchecks
 * the other visible rows when one is picked. Edit clicks go to the owning fragment. Delete clicks
 * ask for confirmation and then start a DeleteAddressTask carrying the row's OnDeleteListener,
 * whose onDeleteSucceess removes the row and shifts checkedPos.
 */
package com.velreren.b2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.velreren.b2.entity.Address;
import com.velreren.b2.fragment.AddressListBaseFragment;
import com.velreren.b2.task.DeleteAddressTask;
import com.velreren.mallLib.R;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {

    private AddressListBaseFragment addressListBaseFragment;
    private Context context;
    private ArrayList<Address> addresss;

    /**
     * Position of the selected row; it starts at 0, so the first row is selected until the user
     * picks another.
     */
    private int checkedPos;

    public AddressAdapter(AddressListBaseFragment addressListBaseFragment, ArrayList<Address> addresss) {
        this.addressListBaseFragment = addressListBaseFragment;
        this.addresss = addresss;
        // Taken once here, so the fragment must already be attached to an activity; getView casts
        // this context to Activity to inflate rows.
        this.context = addressListBaseFragment.getActivity();
    }

    @Override
    public int getCount() {
        return addresss.size();
    }

    @Override
    public Address getItem(int position) {
        return addresss.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are removed.
        return position;
    }

    public int getCheckedPos() {
        return checkedPos;
    }

    public void setCheckedPos(int checkedPos) {
        this.checkedPos = checkedPos;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Address address = addresss.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.item_b2c_address, null);

            holder = new ViewHolder();
            holder.rbtn = (RadioButton) convertView.findViewById(R.id.rbtn);
            holder.ibtnEdit = (ImageButton) convertView.findViewById(R.id.ibtnEdit);
            holder.ibtnDelete = (ImageButton) convertView.findViewById(R.id.ibtnDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Gives each row's button a distinct id (position + 1), so the loop below can skip the
        // button that was just checked.
        holder.rbtn.setId(position + 1);
        // The listener is replaced before the checked state is set below, so a recycled view never
        // fires a listener bound to its old position; binding the selected row runs this new
        // listener.
        holder.rbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    checkedPos = position;
                    buttonView.setChecked(true);
                    buttonView
                            .setTypeface(Typeface.DEFAULT_BOLD);
                    // Each visible child of the list is taken to be a LinearLayout whose first
                    // child is the row's RadioButton. Only visible rows are unchecked here;
                    // off-screen rows follow checkedPos when they are bound.
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        RadioButton rbtn2 = (RadioButton) ((LinearLayout) parent.getChildAt(i))
                                .getChildAt(0);
                        if (rbtn2 != null && rbtn2.isChecked()
                                && rbtn2.getId() != buttonView.getId()) {
                            rbtn2.setChecked(false);
                            rbtn2.setTypeface(Typeface.DEFAULT);
                        }
                    }
                }
            }
        });

        if (position == checkedPos) {
            holder.rbtn.setChecked(true);
            holder.rbtn.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.rbtn.setChecked(false);
            holder.rbtn.setTypeface(Typeface.DEFAULT);
        }

        // Builds five labelled lines: consignee; the full address, joined as province, city,
        // county and street with no separators; postal code; phone; and line telephone.
        String s = "";
        s += "收件人：" + address.getConsignee();
        s += "\n收件地址：" + address.getProvince() + address.getCity() + address.getCounty() + address.getStreet();
        s += "\n邮政编码：" + address.getPostalCode();
        s += "\n联系电话：" + address.getPhone();
        s += "\n固定电话：" + address.getLineTel();
        holder.rbtn.setText(s);

        holder.ibtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the address and its bind-time position to the fragment.
                addressListBaseFragment.onEditAddressClick(address, position);
            }
        });

        // A new listener on each bind captures the current address id and position.
        holder.ibtnDelete.setOnClickListener(new OnDeleteListener(address.getId(), position));

        return convertView;
    }

    public class OnDeleteListener implements View.OnClickListener {

        private int id;
        private int position;

        /**
         * Expects the address id first and the position second.
         */
        public OnDeleteListener(int... params) {
            this.id = params[0];
            this.position = params[1];
        }

        @Override
        public void onClick(View v) {
            // Confirming starts the delete on Const.LIMITED_TASK_EXECUTOR with the captured id;
            // the cancel button is given no listener.
            AlertUtils.showAlert(context,
                    "确定删除该地址？",
                    R.string.deleteAddress,
                    R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new DeleteAddressTask(context, OnDeleteListener.this, id).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR, new String[0]);
                        }
                    },
                    R.string.cancel, null);
        }

        /**
         * Removes the row of the deleted address, found by its id since the rows may have moved
         * after the bind, keeps the checked address checked, then redraws the list.
         */
        public void onDeleteSucceess() {
            // Example with five rows and checkedPos 2: deleting index 0 gives 1, and deleting
            // index 3 keeps 2. Deleting the only row leaves -1, which matches no position.
            for (int i = 0; i < addresss.size(); i++) {
                if (addresss.get(i).getId() == id) {
                    addresss.remove(i);
                    // A removed row above the checked one, or a removed checked last row, moves
                    // the check up by one.
                    if (i < checkedPos || checkedPos == addresss.size()) {
                        checkedPos--;
                    }
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Views of a row, cached in its tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        public RadioButton rbtn;
        public ImageButton ibtnEdit;
        public ImageButton ibtnDelete;
    }
}
