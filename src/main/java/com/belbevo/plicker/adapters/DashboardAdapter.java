/*
 * The dashboard tiles, each bound from a DashboardItem. Badges for circular and communication
 * tiles are read from PreferenceService on every bind, so a new stored count shows only once those
 * rows are bound again. Every row uses the one view type set through setViewType, and switching
 * between grid and list takes effect only after the rows are rebound.
 */
package com.belbevo.plicker.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevo.plicker.R;
import com.belbevo.plicker.domains.tables.DashboardItem;
import com.belbevo.plicker.fragments.DashboardFragment;
import com.belbevo.plicker.utils.PreferenceService;

import java.util.Arrays;
import java.util.List;

/**
 * The dashboard tiles, as a grid (view type 0) or a list (1). Holds the same list object it is
 * given. A tap opens the item through the fragment. The badge is the saved circular or message
 * count for those items, else the item's value; empty or "0" hides it.
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {

    /**
     * Matched by contains, which uses equals: an app ID must equal one of these strings exactly,
     * and a null ID matches neither list.
     */
    private static final List<String> CIRCULAR_IDS = Arrays.asList("circulars", "teacher_circulars", "admin_circular");
    private static final List<String> COMMUNICATION_IDS = Arrays.asList("communication", "teacher_communicate",
            "admin_communication");

    private final DashboardFragment fragment;
    /**
     * Not copied, so changes the caller makes to the list show only after it notifies the adapter.
     */
    private final List<DashboardItem> items;
    private final Context context;
    private int viewType;

    public DashboardAdapter(DashboardFragment fragment, List<DashboardItem> items, Context context) {
        this.fragment = fragment;
        this.items = items;
        this.context = context;
    }

    /** 0 grid, 1 list. */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing here.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any value other than 1, such as 0 or 2, gives the grid layout.
        int layout = viewType == 1 ? R.layout.adapter_dashboard_list_item : R.layout.adapter_dashboard_item;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DashboardItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.icon.setImageResource(R.drawable.ic_dashboard);

        String badge = getBadge(item);
        // For example, a badge of "5" is shown, while "0", "" or null hide the view; the text is
        // also cleared so a recycled row keeps no old count.
        boolean showBadge = badge != null && !badge.isEmpty() && !badge.equals("0");
        holder.badge.setText(showBadge ? badge : "");
        holder.badge.setVisibility(showBadge ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured when the row is bound, so the tap opens the app ID and name
                // that were bound to this row.
                fragment.openDashboardItem(item.getAppId(), item.getName());
            }
        });
    }

    private String getBadge(DashboardItem item) {
        if (CIRCULAR_IDS.contains(item.getAppId())) {
            return PreferenceService.getInstance().getString("BadgeCount0");
        } else if (COMMUNICATION_IDS.contains(item.getAppId())) {
            return PreferenceService.getInstance().getString("BadgeCount2");
        }
        return item.getValue();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        TextView badge;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_dashboardIcon);
            name = view.findViewById(R.id.tv_dashboardName);
            badge = view.findViewById(R.id.tv_dashboardBadge);
        }
    }
}
