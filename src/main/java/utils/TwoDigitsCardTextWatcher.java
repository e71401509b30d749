package utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.belmerel.R;

/**
 * Keeps a card's expiry as MM/YY: the slash follows the two digits of the month and goes again
 * with a backspace over it. A month outside 01-12 shows the error view and the error background
 * until the text is changed again.
 */
public class TwoDigitsCardTextWatcher implements TextWatcher {
    private final EditText editText;
    private final View errorView;
    private final Context context;
    private boolean deleting = false;
    private boolean formatting = false;

    public TwoDigitsCardTextWatcher(EditText editText, View errorView, Context context) {
        this.editText = editText;
        this.errorView = errorView;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        deleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        formatting = true;
        errorView.setVisibility(View.GONE);
        editText.setBackground(context.getResources().getDrawable(R.drawable.rounded_border_edit_text_box));
        if (!deleting && s.length() == 2 && s.toString().indexOf('/') < 0) {
            s.append('/');
        } else if (!deleting && s.length() > 2 && s.charAt(2) != '/') {
            s.insert(2, "/");
        }
        if (s.length() >= 2) {
            int month = Integer.parseInt("0" + s.toString().substring(0, 2).replaceAll("\\D", ""));
            if (month < 1 || month > 12) {
                errorView.setVisibility(View.VISIBLE);
                editText.setBackground(context.getResources().getDrawable(R.drawable.rounded_border_edit_text_box_error));
            }
        }
        formatting = false;
    }
}
