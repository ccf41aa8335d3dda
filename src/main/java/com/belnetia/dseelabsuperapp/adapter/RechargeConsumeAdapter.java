/*
 * Renders one RecyclerView of billing records that mixes recharge records (RechargeInfo) and
 * consumption records (ConsumeInfo). onBindViewHolder picks a branch by runtime type and divides
 * the stored amount by 100 before formatting it. It then sets the status text and colours amount,
 * unit and status according to the status code. The list comes from the constructor or from
 * setDataInfo, which redraws all rows.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnetia.dseelabsuperapp.R;
import com.belnetia.dseelabsuperapp.model.info.ConsumeInfo;
import com.belnetia.dseelabsuperapp.model.info.RechargeInfo;
import com.belnetia.dseelabsuperapp.utils.MoneyUtils;
import com.belnetia.dseelabsuperapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class RechargeConsumeAdapter<T> extends RecyclerView.Adapter<RechargeConsumeAdapter.ViewHolder> {

    private Context      context;
    /**
     * Elements must be RechargeInfo or ConsumeInfo; any other type fails the ConsumeInfo cast in
     * onBindViewHolder.
     */
    private List<T>  infoList;

    public RechargeConsumeAdapter(Context context, List<T> list){
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        this.infoList = list == null ? new ArrayList<>() : list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = View.inflate(context, R.layout.recharge_consume_item_view, null);
        return new ViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(@NonNull RechargeConsumeAdapter.ViewHolder holder, int position) {
        T infoItem = infoList.get(position);
        if (infoItem instanceof RechargeInfo){
            RechargeInfo info = (RechargeInfo) infoItem;
            holder.orderTv.setVisibility(View.VISIBLE);
            // The order number is shown only for recharge rows, after the short order-number
            // label.
            holder.orderTv.setText(context.getString(R.string.dl_order_number_short)+info.getOrderNo());
            // Source 1 selects the dl_alipay label, and every other value falls to dl_wechat_pay.
            String fromStr = info.getRechargeSource() == 1 ? context.getString(R.string.dl_alipay) : context.getString(R.string.dl_wechat_pay);
            holder.fromTv.setText(fromStr);
            holder.dateTv.setText(TimeUtils.timestampToString(info.getCtime()));
            // The amount is divided by 100.0 before formatting, so a stored 1234 reaches
            // MoneyUtils.getMoney as 12.34.
            holder.moneyTv.setText(MoneyUtils.getMoney(info.getRechargeAccount() / 100.0));
            // Status 3 shows the success text with the money colour. Status 2 shows the unpaid
            // text and any other value the failure text, both in gray-black. All three views are
            // recoloured on every bind, so a recycled row never keeps the previous row's colour.
            if (info.getStatus() == 3){
                holder.statusTv.setText(context.getString(R.string.dl_recharge_status_success));
                holder.moneyTv.setTextColor(context.getResources().getColor(R.color.word_money_color));
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.word_money_color));
                holder.moneyUnitTv.setTextColor(context.getResources().getColor(R.color.word_money_color));
            }else if (info.getStatus() == 2){
                holder.statusTv.setText(context.getString(R.string.dl_order_type_unpaid));
                holder.moneyTv.setTextColor(context.getResources().getColor(R.color.word_gray_black));
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.word_gray_black));
                holder.moneyUnitTv.setTextColor(context.getResources().getColor(R.color.word_gray_black));
            }else{
                holder.statusTv.setText(context.getString(R.string.dl_recharge_fail));
                holder.moneyTv.setTextColor(context.getResources().getColor(R.color.word_gray_black));
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.word_gray_black));
                holder.moneyUnitTv.setTextColor(context.getResources().getColor(R.color.word_gray_black));
            }
        }else{
            ConsumeInfo info = (ConsumeInfo) infoItem;
            // The order view is hidden for consumption rows, though it still receives the order
            // number text.
            holder.orderTv.setVisibility(View.GONE);
            holder.orderTv.setText(info.getOrderNo());
            String fromStr = context.getString(R.string.dl_purchase_type_material);
            holder.fromTv.setText(fromStr);
            // The consumption timestamp is cast to int before it is formatted.
            holder.dateTv.setText(TimeUtils.timestampToString((int) info.getCtime()));
            holder.moneyTv.setText(MoneyUtils.getMoney(info.getConsumeAccount() / 100.0));
            // Uses the same status scheme as recharges, with the paid and pay-failed texts in
            // place of success and failure.
            if (info.getStatus() == 3){
                holder.statusTv.setText(context.getString(R.string.dl_order_status_paid));
                holder.moneyTv.setTextColor(context.getResources().getColor(R.color.word_money_color));
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.word_money_color));
                holder.moneyUnitTv.setTextColor(context.getResources().getColor(R.color.word_money_color));
            }else if (info.getStatus() == 2){
                holder.statusTv.setText(context.getString(R.string.dl_order_type_unpaid));
                holder.moneyTv.setTextColor(context.getResources().getColor(R.color.word_gray_black));
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.word_gray_black));
                holder.moneyUnitTv.setTextColor(context.getResources().getColor(R.color.word_gray_black));
            }else{
                holder.statusTv.setText(context.getString(R.string.dl_order_status_pay_failed));
                holder.moneyTv.setTextColor(context.getResources().getColor(R.color.word_gray_black));
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.word_gray_black));
                holder.moneyUnitTv.setTextColor(context.getResources().getColor(R.color.word_gray_black));
            }
        }
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public void setDataInfo(List<T> list) {
        // Unlike the constructor, this keeps a null list as it is, so callers must pass a non-null
        // list for getItemCount to work.
        this.infoList = list;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView orderTv;
        public TextView fromTv;
        public TextView dateTv;
        public TextView moneyTv;
        private TextView moneyUnitTv;
        public TextView statusTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            orderTv = itemView.findViewById(R.id.orderTv);
            fromTv = itemView.findViewById(R.id.fromTv);
            dateTv = itemView.findViewById(R.id.dateTv);
            moneyTv = itemView.findViewById(R.id.moneyTv);
            moneyUnitTv = itemView.findViewById(R.id.moneyUnitTv);
            statusTv = itemView.findViewById(R.id.statusTv);
        }
    }
}
