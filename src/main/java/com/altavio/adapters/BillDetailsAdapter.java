/*
 * Binds BillDetailModel rows to a bill-detail item showing the description, creation date and
 * amount, with the holder cached in the row tag. The model's type decides the amount's sign and
 * text color.
 */
package com.altavio.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonAdapter;
import com.altavio.R;
import com.altavio.models.wallet.BillDetailModel;

public class BillDetailsAdapter extends CommonAdapter {
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if(view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_bill_details, parent, false);
            holder = new ViewHolder();
            holder.descriptionView = (TextView) findView(view, R.id.tv_bill_type);
            holder.timeView = (TextView) findView(view, R.id.tv_bill_time);
            holder.moneyView = (TextView) findView(view, R.id.tv_bill_money);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final BillDetailModel model = (BillDetailModel) getItem(position);
        holder.descriptionView.setText(model.description);
        holder.timeView.setText(model.createdDate);
        holder.moneyView.setText(model.money);
        // Types 0, 2 and 4 are income, everything else is spending
        switch (model.type) {
            case 0:
            case 4:
            case 2:
                // For money "12.00", type 2 shows "+12.00" and type 1 shows "-12.00". The money
                // string is inserted as it is.
                holder.moneyView.setText(String.format("+%s", model.money));
                // The color is set in both branches so a recycled row never keeps the other sign's
                // color.
                holder.moneyView.setTextColor(Color.parseColor("#329813"));
                break;
            default:
                holder.moneyView.setText(String.format("-%s", model.money));
                holder.moneyView.setTextColor(Color.parseColor("#ee8414"));
                break;
        }
        return view;
    }

    class ViewHolder {
        TextView descriptionView, timeView, moneyView;
    }
}
