/*
 * Lists SIMs in a RecyclerView, with rows showing MSISDN, serial, plan name and service start
 * date. A check icon is tinted green for the SIM whose MSISDN matches the logged-in user, and gray
 * otherwise. Taps and long presses go to MyRecyclerListener with the row's position. Each row also
 * has a toolbar menu whose login and remove actions call back into the BaseSimListActivity. The
 * position is stored as the row view's tag, so the menu handler, which is built once per holder,
 * always reads the row it is currently bound to.
 */
package com.telreza.econnect.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telreza.econnect.R;
import com.telreza.econnect.model.LoginUser;
import com.telreza.econnect.model.helper.MyFormat;
import com.telreza.econnect.model.item.SIMListItem;
import com.telreza.econnect.view.adapter.helper.MyRecyclerListener;
import com.telreza.econnect.view.common.BaseSimListActivity;

import java.util.ArrayList;

public class SIMListAdapter extends RecyclerView.Adapter<SIMListAdapter.SIMListHolder> {

    ArrayList<SIMListItem> list;
    BaseSimListActivity activity;
    MyRecyclerListener mListener;

    public SIMListAdapter(Context context, MyRecyclerListener listener) {
        // The context is cast, so this adapter only works inside a BaseSimListActivity.
        this.activity = (BaseSimListActivity) context;
        this.mListener = listener;
    }

    public void setList(ArrayList<SIMListItem> list) {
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
    public SIMListHolder onCreateViewHolder(ViewGroup parent,
                                            int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new SIMListHolder(inflater.inflate(
                R.layout.common_sim_list_row, parent, false), activity);
    }

    @Override
    public void onBindViewHolder(SIMListHolder holder, final int position) {
        holder.msisdn.setText(list.get(position).getMSISDN());
        holder.serial.setText(list.get(position).getSerial());
        holder.plan_name.setText(list.get(position).getPlanName());

        String usageStartDate = String.format(activity.getString(R.string.formatUsageStartDate), list.get(position).getFormatServiceStartDate(activity));
        holder.start_date.setText(usageStartDate);

        // The logged-in user is read anew on each bind, so a login change shows up on the next
        // rebind.
        LoginUser currentUser = new LoginUser(activity);
        String current_msisdn = currentUser.getMSISDN();
        // A null MSISDN means no user is matched, so every icon is gray.
        if (current_msisdn != null && current_msisdn.equals(list.get(position).getMSISDN())) {
            holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.ic_check_green));
        } else {
            holder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.border_gray_light));
        }


        // The listeners are replaced on each bind so that they capture this row's current
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onRecyclerClicked(v, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onRecyclerLongPressed(v, position);
                // Returning true consumes the long press, so no regular click follows it.
                return true;
            }
        });

        // The toolbar menu listener in the holder reads this tag to learn the row's position.
        holder.itemView.setTag(position);

    }

    private String formatDate(String d) {
        // "-" means no date and is returned unchanged.
        if (d.equals("-")) {
            return d;
        }

        String[] array = d.split("/");

        // The three slash-separated parts are passed in reverse order, so "a/b/c" gives c, b, a; a
        // string with fewer than three parts would throw ArrayIndexOutOfBoundsException.
        String engStartDate = MyFormat.formatDate(activity.getString(R.string.dateFormat), array[2], array[1], array[0]);

        return engStartDate;
    }

    public static class SIMListHolder extends RecyclerView.ViewHolder {

        TextView msisdn;
        TextView serial;
        TextView plan_name;
        TextView start_date;
        Toolbar toolbar;
        View itemView;

        ImageView icon;
        BaseSimListActivity activity;

        public SIMListHolder(View itemView, BaseSimListActivity activity) {
            super(itemView);
            this.itemView = itemView;
            msisdn = itemView.findViewById(R.id.msisdn);
            serial = itemView.findViewById(R.id.serial);
            plan_name = itemView.findViewById(R.id.plan_name);
            start_date = itemView.findViewById(R.id.service_start_date);
            icon = itemView.findViewById(R.id.checked);
            toolbar = itemView.findViewById(R.id.toolbar);

            this.activity = activity;

            // The menu is inflated once, when the holder is created, rather than on every bind.
            toolbar.inflateMenu(R.menu.context_menu_sim_list);

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // This reads the tag set in onBindViewHolder; the cast unboxes the stored
                    // Integer.
                    final int position = (int) itemView.getTag();

                    switch (menuItem.getItemId()) {
                        case R.id.action_login:
                            activity.login(position);
                            return true;
                        case R.id.action_remove:
                            activity.showRemoveSIMDialog(position);
                            return true;
                        default:
                            // Returning false leaves unknown menu items for other handlers.
                            return false;
                    }
                }
            });
        }


    }


}
