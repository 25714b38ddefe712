/*
 * Keypad view built from the decimal_keypad_with_sign layout that adds a sign key; it handles that
 * key itself and passes all other clicks to the base class.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class DecimalKeypadWithSign extends DecimalKeypadBase implements View.OnClickListener {

    private TextView FButtonSign;

    public DecimalKeypadWithSign(Context context) {
        this(context, null, 0);
    }

    public DecimalKeypadWithSign(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecimalKeypadWithSign(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        super.init(context, R.layout.decimal_keypad_with_sign);

        FButtonSign = findViewById(R.id.button_sign);
        FButtonSign.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_sign:
                signClick();
                break;
            default:
                super.onClick(view);
        }
    }

    /**
     * Edits the EditText's whole text directly rather than through the InputConnection, since the
     * sign sits at the start and not at the cursor. For example "12.5" becomes "-12.5" and back
     * again; empty text stays empty, so no lone minus is entered.
     */
    private void signClick() {
        if(FEditText == null) return;

        String inputString = FEditText.getText().toString();

        if(inputString.length() > 0) {
            if(inputString.charAt(0) == FMinusSign) {
                inputString = inputString.substring(1);
            } else {
                inputString = FMinusSign + inputString;
            }

            FEditText.setText(inputString);
            //Set cursor to end of inputString
            FEditText.setSelection(FEditText.getText().length());
        }
    }

}
