/*
 * Shows each fee or fine entry of a list as one row with its installment id and amount, binding a
 * recycled view holder per position. getItemCount reads the list's size on every call, so the list
 * must not be null. Entries the caller adds to or removes from its list appear once the caller
 * notifies the adapter.
 */
package com.belbevo.plicker.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbevo.plicker.R;
import com.belbevo.plicker.domains.PaymentSubData;

import java.util.List;

/**
 * The fee and fine entries that go with the checked installments: installment id and amount.
 * Holds the same list object it is given.
 */
public class PaymentFineInfoAdapter extends RecyclerView.Adapter<PaymentFineInfoAdapter.ViewHolder> {

    private final Context context;
    private final List<PaymentSubData> fines;

    public PaymentFineInfoAdapter(Context context, List<PaymentSubData> fines) {
        this.context = context;
        this.fines = fines;
    }

    @Override
    public int getItemCount() {
        return fines.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_payment_fine_info, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaymentSubData fine = fines.get(position);
        // A null field is shown as empty text rather than skipped, so a recycled holder never
        // keeps the previous row's value.
        holder.installment.setText(fine.getInstallmentId() != null ? fine.getInstallmentId() : "");
        holder.amount.setText(fine.getAmount() != null ? fine.getAmount() : "");
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView installment;
        TextView amount;

        ViewHolder(View view) {
            super(view);
            installment = view.findViewById(R.id.tv_fineInstallment);
            amount = view.findViewById(R.id.tv_fineAmount);
        }
    }
}
