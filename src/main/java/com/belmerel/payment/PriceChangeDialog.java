package com.belmerel.payment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belmerel.R;

/**
 * Tells the user that the cart's prices changed; its one button hands over to the activity.
 */
public class PriceChangeDialog extends DialogFragment {

    public interface DialogActionListener {
        void onclick();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.price_change_message)
                .setPositiveButton(R.string.price_change_button, (dialog, which) -> ((DialogActionListener) requireActivity()).onclick())
                .create();
    }
}
