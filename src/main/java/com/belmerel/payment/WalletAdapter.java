/*
 * Shows each wallet's name in a RecyclerView row and reports the tapped wallet through a listener
 * that may be set after construction.
 */
package com.belmerel.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmerel.R;
import com.belmerel.models.PaymentInfoModel;
import com.razorpay.Razorpay;

import java.util.List;

/**
 * The wallets, one tappable row each; a tap hands the wallet to the listener.
 */
public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.ViewHolder> {
    private final Context context;
    private final List<PaymentInfoModel.PaymentInfo> wallets;
    private WalletClickListener walletClickListener;

    public interface WalletClickListener {
        void onClickWallet(PaymentInfoModel.PaymentInfo walletInfo);
    }

    /**
     * Keeps the list it is given, so changes to that list reach the screen only through a notify
     * call.
     */
    public WalletAdapter(Context context, List<PaymentInfoModel.PaymentInfo> wallets, Razorpay razorpay) {
        this.context = context;
        this.wallets = wallets;
    }

    /**
     * The click lambdas read this field when tapped, so rows that are already bound use a listener
     * set later.
     */
    public void setWalletClickListener(WalletClickListener walletClickListener) {
        this.walletClickListener = walletClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wallet_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The wallet is captured at bind time, so a tap reports the item bound to this row.
        PaymentInfoModel.PaymentInfo wallet = wallets.get(position);
        // The row shows getBankName, the same field PaymentInfo uses for banks.
        holder.name.setText(wallet.getBankName());
        holder.itemView.setOnClickListener(view -> {
            // A tap before any listener is set does nothing.
            if (walletClickListener != null) walletClickListener.onClickWallet(wallet);
        });
    }

    @Override
    public int getItemCount() {
        return wallets.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_wallet_name);
        }
    }
}
