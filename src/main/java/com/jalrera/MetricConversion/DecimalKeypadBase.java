/*
 * Shared logic for the on-screen number keypads: a subclass constructor calls init with its
 * layout, which inflates it, reads the locale's decimal separator and wires every key to onClick.
 * Digit and separator keys type into the EditText given to manageControl through an
 * InputConnection, while the prev, next and convert keys only call the KeypadCallback. init resets
 * the callback and the field to null, so setCallback and manageControl must be called after
 * construction; until then key presses have no effect.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public abstract class DecimalKeypadBase extends LinearLayout implements View.OnClickListener {

    protected KeypadCallback FCallback;
    protected EditText FEditText;
    /**
     * Non-null only between manageControl and unmanageControl; the digit, separator and delete
     * keys do nothing while it is null.
     */
    protected InputConnection FInputConnection;
    /**
     * Set by setLocale, for example '.' for Locale.US and ',' for Locale.GERMANY.
     */
    protected char FDecimalSeparator;
    /**
     * Always '-', whatever the locale.
     */
    protected char FMinusSign;
    protected TextView FButton0;
    protected TextView FButton1;
    protected TextView FButton2;
    protected TextView FButton3;
    protected TextView FButton4;
    protected TextView FButton5;
    protected TextView FButton6;
    protected TextView FButton7;
    protected TextView FButton8;
    protected TextView FButton9;
    protected TextView FButtonPoint;
    protected TextView FButtonPrev;
    protected TextView FButtonNext;
    protected TextView FButtonConvert;

    public DecimalKeypadBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void init(Context context, int layoutId) {
        LayoutInflater.from(context).inflate(layoutId, this, true);

        // Must come before the point key's label is set below, since that label reads
        // FDecimalSeparator.
        setLocale(Locale.getDefault());

        FButton1 = findViewById(R.id.button1);
        FButton2 = findViewById(R.id.button2);
        FButton3 = findViewById(R.id.button3);
        FButton4 = findViewById(R.id.button4);
        FButton5 = findViewById(R.id.button5);
        FButton6 = findViewById(R.id.button6);
        FButton7 = findViewById(R.id.button7);
        FButton8 = findViewById(R.id.button8);
        FButton9 = findViewById(R.id.button9);
        FButton0 = findViewById(R.id.button0);
        FButtonPoint = findViewById(R.id.button_point);
        FButtonPrev = findViewById(R.id.button_prev);
        FButtonNext = findViewById(R.id.button_next);
        FButtonConvert = findViewById(R.id.button_convert);

        FButtonPoint.setText(Character.toString(FDecimalSeparator));

        FButton1.setOnClickListener(this);
        FButton2.setOnClickListener(this);
        FButton3.setOnClickListener(this);
        FButton4.setOnClickListener(this);
        FButton5.setOnClickListener(this);
        FButton6.setOnClickListener(this);
        FButton7.setOnClickListener(this);
        FButton8.setOnClickListener(this);
        FButton9.setOnClickListener(this);
        FButton0.setOnClickListener(this);
        FButtonPoint.setOnClickListener(this);
        FButtonPrev.setOnClickListener(this);
        FButtonNext.setOnClickListener(this);
        FButtonConvert.setOnClickListener(this);

        FCallback = null;
        FEditText = null;
        FInputConnection = null;
    }

    /**
     * Changes what pointClick types; the point key's label is set from FDecimalSeparator only in
     * init.
     */
    public void setLocale(Locale locale) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(locale);
        DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
        FDecimalSeparator = symbols.getDecimalSeparator();
        FMinusSign = '-';
    }

    public void setCallback(KeypadCallback callback) {
        FCallback = callback;
    }

    /**
     * Dispatches on view id; ids not listed have no effect here, and subclasses handle their own
     * keys before calling this.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button1:
                digitClick("1");
                break;
            case R.id.button2:
                digitClick("2");
                break;
            case R.id.button3:
                digitClick("3");
                break;
            case R.id.button4:
                digitClick("4");
                break;
            case R.id.button5:
                digitClick("5");
                break;
            case R.id.button6:
                digitClick("6");
                break;
            case R.id.button7:
                digitClick("7");
                break;
            case R.id.button8:
                digitClick("8");
                break;
            case R.id.button9:
                digitClick("9");
                break;
            case R.id.button0:
                digitClick("0");
                break;
            case R.id.button_point:
                pointClick();
                break;
            case R.id.button_prev:
                prevClick();
                break;
            case R.id.button_next:
                nextClick();
                break;
            case R.id.button_convert:
                convertClick();
                break;
        }
    }

    /**
     * commitText with newCursorPosition 1 inserts at the cursor, replacing any selection, and
     * leaves the cursor after the new text; pressing 7 with the cursor after "12" gives "127" with
     * the cursor at the end.
     */
    private void digitClick(String digit) {
        if(FInputConnection != null) {
            FInputConnection.commitText(digit, 1);
        }
    }

    /**
     * Types the locale's separator, which is not always '.'.
     */
    private void pointClick() {
        if(FInputConnection != null) {
            FInputConnection.commitText(Character.toString(FDecimalSeparator), 1);
        }
    }

    /**
     * Navigation keys only notify FCallback and never change the field's text.
     */
    private void prevClick() {
        if(FCallback != null) FCallback.onKeypadPrev();
    }

    private void nextClick() {
        if(FCallback != null) FCallback.onKeypadNext();
    }

    private void convertClick() {
        if(FCallback != null) FCallback.onKeypadConvert();
    }

    /**
     * The EditorInfo is a fresh empty one, and a previous field's connection is simply replaced;
     * editText must not be null.
     */
    public void manageControl(EditText editText) {
        FEditText = editText;
        FInputConnection = FEditText.onCreateInputConnection(new EditorInfo());
    }

    /**
     * After this, key presses no longer reach any field, though the callbacks still fire.
     */
    public void unmanageControl() {
        FEditText = null;
        FInputConnection = null;
    }

    /**
     * A disabled key receives no clicks, so onKeypadPrev or onKeypadNext is not called.
     */
    public void setPrevEnabled(boolean enabled) { FButtonPrev.setEnabled(enabled); }

    public void setNextEnabled(boolean enabled) { FButtonNext.setEnabled(enabled); }

    /**
     * For hosts that show and hide keypads: showKeypad takes the field to attach and a keypad
     * type, and prev and next enabling is set per keypad type.
     */
    public interface KeypadManager {
        public void setKeypadCallback(KeypadCallback callback);
        public void showKeypad(EditText editText, int keypadType);
        public void hideKeypad();
        public boolean isKeypadVisible();
        public void setKeypadPrevEnabled(int keypadType, boolean enabled);
        public void setKeypadNextEnabled(int keypadType, boolean enabled);
    }

    /**
     * Receives the prev, next and convert key presses, called on the main thread from onClick.
     */
    public interface KeypadCallback {
        public void onKeypadPrev();
        public void onKeypadNext();
        public void onKeypadConvert();
    }

}
