/*
 * Shows data-usage history in a RecyclerView, with one row per entry holding a date and an amount
 * in megabytes. The context must be an Activity, because it is cast and used both for inflating
 * rows and for formatting dates. The last row hides its separator border.
 */
package com.telreza.econnect.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telreza.econnect.R;
import com.telreza.econnect.model.item.DataUsage;

import java.util.ArrayList;

public class DataUsageHistoryAdapter extends RecyclerView.Adapter<DataUsageHistoryAdapter.DataUsageHistoryHolder> {

    ArrayList<DataUsage> list;
    Activity activity;

    public DataUsageHistoryAdapter(Context context) {
        this.activity = (Activity) context;
    }

    public void setList(ArrayList<DataUsage> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be attached before setList is called.
        if (list != null) {
            return list.size();
        }

        return 0;

    }

    @Override
    public DataUsageHistoryHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new DataUsageHistoryHolder(inflater.inflate(
                R.layout.common_data_usage_history_row, parent, false));
    }

    @Override
    public void onBindViewHolder(DataUsageHistoryHolder holder, int position) {
        // The entry formats its own date using the activity as context.
        holder.date.setText(list.get(position).getUsageDate(activity));
        // The raw amount is given a unit suffix, so 120 becomes "120 MB".
        String amount = list.get(position).getAmount() + " MB";
        holder.amount.setText(amount);

        // Set in both branches because holders are recycled; only the final position hides the
        // border.
        if (this.getItemCount() - 1 == position) {
            holder.border.setVisibility(View.GONE);
        } else {
            holder.border.setVisibility(View.VISIBLE);
        }
    }

    public static class DataUsageHistoryHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView amount;
        View itemView;
        ImageView border;

        public DataUsageHistoryHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            date = itemView.findViewById(R.id.usage_date);
            amount = itemView.findViewById(R.id.usage_byte);
            border = itemView.findViewById(R.id.data_history_border);
        }
    }


}
