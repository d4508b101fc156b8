/*
 * Lists plans in a RecyclerView, each row showing a plan name and a button with the formatted
 * price. The price buttons share one click listener and carry their position as a tag, so the
 * listener can find the chosen plan in the list. The context passed in is cast to Activity, so it
 * must be one. The last row hides its separator border.
 */
package com.telreza.econnect.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telreza.econnect.R;
import com.telreza.econnect.model.item.AvailablePlan;

import java.util.ArrayList;

public class AvailablePlanAdapter extends RecyclerView.Adapter<AvailablePlanAdapter.AvailablePlanHolder> {

    ArrayList<AvailablePlan> list;
    Activity activity;
    View.OnClickListener clickEvent;

    public AvailablePlanAdapter(Context context, View.OnClickListener clickEvent) {
        this.activity = (Activity) context;
        this.clickEvent = clickEvent;
    }

    /**
     * Only stores the reference; counts and binds read this list directly.
     */
    public void setList(ArrayList<AvailablePlan> list) {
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
    public AvailablePlanHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new AvailablePlanHolder(inflater.inflate(
                R.layout.common_available_plan_row, parent, false));
    }

    @Override
    public void onBindViewHolder(AvailablePlanHolder holder, int position) {
        holder.plan_name.setText(list.get(position).getName());
        holder.price.setText(list.get(position).getFormatPrice());
        // The shared listener reads this tag to find the plan that was tapped.
        holder.price.setTag(position);
        holder.price.setOnClickListener(clickEvent);

        // Holders are recycled, so visibility is set in both branches; with four plans, only
        // position 3 hides its border.
        if (this.getItemCount() - 1 == position) {
            holder.border.setVisibility(View.GONE);
        }else{
            holder.border.setVisibility(View.VISIBLE);
        }


    }

    public static class AvailablePlanHolder extends RecyclerView.ViewHolder {

        TextView plan_name;
        Button price;
        View itemView;
        ImageView border;

        public AvailablePlanHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            plan_name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            border = itemView.findViewById(R.id.plan_border);
        }
    }


}
