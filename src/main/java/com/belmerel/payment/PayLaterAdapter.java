/*
 * Binds a list of PaymentInfo to option_item rows, each showing a bankName and a selected or
 * unselected mark. The single int checked is the whole selection state: a row is marked when its
 * position equals checked, so -1 marks none. The ViewHolder is package-visible, and
 * PreferredPaymentAdapter reuses it.
 */
package com.belmerel.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmerel.R;
import com.belmerel.models.PaymentInfoModel;
import com.razorpay.Razorpay;

import java.util.List;

/**
 * Pay-later providers (and, on the net-banking and wallet screens, banks and wallets), one row
 * each with a mark on the checked one. While selectable, a tap marks the row and tells the
 * listener.
 */
public class PayLaterAdapter extends RecyclerView.Adapter<PayLaterAdapter.ViewHolder> {
    private final Context context;
    private final List<PaymentInfoModel.PaymentInfo> options;
    private final boolean selectable;
    /**
     * Position of the marked row. Only the constructor and a tap while selectable change it.
     */
    private int checked;
    private PayLaterClickListener payLaterClickListener;

    public interface PayLaterClickListener {
        void onClickPayLater(PaymentInfoModel.PaymentInfo option);
    }

    public PayLaterAdapter(Context context, List<PaymentInfoModel.PaymentInfo> options, Razorpay razorpay, int checked, boolean selectable) {
        this.context = context;
        this.options = options;
        this.checked = checked;
        this.selectable = selectable;
    }

    public void setPayLaterClickListener(PayLaterClickListener payLaterClickListener) {
        this.payLaterClickListener = payLaterClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(options.get(position).getBankName());
        // Each bind sets the mark again, so a recycled row does not keep the mark of the row it
        // showed before.
        holder.mark.setImageResource(position == checked ? R.drawable.selected : R.drawable.unselected);
        holder.itemView.setOnClickListener(view -> {
            // With selectable false, a tap changes nothing and the listener is not told.
            if (!selectable) return;
            // Reads the position at tap time rather than the position captured at bind, because
            // the bound one can be out of date after the list changes.
            checked = holder.getAdapterPosition();
            // Rebinds every row, so the old mark clears and the new one shows.
            notifyDataSetChanged();
            // The listener is optional. Without one, a tap only moves the mark.
            if (payLaterClickListener != null) payLaterClickListener.onClickPayLater(options.get(checked));
        });
    }

    @Override
    public int getItemCount() {
        // One row per option in the list given to the constructor.
        return options.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView mark;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_option_name);
            mark = itemView.findViewById(R.id.iv_option_check);
        }
    }
}
