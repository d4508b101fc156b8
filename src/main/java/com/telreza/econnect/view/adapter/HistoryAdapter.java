/*
 * Shows plan history rows in a RecyclerView, each with a localized status label, a plan name and a
 * start date. Status names map to string resources, and the label turns green for plans in use and
 * muted otherwise. A start date of "-" marks a pending plan, which shows a gray description at 14
 * sp instead of a dated line at 12 sp. The context must be an Activity, and the last row hides its
 * border.
 */
package com.telreza.econnect.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telreza.econnect.R;
import com.telreza.econnect.model.item.History;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {

    ArrayList<History> list;
    Activity activity;

    public HistoryAdapter(Context context) {
        this.activity = (Activity) context;
    }

    public void setList(ArrayList<History> list) {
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
    public HistoryHolder onCreateViewHolder(ViewGroup parent,
                                            int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new HistoryHolder(inflater.inflate(
                R.layout.common_history_row, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {

        // A status name outside these three cases leaves whatever label the recycled holder showed
        // before.
        switch (list.get(position).getStatusName()) {
            case History.IN_USAGE_STATUS:
                holder.status.setText(activity.getText(R.string.statusInUsage));
                break;
            case History.USED_UP_STATUS:
                holder.status.setText(activity.getText(R.string.statusUsedUp));
                break;
            case History.PENDING_STATUS:
                holder.status.setText(activity.getText(R.string.statusPending));
                break;
        }

        // The colour is set in both branches so a recycled holder never keeps the previous row's
        // colour.
        if (list.get(position).isInUsage()) {
            paint(holder.status, R.color.ecj_green);
        } else {
            paint(holder.status, R.color.text_muted);
        }


        holder.plan_name.setText(list.get(position).getPlanName());

        // "-" is the start date of a plan that has not started, so it is treated as pending.
        if (!list.get(position).getStartDate().equals("-")) {
            // The start date is placed into the localized format string.
            String usageStartDate = String.format(activity.getString(R.string.formatUsageStartDate), list.get(position).getStartDate());

            // Back to the row's own 12 sp, since the holder may have shown a pending plan.
            holder.start_date.setTextSize(12);
            holder.start_date.setText(usageStartDate);
        } else {
            String pendingDescription = activity.getString(R.string.pendingPlanDescription);

            holder.start_date.setTextColor(activity.getResources().getColor(R.color.text_gray));
            holder.start_date.setTextSize(14);
            holder.start_date.setText(pendingDescription);
        }

        // Only the final position hides the border; others restore it, because holders are reused.
        if (this.getItemCount() - 1 == position) {
            holder.border.setVisibility(View.GONE);
        } else {
            holder.border.setVisibility(View.VISIBLE);
        }
    }

    private void paint(TextView v, int color_id) {
        // ContextCompat resolves the colour resource through the activity's context.
        v.setTextColor(ContextCompat.getColor(activity, color_id));
    }


    public static class HistoryHolder extends RecyclerView.ViewHolder {

        TextView status;
        TextView plan_name;
        TextView start_date;
        View itemView;
        ImageView border;

        public HistoryHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            status = itemView.findViewById(R.id.status);
            plan_name = itemView.findViewById(R.id.plan_name);
            start_date = itemView.findViewById(R.id.usage_start_date);
            border = itemView.findViewById(R.id.history_border);
        }
    }


}
