/*
 * Lists UPI apps in a RecyclerView and tracks one selection as a position plus a flag that says
 * whether it is drawn. A tap updates the position and redraws the old and new rows with a private
 * payload marker. An observer registered in the constructor watches range-change notifications,
 * and one that covers the checked row without that marker hides the mark but keeps the position.
 * So getCheckedPosition can return a row that is drawn unchecked.
 */
package com.belmerel.payment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmerel.R;
import com.belmerel.models.UpiDetails;

import java.util.List;

/**
 * The UPI apps, each with its icon, its name and a selected or unselected mark. A tap checks the
 * row and tells the listener. A rebind of the checked row that the adapter did not ask for, as
 * when the screen picks another method and calls notifyItemChanged(getCheckedPosition()), draws
 * it unchecked.
 */
public class UpiAdapter extends RecyclerView.Adapter<UpiAdapter.ViewHolder> {
    /**
     * Compared by reference in the observer, so only notifications that pass this exact object as
     * payload keep the mark visible; the adapter's own notifyItemChanged calls pass it.
     */
    private static final Object SELECTION = new Object();
    private final Context context;
    private final List<UpiDetails> upiApps;
    /**
     * Position of the last checked row, or a negative value for none; it is kept when the mark is
     * hidden.
     */
    private int checked;
    /**
     * Whether the row at checked draws the selected mark; an outside change notification clears it
     * and a tap sets it again.
     */
    private boolean selectionShown;
    private UpiClickListener upiClickListener;

    public interface UpiClickListener {
        void onClickUpi(UpiDetails details);
    }

    public UpiAdapter(Context context, List<UpiDetails> upiApps, int checked) {
        this.context = context;
        this.upiApps = upiApps;
        this.checked = checked;
        this.selectionShown = checked >= 0;
        // A plain notifyItemChanged(2) arrives here with a null payload, so with checked at 2 the
        // range from 2 to 3 covers it and the mark is hidden.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                if (payload != SELECTION && UpiAdapter.this.checked >= positionStart && UpiAdapter.this.checked < positionStart + itemCount) {
                    selectionShown = false;
                }
            }
        });
    }

    public void setUpiClickListener(UpiClickListener upiClickListener) {
        this.upiClickListener = upiClickListener;
    }

    public int getCheckedPosition() {
        return checked;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.upi_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UpiDetails app = upiApps.get(position);
        // The icon is decoded from Base64 on every bind, and Base64.decode throws
        // IllegalArgumentException on malformed input.
        byte[] icon = Base64.decode(app.getIconBase64(), Base64.DEFAULT);
        holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
        holder.name.setText(app.getAppName());
        holder.mark.setImageResource(selectionShown && position == checked ? R.drawable.selected : R.drawable.unselected);
        holder.itemView.setOnClickListener(view -> {
            int previous = checked;
            // Read when the row is tapped rather than taken from the bind, so it matches the row's
            // current place in the list.
            checked = holder.getAdapterPosition();
            selectionShown = true;
            // Both redraws carry SELECTION, so the observer leaves selectionShown true; tapping
            // row 2 after row 0 redraws row 0 unselected and row 2 selected.
            if (previous >= 0) notifyItemChanged(previous, SELECTION);
            notifyItemChanged(checked, SELECTION);
            if (upiClickListener != null) upiClickListener.onClickUpi(upiApps.get(checked));
        });
    }

    @Override
    public int getItemCount() {
        return upiApps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final ImageView mark;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_upi_icon);
            name = itemView.findViewById(R.id.tv_upi_name);
            mark = itemView.findViewById(R.id.iv_upi_check);
        }
    }
}
