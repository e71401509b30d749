/*
 * Shows SavedPaymentMethodModel titles in option_item rows, using PayLaterAdapter's ViewHolder and
 * the same checked-position scheme: the row whose position equals checked gets the selected mark,
 * and -1 marks none. It differs from PayLaterAdapter in its item type and in passing the row's
 * position to the listener along with the method.
 */
package com.belmerel.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmerel.R;
import com.belmerel.models.SavedPaymentMethodModel;
import com.razorpay.Razorpay;

import java.util.List;

/**
 * The user's saved payment methods, one row each with a mark on the checked one. While
 * selectable, a tap marks the row and tells the listener which method and row it was.
 */
public class PreferredPaymentAdapter extends RecyclerView.Adapter<PayLaterAdapter.ViewHolder> {
    private final Context context;
    private final List<SavedPaymentMethodModel> savedMethods;
    private final boolean selectable;
    /**
     * Position of the marked row. The constructor sets it, and after that only taps change it
     * while selectable.
     */
    private int checked;
    private PreferredPaymentClickListener preferredPaymentClickListener;

    public interface PreferredPaymentClickListener {
        void onClickPreferredPayment(SavedPaymentMethodModel selectedPreferredPayment, int position);
    }

    public PreferredPaymentAdapter(Context context, List<SavedPaymentMethodModel> savedMethods, Razorpay razorpay, int checked, boolean selectable) {
        this.context = context;
        this.savedMethods = savedMethods;
        this.checked = checked;
        this.selectable = selectable;
    }

    public void setPreferredPaymentClickListener(PreferredPaymentClickListener preferredPaymentClickListener) {
        this.preferredPaymentClickListener = preferredPaymentClickListener;
    }

    @NonNull
    @Override
    public PayLaterAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder class comes from PayLaterAdapter, which this adapter can reach because both
        // are in the same package.
        return new PayLaterAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PayLaterAdapter.ViewHolder holder, int position) {
        holder.name.setText(savedMethods.get(position).getTitle());
        // Each bind sets the mark again, so a recycled row drops any mark it carried before.
        holder.mark.setImageResource(position == checked ? R.drawable.selected : R.drawable.unselected);
        holder.itemView.setOnClickListener(view -> {
            if (!selectable) return;
            // Takes the current adapter position, then rebinds all rows so only the new row
            // carries the mark.
            checked = holder.getAdapterPosition();
            notifyDataSetChanged();
            // The listener gets the same index that checked now holds; a tap on the third row
            // passes position 2.
            if (preferredPaymentClickListener != null) preferredPaymentClickListener.onClickPreferredPayment(savedMethods.get(checked), checked);
        });
    }

    @Override
    public int getItemCount() {
        return savedMethods.size();
    }
}
