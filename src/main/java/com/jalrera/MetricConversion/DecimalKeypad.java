/*
 * Numeric keypad view built from the decimal_keypad layout, adding a delete key to the shared
 * digit, separator and navigation keys; clicks on delete are handled here and all others are
 * passed to the base class.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DecimalKeypad extends DecimalKeypadBase implements View.OnClickListener {

    private ImageView FButtonDelete;

    public DecimalKeypad(Context context) {
        this(context, null, 0);
    }

    public DecimalKeypad(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecimalKeypad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        super.init(context, R.layout.decimal_keypad);

        FButtonDelete = findViewById(R.id.button_delete);
        FButtonDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_delete:
                deleteClick();
                break;
            default:
                super.onClick(view);
        }
    }

    /**
     * With no selection, the one character before the cursor is removed; with a selection,
     * committing empty text replaces it, so the whole selection goes. Nothing happens when no
     * field is managed.
     */
    private void deleteClick() {
        if(FInputConnection == null) return;

        CharSequence selectedText = FInputConnection.getSelectedText(0);

        if(TextUtils.isEmpty(selectedText)) {
            FInputConnection.deleteSurroundingText(1, 0);
        }
        else {
            FInputConnection.commitText("", 1);
        }
    }

}
