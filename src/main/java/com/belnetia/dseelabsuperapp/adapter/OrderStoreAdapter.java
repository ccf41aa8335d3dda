/*
 * Shows store orders in a RecyclerView as one card per order. Taps on a card, its cancel button or
 * its pay/billing button go to one OnItemClickListener along with an action code, the order and
 * its position. The list is generic, but each element is cast to StoreOrderInfo when bound and in
 * removeItem, so it must hold StoreOrderInfo objects. Each bind first resets the card to the
 * waiting-for-payment look and then switches it by order status. The buy button picks its action
 * code from that same status at tap time.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.StoreOrderInfo;
import com.belnetia.dseelabsuperapp.utils.MoneyUtils;
import com.belnetia.dseelabsuperapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderStoreAdapter<T> extends RecyclerView.Adapter<OrderStoreAdapter.ViewHolder> {

    /**
     * Action codes passed as the first argument of onListeneer, telling the listener which part of
     * the card was tapped.
     */
    public static final int CANCEL_ORDER = 1;
    public static final int PAYING_ORDER = 2;
    public static final int APPLY_BILING = 3;
    public static final int GO_DETAILS = 4;
    private OnItemClickListener mListener;
    private List<T> infoList;
    private Context context;
    private List<Integer> mSelectorList = new ArrayList<>();
    private boolean selectorEnable = false;

    public OrderStoreAdapter(Context context, List<T> orderList) {
        super();
        // A null list becomes an empty one, so getItemCount can read its size before any data
        // arrives.
        this.infoList = orderList == null ? new ArrayList<T>() : orderList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = View.inflate(context, R.layout.order_store_item_view, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderStoreAdapter.ViewHolder holder, int position) {
        // Every element must be a StoreOrderInfo; any other type throws ClassCastException here.
        StoreOrderInfo orderInfo = (StoreOrderInfo) infoList.get(position);
        // The item rows are rebuilt from this order's resources by
        // OrderStoreAdapterView.setDataInfo, which shows at most three of them.
        holder.mOrderItemsView.setDataInfo(orderInfo.getResources());
        holder.mTimeTv.setText(TimeUtils.timestampToString2((int) orderInfo.getCtime()));
        // Reset the status lines, the buttons and the amount label to the waiting state first,
        // because a recycled holder may still show the paid state of an earlier row.
        holder.mPayedLine.setVisibility(View.GONE);
        holder.mWaitLine.setVisibility(View.VISIBLE);
        holder.mLayout1.setVisibility(View.VISIBLE);
        holder.mCancelOrderView.setVisibility(View.VISIBLE);
        holder.mBuyView.setVisibility(View.VISIBLE);
        holder.mBuyView.setBackgroundResource(R.drawable.circle30_blue_bg);
        holder.mBuyView.setTextColor(context.getResources().getColor(R.color.white));
        holder.mBuyView.setText(context.getString(R.string.dl_pay_now));
        holder.payedDesc.setText(context.getString(R.string.dl_amount_due));
        // status 3: paid, status 4: payment failed
        if (orderInfo.getStatus() == 3) {
            // A paid order hides the cancel and buy buttons and the waiting line, shows the paid
            // line, and labels the amount as actually paid.
            holder.mWaitTv.setText(context.getString(R.string.dl_pay_success));
            holder.mCancelOrderView.setVisibility(View.GONE);
            holder.mBuyView.setVisibility(View.GONE);
            holder.mPayedLine.setVisibility(View.VISIBLE);
            holder.mWaitLine.setVisibility(View.GONE);
            holder.mLayout1.setVisibility(View.GONE);
            holder.mBuyView.setBackgroundResource(R.drawable.line_block_bg);
            holder.mBuyView.setTextColor(context.getResources().getColor(R.color.word_gray_black));
            holder.mBuyView.setText(context.getResources().getString(R.string.dl_apply_billing));
            holder.payedDesc.setText(context.getString(R.string.dl_actual_paid));
        } else if (orderInfo.getStatus() == 4) {
            // A failed payment keeps the waiting layout with both buttons visible; only the status
            // text differs from the default branch.
            holder.mWaitTv.setText(context.getString(R.string.dl_order_status_pay_failed));
        } else {
            holder.mWaitTv.setText(context.getString(R.string.dl_order_status_waiting_pay));
        }
        // Prices are integer cents: a price of 1999 becomes 19.99 before MoneyUtils formats it.
        // The first field shows the price and the second the amount still to pay.
        holder.mDsqMoneyTv.setText(MoneyUtils.getMoney(orderInfo.getPrice() / 100d));
        holder.mDsqMoneyTv2.setText(MoneyUtils.getMoney(orderInfo.getToPay() / 100d));

        ((View) holder.mOrderItemsView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onListeneer(GO_DETAILS, infoList.get(position), position);
            }
        });
        holder.mCancelOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onListeneer(CANCEL_ORDER, infoList.get(position), position);
            }
        });
        holder.mBuyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    // The status is read again at tap time: status 3 sends APPLY_BILING, and any
                    // other status sends PAYING_ORDER.
                    if (((StoreOrderInfo) infoList.get(position)).getStatus() == 3) {
                        mListener.onListeneer(APPLY_BILING, infoList.get(position), position);
                    } else {
                        mListener.onListeneer(PAYING_ORDER, infoList.get(position), position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }


    /**
     * Replaces the list reference and redraws every card.
     */
    public void setDataInfo(List<T> orderList) {
        this.infoList = orderList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Compares each order's orderId with the given id by value, removes the matching entry, then
     * redraws all cards.
     */
    public void removeItem(int orderId) {
        for (int i = 0; i < infoList.size(); i++) {
            if (((StoreOrderInfo) infoList.get(i)).getOrderId() == orderId)
                infoList.remove(i);
        }
        notifyDataSetChanged();
    }

    /**
     * One callback for every tap: type is one of the action codes above, and info is the tapped
     * element taken from the list.
     */
    public interface OnItemClickListener {
        <T> void onListeneer(int type, T info, int position);
    }

    /**
     * Holds the views of one order card, looked up once when the holder is created and reused on
     * every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        private TextView mTimeTv;
        private TextView mWaitTv;
        private OrderStoreAdapterView mOrderItemsView;
        private TextView mDsqMoneyTv;
        private TextView mDsqMoneyTv2;
        private TextView mCancelOrderView;
        private TextView mBuyView;
        private LinearLayout mLayout1;
        private View mPayedLine;
        private View mWaitLine;
        private TextView payedDesc;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTimeTv = itemView.findViewById(R.id.timeTv);
            mWaitTv = itemView.findViewById(R.id.waitTv);
            mOrderItemsView = itemView.findViewById(R.id.orderItemsView);
            mDsqMoneyTv = itemView.findViewById(R.id.dsqMoneyTv);
            mLayout1 = itemView.findViewById(R.id.layout1);
            mDsqMoneyTv2 = itemView.findViewById(R.id.dsqMoneyTv2);
            mCancelOrderView = itemView.findViewById(R.id.cancelOrderView);
            mBuyView = itemView.findViewById(R.id.buyView);
            payedDesc = itemView.findViewById(R.id.payedDesc);
            mWaitLine = itemView.findViewById(R.id.waitPayLine);
            mPayedLine = itemView.findViewById(R.id.payedLine);
        }
    }
}
