/*
 * Lists fee installments with a check box each and reports every user change of a box to the
 * context. Each bind first sets the box from the installment's isSelected flag with the listener
 * removed, and then attaches a new listener. The adapter never writes isSelected back itself, so
 * after scrolling a row shows whatever that flag holds. The context must implement
 * Listeners.ItemClickListener, otherwise the cast fails on the first change.
 */
package com.belbevo.plicker.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belbevo.plicker.R;
import com.belbevo.plicker.domains.InstallmentData;
import com.belbevo.plicker.utils.Listeners;

import java.util.List;

/**
 * Fee installments with a check box each. The context must be a Listeners.ItemClickListener: a
 * check change calls its onItemChecked / onItemUnchecked(Integer position, InstallmentData).
 */
public class PaymentFeeInstallmentsAdapter extends RecyclerView.Adapter<PaymentFeeInstallmentsAdapter.ViewHolder> {

    private final Context context;
    private final List<InstallmentData> installments;

    public PaymentFeeInstallmentsAdapter(Context context, List<InstallmentData> installments) {
        this.context = context;
        this.installments = installments;
    }

    @Override
    public int getItemCount() {
        // The list must not be null; unlike the dashboard adapter, there is no null check here.
        return installments.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_payment_fee_installment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        InstallmentData installment = installments.get(position);
        holder.name.setText(installment.getName());
        // A null date or amount shows as empty text, so a recycled row keeps no old value.
        holder.date.setText(installment.getInstallmentDate() != null ? installment.getInstallmentDate() : "");
        holder.amount.setText(installment.getPaidAmount() != null ? installment.getPaidAmount() : "");

        // The listener is removed while the recycled box is set, so only user changes report.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(installment.isSelected());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read at the moment of the change, not captured at bind, so it
                // stays right after rows move; NO_POSITION, for a row being removed or laid out,
                // reports nothing.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The cast happens on each change, so a context that is not a listener throws only
                // when a box is first toggled.
                Listeners.ItemClickListener listener = (Listeners.ItemClickListener) context;
                if (isChecked) {
                    // The position is boxed and sent with the installment at that position, for
                    // example 2 and the third installment.
                    listener.onItemChecked(Integer.valueOf(pos), installments.get(pos));
                } else {
                    listener.onItemUnchecked(Integer.valueOf(pos), installments.get(pos));
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView name;
        TextView date;
        TextView amount;

        ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cb_installment);
            name = view.findViewById(R.id.tv_installmentName);
            date = view.findViewById(R.id.tv_installmentDate);
            amount = view.findViewById(R.id.tv_installmentAmount);
        }
    }
}
