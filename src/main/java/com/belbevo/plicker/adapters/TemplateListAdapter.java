/*
 * Lists fee templates as radio buttons of which at most one is checked, tracked by
 * selectedPosition rather than by the buttons themselves. A tap on the row or on its button
 * records the new position, rebinds every row and then passes the position and its template to the
 * listener. A null template list counts as empty.
 */
package com.belbevo.plicker.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.belbevo.plicker.R;
import com.belbevo.plicker.domains.TemplateFeeModel;
import com.belbevo.plicker.utils.Listeners;

import java.util.List;

/**
 * Fee templates as a single-choice list: a tap selects the row and calls
 * listener.onItemChecked(Integer position, TemplateFeeData).
 */
public class TemplateListAdapter extends RecyclerView.Adapter<TemplateListAdapter.ViewHolder> {

    private final Context context;
    private final List<TemplateFeeModel.TemplateFeeData> templates;
    private final Listeners.ItemClickListener listener;
    /**
     * NO_POSITION until the first tap, so no row starts checked; it is kept as a plain position,
     * so it points at whatever template sits there if the list changes.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public TemplateListAdapter(Context context, List<TemplateFeeModel.TemplateFeeData> templates,
                               Listeners.ItemClickListener listener) {
        this.context = context;
        this.templates = templates;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_template_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.radioButton.setText(templates.get(position).getName());
        // Set on every bind because holders are reused: a recycled button would otherwise keep the
        // checked state of the row it showed before.
        holder.radioButton.setChecked(position == selectedPosition);
        View.OnClickListener select = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at tap time instead of the bound one, which may be
                // stale; NO_POSITION means the row is being removed or laid out, and the tap is
                // then ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedPosition = pos;
                // Rebinds all rows so the previously checked button unchecks.
                notifyDataSetChanged();
                listener.onItemChecked(Integer.valueOf(pos), templates.get(pos));
            }
        };
        // The button and the whole row share one handler, so tapping either selects the row the
        // same way.
        holder.radioButton.setOnClickListener(select);
        holder.itemView.setOnClickListener(select);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        RadioButton radioButton;

        ViewHolder(View view) {
            super(view);
            radioButton = view.findViewById(R.id.rb_template);
        }
    }
}
