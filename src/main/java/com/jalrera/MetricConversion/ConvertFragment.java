package com.jalrera.MetricConversion;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.jalrera.MetricConversion.db.DbType;

/**
 * Hosts the unit menus in the left container and the conversion UI in the right one; in portrait
 * only one container is shown at a time, in landscape both stay in the layout.
 */
public class ConvertFragment extends Fragment implements TypesFragment.OnTypeSelectedListener,
        FromUnitsFragment.OnFromUnitSelectedListener, ToUnitsFragment.OnToUnitSelectedListener,
        DecimalKeypadBase.KeypadManager {

    /**
     * Bundle keys for the state saved in onSaveInstanceState and read back in onCreateView and
     * onActivityCreated.
     */
    public static final String ARG_TYPE_NUM = "typeNum";
    public static final String ARG_FROM_UNIT_NUM = "fromUnitNum";
    public static final String ARG_TO_UNIT_NUM = "toUnitNum";
    /**
     * Read in onCreateView to decide which container to show in portrait after a restart.
     */
    public static final String ARG_RIGHT_FRAGMENT_VISIBLE = "rightFragmentVisible";

    // DataModel
    protected DataModel FDataModel = null;
    // Keypads
    public static final int DECIMAL_KEYPAD = 0;
    /**
     * Keypad type codes passed to showKeypad and the prev/next setters; any other value is ignored
     * there.
     */
    public static final int DECIMAL_KEYPAD_WITH_SIGN = 1;
    private DecimalKeypad FDecimalKeypad = null;
    private DecimalKeypadWithSign FDecimalKeypadWithSign = null;
    // Callback
    private OnCurrencySelectedListener FCurrencySelectedCallback = null;
    // Current state
    public int FTypeNum = 0;
    /**
     * Zero means "not yet selected"; navigateToConversion relies on this to decide how many menus
     * to rebuild.
     */
    public int FFromUnitNum = 0;
    public int FToUnitNum = 0;

    // Callback interface for listeners
    public interface OnCurrencySelectedListener {
        /**
         * Only the return value from onToUnitSelected is acted on; the other call sites ignore it.
         */
        public boolean onCurrencySelected();        // return true if ok to proceed
    }

    // onAttach, onDetach
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; attaching to anything else fails at once,
        // so the callback is non-null while attached.
        if (context instanceof OnCurrencySelectedListener) {
            FCurrencySelectedCallback = (OnCurrencySelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() +
                    " must implement ConvertFragment.OnCurrencySelectedListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached activity; every caller checks for null.
        FCurrencySelectedCallback = null;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onActivityCreated overwrites these from the saved bundle on a restart.
        FTypeNum = 0;
        FFromUnitNum = 0;
        FToUnitNum = 0;
    }

    // onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_convert, container, false);

        if (!getResources().getBoolean(R.bool.is_landscape)) {
            // In portrait mode only one of the two fragment containers is shown
            boolean rightFragmentVisible = false;
            // If a conversion fragment exists and the right container was visible before, keep showing it
            if (savedInstanceState != null)
                rightFragmentVisible = savedInstanceState.getBoolean(ARG_RIGHT_FRAGMENT_VISIBLE, false);
            // Shows the conversion only if the fragment survived the restart and its container was
            // visible when state was saved; otherwise the menus are shown.
            if (getChildFragmentManager().findFragmentByTag("conversion_fragment") == null || rightFragmentVisible == false) {
                // hide right fragment container
                v.findViewById(R.id.right_fragment_container).setVisibility(View.GONE);
            } else {
                // conversion was showing; hide left fragment container
                v.findViewById(R.id.left_fragment_container).setVisibility(View.GONE);
            }
        }

        // Get keypads
        FDecimalKeypad = v.findViewById(R.id.keypad);
        // Both keypads must exist in every layout variant, since the keypad methods use them
        // without null checks.
        FDecimalKeypadWithSign = v.findViewById(R.id.keypad_with_sign);

        return v;
    }

    // onActivityCreated
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get DataModel
        FDataModel = ViewModelProviders.of(this.getActivity()).get(DataModel.class);

        // Perform start up activity
        FragmentManager fm = getChildFragmentManager();

        // A null bundle means a first start; otherwise the child fragment manager has already
        // restored the menus and back stack, so adding the types fragment again would duplicate
        // it.
        if (savedInstanceState == null) {
            // Start up for real; put types fragment in left container
            FTypeNum          = 0;
            FFromUnitNum      = 0;
            FToUnitNum        = 0;
            TypesFragment tf  = new TypesFragment();
            // Not added to the back stack, so the types menu is the bottom that popping back
            // returns to.
            fm.beginTransaction().replace(R.id.left_fragment_container, tf, "types_fragment")
                    .commit();
        } else {
            // Restart after destruction of this fragment;
            //  fragments have already been set up from back stack;
            //  get state variables
            FTypeNum = savedInstanceState.getInt(ARG_TYPE_NUM);
            FFromUnitNum = savedInstanceState.getInt(ARG_FROM_UNIT_NUM);
            FToUnitNum = savedInstanceState.getInt(ARG_TO_UNIT_NUM);

            // In landscape mode, make a hidden conversion fragment (if there is one) visible again.
            if (getResources().getBoolean(R.bool.is_landscape)) {
                Fragment conversionFragment = fm.findFragmentByTag("conversion_fragment");
                // hideConversion in portrait may have hidden it with a transaction; after a switch
                // to landscape it would stay hidden while the right container is visible.
                if (conversionFragment != null && !conversionFragment.isVisible())
                    fm.beginTransaction().show(conversionFragment).commit();
            }
        }
    }

    // onSaveInstanceState
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putInt(ARG_TYPE_NUM, FTypeNum);
        outstate.putInt(ARG_FROM_UNIT_NUM, FFromUnitNum);
        outstate.putInt(ARG_TO_UNIT_NUM, FToUnitNum);
        boolean rightFragVisible = false;
        // getView is assumed non-null here; the container may be absent, in which case false is
        // stored.
        View fragContainer = getView().findViewById(R.id.right_fragment_container);
        if (fragContainer != null)
            rightFragVisible = fragContainer.getVisibility() == View.VISIBLE;
        outstate.putBoolean(ARG_RIGHT_FRAGMENT_VISIBLE, rightFragVisible);
    }

    // onTypeSelected callback
    @Override
    public void onTypeSelected(int typeNum) {
        // Called when a type is selected at the left-fragment level

        FragmentManager fm = getChildFragmentManager();
        // Committing after state is saved throws IllegalStateException, so the selection is
        // dropped.
        if (fm.isStateSaved())
            return;         // ignore the selection change while the state is saved

        // Save the selected type, then put the FromUnits fragment in the left fragment container,
        //  adding the transaction to the back stack
        FTypeNum = typeNum;
        FromUnitsFragment fuf = FromUnitsFragment.newInstance(typeNum);
        // Goes on the back stack so Back returns to the types menu.
        fm.beginTransaction().replace(R.id.left_fragment_container, fuf, "fromunits_fragment")
                .addToBackStack(null).commit();

        // Advise the activity when currency is selected
        if (FCurrencySelectedCallback != null && typeNum == DbType.TYPENUM_CURRENCY)
            FCurrencySelectedCallback.onCurrencySelected();
    }

    // onFromUnitSelected callback
    @Override
    public void onFromUnitSelected(int typeNum, int fromUnitNum) {
        // Called when a FromUnit is selected in the left fragment container

        // Hide keyboard
        MainActivity act = (MainActivity) getActivity();
        // The host is assumed to be a MainActivity; any other host throws ClassCastException.
        if (act != null)
            act.hideSoftInput();

        // Put the ToUnits fragment in the left fragment container
        FragmentManager fm = getChildFragmentManager();
        if (fm.isStateSaved())
            return;         // ignore the selection change while the state is saved

        FTypeNum     = typeNum;
        FFromUnitNum = fromUnitNum;
        ToUnitsFragment tuf = ToUnitsFragment.newInstance(typeNum, fromUnitNum);
        // Stacked above the from-units entry, so Back walks back one menu level at a time.
        fm.beginTransaction().replace(R.id.left_fragment_container, tuf, "tounits_fragment")
                .addToBackStack(null).commit();

        // Advise the activity when currency is selected
        if (FCurrencySelectedCallback != null && typeNum == DbType.TYPENUM_CURRENCY)
            FCurrencySelectedCallback.onCurrencySelected();
    }

    // onToUnitSelected callback
    @Override
    public void onToUnitSelected(int typeNum, int fromUnitNum, int toUnitNum) {
        // Called when a ToUnit is selected in the left fragment container

        // Hide the soft input (if visible)
        MainActivity act = (MainActivity) getActivity();
        if (act != null)
            act.hideSoftInput();

        FragmentManager fm = getChildFragmentManager();
        if (fm.isStateSaved())
            return;         // ignore the selection change while the state is saved

        FTypeNum     = typeNum;
        FFromUnitNum = fromUnitNum;
        FToUnitNum   = toUnitNum;

        // If the selected type is currency, advise the main activity, and if it's ok to do so, perform the conversion.
        if (typeNum == DbType.TYPENUM_CURRENCY) {
            // For currency, the conversion runs only if the activity agrees; with no callback
            // nothing is shown.
            if (FCurrencySelectedCallback != null)
                if (FCurrencySelectedCallback.onCurrencySelected())
                    showConversion(typeNum, fromUnitNum, toUnitNum);
        } else {
            // if non-currency, just do the conversion
            showConversion(typeNum, fromUnitNum, toUnitNum);
        }
    }

    // showConversion
    public void showConversion(int typeNum, int fromUnitNum, int toUnitNum) {
        FragmentManager fm = getChildFragmentManager();
        // Returns before touching the containers, so visibility and state stay consistent when the
        // request is dropped.
        if (fm.isStateSaved())
            return;         // ignore the request while the state is saved

        // If we're not in landscape mode, hide the left fragment container (which holds the unit menus).
        if (!getResources().getBoolean(R.bool.is_landscape)) {
            getView().findViewById(R.id.left_fragment_container).setVisibility(View.GONE);
        }

        // Show the right fragment container (which holds the conversion UI)
        getView().findViewById(R.id.right_fragment_container).setVisibility(View.VISIBLE);

        // Prepare the converter.
        DataController dc = FDataModel.getDataController();
        // A failed prepare unwinds to the types menu and hides the conversion, so a half-prepared
        // converter never gets a fragment.
        try {
            if (typeNum != DbType.TYPENUM_CURRENCY) {
                // Standard conversion
                StandardConverter standardConverter = FDataModel.getStandardConverter();
                standardConverter.prepare(dc, typeNum, fromUnitNum, toUnitNum);
            } else {
                // Currency conversion
                CurrencyConverter currencyConverter = FDataModel.getCurrencyConverter();
                currencyConverter.prepare(dc, fromUnitNum, toUnitNum);
            }
        } catch (Exception e) {
            // Cancel the conversion on exception
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);  // pop the from & to units menus
            hideConversion();
            return;
        }

        // Record the conversion
        FDataModel.saveConversionHistory(typeNum, fromUnitNum, toUnitNum);

        // If we already have a conversion fragment, remove it,
        //  then execute the transaction synchronously
        Fragment cf = fm.findFragmentByTag("conversion_fragment");
        // Removed and flushed synchronously so the old fragment is gone before the new one takes
        // the same tag.
        if (cf != null) {
            fm.beginTransaction().remove(cf).commit();
            fm.executePendingTransactions();
        }

        // Create a new standard or currency conversion fragment, and put it in the right fragment container
        //  with a tag; the transaction is not added to the back stack.
        ConversionBaseFragment cbf;
        if (typeNum != DbType.TYPENUM_CURRENCY)
            cbf = new StandardConversionFragment();
        else
            cbf = new CurrencyConversionFragment();
        // Kept off the back stack; Back hides it through hideConversion rather than by popping.
        fm.beginTransaction().replace(R.id.right_fragment_container, cbf, "conversion_fragment").commit();
    }

    // navigateToConversion
    public void navigateToConversion(int typeNum, int fromUnitNum, int toUnitNum) {
        // Rebuilds the unit menus for the given conversion and shows it

        // Abort if the activity isn't available or the fragment hasn't been added yet
        Activity act = getActivity();
        // Both checks guard getChildFragmentManager and getResources, which fail when the fragment
        // is not attached.
        if (act == null)
            return;
        if (!this.isAdded())
            return;

        FragmentManager fm = getChildFragmentManager();
        if (fm.isStateSaved())
            return;     // ignore the request while the state is saved

        // Save state
        FTypeNum = typeNum;
        FFromUnitNum = fromUnitNum;
        FToUnitNum = toUnitNum;

        // Pop everything on the stack
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Rebuilds the menu stack as the user would have built it: types at the bottom, then
        // from-units, then to-units if a from unit is given. For example (5, 3, 0) leaves the
        // to-units menu open with no conversion.
        if (typeNum != 0) {
            // Create the fromunits menu, and put it on the back stack.
            FromUnitsFragment fuf = FromUnitsFragment.newInstance(typeNum);
            fm.beginTransaction().replace(R.id.left_fragment_container, fuf, "fromunits_fragment")
                    .addToBackStack(null).commit();
            if (fromUnitNum != 0) {
                ToUnitsFragment tuf = ToUnitsFragment.newInstance(typeNum, fromUnitNum);
                fm.beginTransaction().replace(R.id.left_fragment_container, tuf, "tounits_fragment")
                        .addToBackStack(null).commit();
            }
        }

        // Execute pending transactions
        fm.executePendingTransactions();

        // Show the conversion if fully specified, else hide it
        if (typeNum == 0 || fromUnitNum == 0 || toUnitNum == 0)
            hideConversionIfPortrait();
        else
            showConversion(typeNum, fromUnitNum, toUnitNum);
    }

    // navigateToTypes
    public void navigateToTypes() {
        // Returns to the types menu at the bottom of the stack

        FragmentManager fm = getChildFragmentManager();
        if (fm.isStateSaved())
            return;     // ignore the request while the state is saved

        FTypeNum       = 0;
        FFromUnitNum   = 0;
        FToUnitNum     = 0;
        // Popping inclusive of the first entry leaves only the types fragment, which was never on
        // the back stack.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        hideConversionIfPortrait();
    }

    // hideConversionIfPortrait
    private void hideConversionIfPortrait() {
        // In landscape the conversion stays on screen beside the menus.
        if (!getResources().getBoolean(R.bool.is_landscape))
            hideConversion();
    }

    // hideConversion
    private boolean hideConversion() {
        // Hides the right fragment container, shows the left one, and hides the conversion fragment
        //  via transaction; returns true if the conversion fragment was visible.
        FragmentManager fm = getChildFragmentManager();
        // Landscape uses INVISIBLE, portrait uses GONE for the right fragment container
        int visibility = getResources().getBoolean(R.bool.is_landscape) ? View.INVISIBLE : View.GONE;
        // INVISIBLE keeps the right pane's space in landscape so the menus don't reflow; GONE in
        // portrait lets the menus fill the screen.
        getView().findViewById(R.id.right_fragment_container).setVisibility(visibility);
        getView().findViewById(R.id.left_fragment_container).setVisibility(View.VISIBLE);
        Fragment frag = fm.findFragmentByTag("conversion_fragment");
        // The true result tells onBackPressed the Back press was used to close the conversion.
        if (frag != null && frag.isVisible()) {
            fm.beginTransaction().hide(frag).commit();
            fm.executePendingTransactions();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Back is handled in layers: close a keypad, then close the portrait conversion, then pop a
     * menu, then leave the app.
     */
    public void onBackPressed() {

        Activity act = getActivity();

        // If a keypad is visible, hide it, and clear the current focus
        if (isKeypadVisible()) {
            hideKeypad();
            if (act != null) {
                View currentFocus = act.getCurrentFocus();
                if (currentFocus != null)
                    currentFocus.clearFocus();
            }
            // Closing the keypad uses up the whole Back press.
            return;
        }

        // In portrait mode, hide conversion window if visible
        if (!getResources().getBoolean(R.bool.is_landscape))
            if (hideConversion())
                return;

        // If there are any fragments on the back stack, pop the topmost.
        FragmentManager fm = getChildFragmentManager();
        // Uses the asynchronous pop because nothing after it depends on the new stack.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            // If we're at the bottom of the back stack, confirm leaving the app if enabled in settings
            Config cfg = Config.getInstance();
            if (cfg.getAllowConfirmLeaveBackButton()) {
                // Needs the activity's context to show the dialog; the fragment is not a Context.
                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());     // must use fragment activity!
                adb.setMessage(R.string.leave_app).setPositiveButton(R.string.ok, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity act = getActivity();
                        if (act != null)
                            act.finish();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
            } else {
                if (act != null)
                    act.finish();
            }
        }
    }

    // Keypad I/O
    @Override
    public void setKeypadCallback(DecimalKeypadBase.KeypadCallback callback) {
        // One callback serves both keypads, since only one is visible at a time.
        FDecimalKeypad.setCallback(callback);
        FDecimalKeypadWithSign.setCallback(callback);
    }

    @Override
    public boolean isKeypadVisible() {
        return (FDecimalKeypad.getVisibility() == View.VISIBLE) ||
                (FDecimalKeypadWithSign.getVisibility() == View.VISIBLE);
    }

    @Override
    public void hideKeypad() {
        if (FDecimalKeypad.getVisibility() == View.VISIBLE) {
            FDecimalKeypad.setVisibility(View.GONE);
            FDecimalKeypad.setEnabled(false);
            FDecimalKeypad.requestLayout();
        }
        // Detaches the edited control even from a keypad that is already hidden, so neither keypad
        // keeps a stale control.
        FDecimalKeypad.unmanageControl();
        if (FDecimalKeypadWithSign.getVisibility() == View.VISIBLE) {
            FDecimalKeypadWithSign.setVisibility(View.GONE);
            FDecimalKeypadWithSign.setEnabled(false);
            FDecimalKeypadWithSign.requestLayout();
        }
        FDecimalKeypadWithSign.unmanageControl();
    }

    // setKeypadPrevEnabled
    @Override
    public void setKeypadPrevEnabled(int keypadType, boolean enabled) {
        // Unknown keypad types are ignored.
        if (keypadType == DECIMAL_KEYPAD) {
            FDecimalKeypad.setPrevEnabled(enabled);
        } else if (keypadType == DECIMAL_KEYPAD_WITH_SIGN) {
            FDecimalKeypadWithSign.setPrevEnabled(enabled);
        }
    }
    // setKeypadNextEnabled
    @Override
    public void setKeypadNextEnabled(int keypadType, boolean enabled) {
        if (keypadType == DECIMAL_KEYPAD) {
            FDecimalKeypad.setNextEnabled(enabled);
        } else if (keypadType == DECIMAL_KEYPAD_WITH_SIGN) {
            FDecimalKeypadWithSign.setNextEnabled(enabled);
        }
    }

    // showKeypad
    @Override
    public void showKeypad(EditText control, int keypadType) {

        // Hide the soft input (if visible)
        MainActivity act = (MainActivity) getActivity();
        // Hides the soft keyboard first so it and a keypad never show together.
        if (act != null)
            act.hideSoftInput();

        // If another numkeypad is visible, hide it
        if (isKeypadVisible())
            hideKeypad();

        // Make keypad visible
        if (keypadType == DECIMAL_KEYPAD) {
            FDecimalKeypad.manageControl(control);
            FDecimalKeypad.setVisibility(View.VISIBLE);
            FDecimalKeypad.setEnabled(true);
            FDecimalKeypad.requestLayout();
        } else if (keypadType == DECIMAL_KEYPAD_WITH_SIGN) {
            FDecimalKeypadWithSign.manageControl(control);
            FDecimalKeypadWithSign.setVisibility(View.VISIBLE);
            FDecimalKeypadWithSign.setEnabled(true);
            FDecimalKeypadWithSign.requestLayout();
        }
    }

    // isConversionVisible
    public boolean isConversionVisible() {
        // This method determines the visibility of the conversion fragment; not the containers
        Fragment frag = getChildFragmentManager().findFragmentByTag("conversion_fragment");
        // Checks only the fragment; its container can be visible while the fragment is hidden, or
        // the other way round.
        return frag != null && frag.isVisible();
    }

}
