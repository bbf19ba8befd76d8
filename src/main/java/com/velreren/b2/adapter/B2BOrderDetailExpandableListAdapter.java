/*
 * Shows an order's sub-orders as expandable groups, with each sub-order's cart items as its
 * children. Everything is read live from the Order in mOrder, so counts and rows follow that
 * object on every call. getGroupView labels each sub-order by its status code, and only for status
 * 2 turns the label into a confirm-receipt button that runs ConfirmReceiptTask. getChildView fills
 * an item row and picks its refund label from the item's own status, falling back to the
 * sub-order's status when the item has none. An enabled refund button opens
 * ApplyRefundDialogFragment under the owning OrderDetailFragment and, once saved, marks the item
 * as refund-applied.
 */
package com.velreren.b2.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.b2.entity.B2BCartItem;
import com.velreren.b2.entity.CartItem;
import com.velreren.b2.entity.Order;
import com.velreren.b2.fragment.ApplyRefundDialogFragment;
import com.velreren.b2.fragment.OrderDetailFragment;
import com.velreren.b2.fragment.UniversalDialogFragment;
import com.velreren.b2.task.ConfirmReceiptTask;
import com.velreren.b2.utils.ConstB2;
import com.velreren.mallLib.R;
import com.velreren.utils.Const;
import com.velreren.utils.PControler2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class B2BOrderDetailExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private Order mOrder;
    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    /**
     * Owning fragment; it supplies the Context in the constructor and the FragmentManager and
     * target fragment for the refund dialog.
     */
    private OrderDetailFragment fragment;

    public B2BOrderDetailExpandableListAdapter(OrderDetailFragment fragment, LayoutInflater mLayoutInflater,
                                               Order mOrder, ImageLoader mImageLoader, DisplayImageOptions mOptions) {
        this.fragment =fragment;
        // The fragment must be attached when the adapter is built, because getActivity supplies
        // the Context used for every string lookup in both bind methods.
        this.mContext = fragment.getActivity();
        this.mLayoutInflater = mLayoutInflater;
        this.mOrder = mOrder;
        this.mImageLoader = mImageLoader;
        this.mOptions = mOptions;
    }

    @Override
    public int getGroupCount() {
        // One group per sub-order, counted from the live list each time the view asks.
        return mOrder.getSonOrders().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mOrder.getSonOrders().get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and change whenever the sub-order list changes, which is why
        // hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // No holder is used for headers: the three views are looked up again on every bind,
        // whether the view is new or recycled.
        View v = convertView;
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.item_b2b_order_detail_group, null);
        }

        TextView tvOrderNo = (TextView) v.findViewById(R.id.tvOrderNo);//订子单号
        TextView tvSupplier = (TextView) v.findViewById(R.id.tvSupplier);//商家名称
        final TextView tvConfirmReceipt = (TextView) v.findViewById(R.id.tvConfirmReceipt);//确认收货

        // In UBuy mode the header becomes a centered title and supplier and status are hidden, so
        // no sub-order data is read at all.
        if(ConstB2.isB2BUBuy){
            tvOrderNo.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            tvOrderNo.setTextSize(18f);
            tvOrderNo.setText(R.string.itemList);
            tvSupplier.setVisibility(View.GONE);
            tvConfirmReceipt.setVisibility(View.GONE);
        }else{
            final Order sonOrder = mOrder.getSonOrders().get(groupPosition);
            tvOrderNo.setText(mContext.getString(R.string.sonOrderNo_)+sonOrder.getOrderNo());
            tvSupplier.setText(mContext.getString(R.string.supplier_)+sonOrder.getSupplierLoginName());
            //更新状态
            String status = sonOrder.getStatus();
            // An empty status skips the switch entirely; a non-empty one must be a decimal
            // integer, or Integer.valueOf throws NumberFormatException.
            if(PControler2.isNotEmpty(status)){
                final int statusInt = Integer.valueOf(status);
                // Codes 0, 1, 3, 4 and 5 show fixed texts and disable the label, so a click
                // listener left on a recycled header does not fire; only code 2 enables it.
                switch (statusInt) {
                    case 0:
                        // For status 0 the monthly-settled flag picks between the
                        // awaiting-delivery and awaiting-payment texts.
                        if(sonOrder.isSettledMonthly()){//月结
                            tvConfirmReceipt.setText(R.string.waitDelivery);
                            tvConfirmReceipt.setEnabled(false);
                        }else{//非月结
                            tvConfirmReceipt.setText(R.string.waitPay);
                            tvConfirmReceipt.setEnabled(false);
                        }
                        break;
                    case 1:
                        if(sonOrder.isSettledMonthly()){//月结
                            tvConfirmReceipt.setText(R.string.waitDelivery);
                            tvConfirmReceipt.setEnabled(false);
                        }else{//非月结
                            tvConfirmReceipt.setText(R.string.waitDelivery);
                            tvConfirmReceipt.setEnabled(false);
                        }
                        break;
                    case 2:
                        tvConfirmReceipt.setText(R.string.confirmReceipt);
                        tvConfirmReceipt.setEnabled(true);
                        //确认收货
                        tvConfirmReceipt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The sub-order is captured on each bind, so a recycled header
                                // confirms the sub-order it currently shows; the task also
                                // receives this label.
                                new ConfirmReceiptTask(mContext,sonOrder,tvConfirmReceipt).executeOnExecutor(Const.LIMITED_TASK_EXECUTOR);
                            }
                        });
                        break;
                    case 3: //已确认收货（待退款 或 已完成）
                        tvConfirmReceipt.setText(R.string.haveReceipted);
                        tvConfirmReceipt.setEnabled(false);
                        break;
                    case 4:
                        tvConfirmReceipt.setText(R.string.haveSettled);
                        tvConfirmReceipt.setEnabled(false);
                        break;
                    case 5:
                        tvConfirmReceipt.setText(R.string.haveAppliedRefund);
                        tvConfirmReceipt.setEnabled(false);
                        break;

                    default:
                        break;
                }
            }
        }
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are the sub-order's cart items, one row per item.
        return mOrder.getSonOrders().get(groupPosition).getCartItems().size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mOrder.getSonOrders().get(groupPosition).getCartItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group, matching the unstable ids above.
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows themselves are not selectable; the refund label handles its own clicks.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A ViewHolder kept in the row's tag saves the five lookups when a row is recycled.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_b2b_order_detail_child, null);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.tvApplyRefund = (TextView) convertView.findViewById(R.id.tvApplyRefund);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ArrayList<CartItem> cartItems = mOrder.getSonOrders().get(groupPosition).getCartItems();
        // Only the last item gets the footer background: with three items, positions 0 and 1 get
        // the center drawable and position 2 the footer.
        if (childPosition == cartItems.size()-1){
            convertView.setBackgroundResource(R.drawable.bg_b2b7_footer);
        }else{
            convertView.setBackgroundResource(R.drawable.bg_b2b7_center);
        }

        String sonOrderStatus = mOrder.getSonOrders().get(groupPosition).getStatus();
        // Items must be B2BCartItem instances; any other CartItem makes this cast throw
        // ClassCastException.
        final B2BCartItem cartItem = (B2BCartItem) cartItems.get(childPosition);

        String imgUrl = cartItem.getImgUrl();
        // No image load is started for an empty URL.
        if (!PControler2.isEmpty(imgUrl)) {
            mImageLoader.displayImage(imgUrl, holder.ivPic, mOptions);
        }

        //如果Color是空的   把带括号的颜色也省略
        String originColor = cartItem.getColor().replace("，", "");
        // Full-width commas are stripped only for this emptiness test: a color of "，" shows just
        // the name, while "red，blue" shows "name（red，blue）" with the commas kept.
        if (PControler2.isEmpty(originColor)) {
            holder.tvName.setText(cartItem.getName());
        } else {
            holder.tvName.setText(cartItem.getName() + "（" + cartItem.getColor() + "）");
        }

        // Renders as the quantity label followed by "x3" for a quantity of 3.
        holder.tvNum.setText(mContext.getString(R.string.num) + "x" + cartItem.getNum());
        holder.tvPrice.setText(mContext.getString(R.string.price) + mContext.getString(R.string.yuanSign) + cartItem.getPrice());
        //更新申请退款的状态
        String status = cartItem.getStatus();
        final int statusInt;
        // An empty item status maps to -2, meaning no refund has been requested; a non-empty one
        // must parse as an integer.
        if(!PControler2.isNotEmpty(status)){
            statusInt = -2;
        }else{
            statusInt = Integer.valueOf(status);
        }
        // Codes -1, 0 and 1 are refund states shown as disabled labels; -2 defers to the sub-order
        // status; any other code leaves the label as it was.
        switch (statusInt) {
            case -1://不接受退款
                holder.tvApplyRefund.setVisibility(View.VISIBLE);
                holder.tvApplyRefund.setText(R.string.notAgreeRefund);
                holder.tvApplyRefund.setEnabled(false);
                break;
            case 0://申请退款（退款中）
                holder.tvApplyRefund.setVisibility(View.VISIBLE);
                holder.tvApplyRefund.setText(R.string.haveAppliedRefund);
                holder.tvApplyRefund.setEnabled(false);
                break;
            case 1://同意退款
                holder.tvApplyRefund.setVisibility(View.VISIBLE);
                holder.tvApplyRefund.setText(R.string.haveAgreeRefund);
                holder.tvApplyRefund.setEnabled(false);
                break;
            case -2://还没退款
                // With no refund yet, an unpaid sub-order (0) or an empty sub-order status hides
                // the button, codes 1 to 5 offer it, and other codes change nothing.
                if(PControler2.isNotEmpty(sonOrderStatus)){
                    int sonStatusInt = Integer.valueOf(sonOrderStatus);
                    switch (sonStatusInt) {
                        case 0://未支付
                            holder.tvApplyRefund.setVisibility(View.GONE);
                            break;
                        case 1://待发货
                        case 2://待收货
                        case 3://已收货 申请退款
                        case 4:
                        case 5:
                            holder.tvApplyRefund.setVisibility(View.VISIBLE);
                            holder.tvApplyRefund.setText(R.string.applyRefund);
                            holder.tvApplyRefund.setEnabled(true);
                            holder.tvApplyRefund.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(final View v) {
                                    // The dialog receives the item, gets the detail fragment as
                                    // its target and is shown through that fragment's manager
                                    // under a fixed tag.
                                    ApplyRefundDialogFragment applyRefundDialogFragment = ApplyRefundDialogFragment.newInstace(cartItem);
                                    applyRefundDialogFragment.setTargetFragment(fragment,0);
                                    applyRefundDialogFragment.show(fragment.getFragmentManager(),"applyRefundDialogFragment");
                                    applyRefundDialogFragment.setOnSaveListener(new UniversalDialogFragment.OnSaveListener() {
                                        @Override
                                        public void onSave(String str, int... ints) {
                                            // v is the label that was clicked; setting the item's
                                            // status to "0" makes any later bind take case 0 and
                                            // keep the applied text.
                                            TextView tvApplyRefund = (TextView) v;
                                            tvApplyRefund.setText(R.string.haveAppliedRefund);
                                            tvApplyRefund.setEnabled(false);
                                            cartItem.setStatus("0");
                                        }
                                    });
                                }

                            });
                            break;

                        default:
                            break;
                    }
                }else{
                    holder.tvApplyRefund.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }

        return convertView;
    }

    /**
     * Child row views cached in each row's tag.
     */
    private class ViewHolder {
        public ImageView ivPic;
        public TextView tvName;
        public TextView tvNum;
        public TextView tvPrice;
        public TextView tvApplyRefund;
    }

}
