/*
 * Runs a unit conversion with up to three numeric input fields, driving a converter shared through
 * the activity's view model and showing its question, answer, exponent form, formula and working.
 * Input comes from a decimal keypad owned by the parent fragment, which calls back here for
 * previous, next and convert; each field checks every edit by trying to parse the text it would
 * produce. startConversion rebuilds the controls and converts after the view is restored, and
 * userConversion converts again when the keypad's convert key is pressed. The format and accuracy
 * spinners regenerate the answer from the last conversion without converting again. The unit
 * selection and whether the three optional panels are open are kept in the saved state bundle.
 */
package com.jalrera.MetricConversion;

import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.jalrera.MetricConversion.db.DbType;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click, focus, keypad and input-filter handler at once, so each of the three argument
 * fields and every button report back to this one object.
 */
public class StandardConversionFragment extends ConversionBaseFragment implements View.OnClickListener, View.OnFocusChangeListener, DecimalKeypadBase.KeypadCallback, android.text.InputFilter {

    /**
     * Bundle keys recording whether the formula, working and exponent panels were visible;
     * onSaveInstanceState writes them and onCreateView reads them back.
     */
    public static final String ARG_FORMULA_VISIBLE = "formula_visible";
    public static final String ARG_WORKING_VISIBLE = "working_visible";
    public static final String ARG_EXPONENTIAL_VISIBLE = "exponential_visible";

    // UI stuff
    private EditText FArg1Edit = null;
    private EditText FArg2Edit = null;
    private EditText FArg3Edit = null;
    private ImageView FDivider = null;
    private Spinner FFormatSpinner = null;
    private Spinner FAccuracySpinner = null;

    /**
     * Each optional panel has a toggle button, a spacer that is shown while the panel is hidden,
     * and the panel itself; the button's activated state mirrors the panel's visibility.
     */
    private Button FShowFormulaButton = null;
    private LinearLayout FShowFormulaSpacer = null;
    private HorizontalScrollView FFormulaLayout = null;

    private Button FShowWorkingButton = null;
    private LinearLayout FShowWorkingSpacer = null;
    private HorizontalScrollView FWorkingLayout = null;

    private Button FShowExponentialButton = null;
    private LinearLayout FShowExponentialSpacer = null;
    private LinearLayout FExponentialLayout = null;
    private TextView FExponentialTextView = null;

    /**
     * Taken from the activity's DataModel in onActivityCreated and null before that, so any method
     * that reads it has to run after that callback.
     */
    private StandardConverter FConverter = null;

    /**
     * Current answer format code; the format spinner position is count - (format + 2), so with 4
     * entries format 1 sits at position 1 and format -1 at the last position 3.
     */
    private int FAnswerFormat = StandardConverter.ANSWER_FORMAT_DECIMAL;
    /**
     * Significant figures for the answer, formula and working, also used directly as the accuracy
     * spinner position: position 0 is the prompt item and positions 1 to 8 mean 1 to 8 figures.
     * onActivityCreated replaces this default with the saved setting.
     */
    private int FNumSigFigures = 8;
    /**
     * How many argument fields initArgs left visible, 0 to 3; the keypad's Next key never moves
     * past the last of them.
     */
    private int FNumVisibleArgs = 0;

    /**
     * Set just before a spinner's listener is attached so the next onItemSelected, such as the one
     * raised for the initial selection, is skipped instead of being taken as a user choice.
     */
    private boolean FIgnoreFormatSpinnerEvent = false;
    private boolean FIgnoreAccuracySpinnerEvent = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_standard_conversion, container, false);

        // Runs before the base-class button fields below are given this fragment as their click
        // listener.
        this.createBaseView(view);

        FArg1Edit = view.findViewById(R.id.arg1);
        FArg2Edit = view.findViewById(R.id.arg2);
        FArg3Edit = view.findViewById(R.id.arg3);

        // All three fields get the same setup: selectable text, this fragment as focus and click
        // listener, and this fragment as their only input filter, so every edit passes through
        // filter().
        FArg1Edit.setRawInputType(532480);
        FArg1Edit.setTextIsSelectable(true);
        FArg1Edit.setOnFocusChangeListener(this);
        FArg1Edit.setOnClickListener(this);
        FArg1Edit.setFilters(new InputFilter[] { this });

        FArg2Edit.setRawInputType(532480);
        FArg2Edit.setTextIsSelectable(true);
        FArg2Edit.setOnFocusChangeListener(this);
        FArg2Edit.setOnClickListener(this);
        FArg2Edit.setFilters(new InputFilter[] { this });

        FArg3Edit.setRawInputType(532480);
        FArg3Edit.setTextIsSelectable(true);
        FArg3Edit.setOnFocusChangeListener(this);
        FArg3Edit.setOnClickListener(this);
        FArg3Edit.setFilters(new InputFilter[] { this });

        // On API 21 and later, focusing a field no longer opens the system keyboard, leaving the
        // parent's keypad as the only input; older versions skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            FArg1Edit.setShowSoftInputOnFocus(false);
            FArg2Edit.setShowSoftInputOnFocus(false);
            FArg3Edit.setShowSoftInputOnFocus(false);
        }

        FDivider = view.findViewById(R.id.divider);

        FRateAppNowButton.setOnClickListener(this);
        FRateAppLaterButton.setOnClickListener(this);
        FRateAppNeverButton.setOnClickListener(this);

        FAddFavoritesButton.setOnClickListener(this);

        FSwapUnitsButton.setOnClickListener(this);
        FSwapUnitsButton2.setOnClickListener(this);

        FFormatSpinner = view.findViewById(R.id.format_spinner);
        FAccuracySpinner = view.findViewById(R.id.accuracy_spinner);

        FShowFormulaButton = view.findViewById(R.id.show_formula_button);
        FShowFormulaButton.setOnClickListener(this);
        FShowFormulaSpacer = view.findViewById(R.id.show_formula_spacer);
        FFormulaLayout = view.findViewById(R.id.formula_layout);

        FShowWorkingButton = view.findViewById(R.id.show_working_button);
        FShowWorkingButton.setOnClickListener(this);
        FShowWorkingSpacer = view.findViewById(R.id.show_working_spacer);
        FWorkingLayout = view.findViewById(R.id.working_layout);

        FShowExponentialButton = view.findViewById(R.id.show_exponential_button);
        FShowExponentialButton.setOnClickListener(this);
        FShowExponentialSpacer = view.findViewById(R.id.show_exponential_spacer);
        FExponentialLayout = view.findViewById(R.id.exponential_layout);
        FExponentialTextView = view.findViewById(R.id.exponential_text);

        // Only panel visibility is restored here; the unit selection is restored in
        // onActivityCreated, and initButtons then aligns the toggle buttons with the panels.
        if (savedInstanceState != null) {
            FFormulaLayout.setVisibility(savedInstanceState.getBoolean(ARG_FORMULA_VISIBLE) ? LinearLayout.VISIBLE : LinearLayout.GONE);
            FWorkingLayout.setVisibility(savedInstanceState.getBoolean(ARG_WORKING_VISIBLE) ? LinearLayout.VISIBLE : LinearLayout.GONE);
            FExponentialLayout.setVisibility(savedInstanceState.getBoolean(ARG_EXPONENTIAL_VISIBLE) ? LinearLayout.VISIBLE : LinearLayout.GONE);
        }

        initButtons();

        // Registers as the parent's keypad callback for as long as this view exists; onDestroyView
        // clears it again so the parent stops calling into a view that is gone.
        ConvertFragment convertFragment = (ConvertFragment)getParentFragment();
        if (convertFragment != null)
            convertFragment.setKeypadCallback(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ConvertFragment convertFragment = (ConvertFragment)getParentFragment();
        if (convertFragment != null)
            convertFragment.setKeypadCallback(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The model is scoped to the activity, so the converter and its prepared state outlive
        // this fragment; it is prepared again only if it is unprepared or its type or units differ
        // from the saved ones.
        FDataModel = ViewModelProviders.of(getActivity()).get(DataModel.class);
        FConverter = FDataModel.getStandardConverter();

        if (savedInstanceState != null)
        {
            // Keys written by onSaveInstanceState.
            int typeNum = savedInstanceState.getInt("typeNum");
            int fromUnitNum = savedInstanceState.getInt("fromUnitNum");
            int toUnitNum = savedInstanceState.getInt("toUnitNum");

            DataController dataController = FDataModel.getDataController();

            if ((!FConverter.FPrepared) || (FConverter.FTypeNum != typeNum) || (FConverter.FFromUnitNum != fromUnitNum) || (FConverter.FToUnitNum != toUnitNum))
            {
                // Any exception from prepare is ignored and setup carries on.
                try
                {
                    FConverter.prepare(dataController, typeNum, fromUnitNum, toUnitNum);
                }
                catch (Exception e) { }
            }
        }

        // Only changes to the args area's top or bottom trigger a resize, which passes the new
        // width in pixels; a change in width alone does not.
        getView().findViewById(R.id.args_view).addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                if ((top != oldTop) || (bottom != oldBottom))
                    resizeUI(right - left);
            }
        });

        // The accuracy saved by the accuracy spinner's listener overrides the default of 8.
        FNumSigFigures = Config.getInstance().getAccuracy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        // Runs after the saved view state, including panel visibility, is back, so the buttons
        // match the panels; the full conversion then fills every output view.
        initButtons();
        startConversion();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The unit numbers let onActivityCreated check whether the shared converter still holds
        // this conversion; the fragment's own keys are written before super is called.
        outState.putInt("typeNum", FConverter.FTypeNum);
        outState.putInt("fromUnitNum", FConverter.FFromUnitNum);
        outState.putInt("toUnitNum", FConverter.FToUnitNum);
        outState.putBoolean(ARG_FORMULA_VISIBLE, FFormulaLayout.getVisibility() == LinearLayout.VISIBLE);
        outState.putBoolean(ARG_WORKING_VISIBLE, FWorkingLayout.getVisibility() == LinearLayout.VISIBLE);
        outState.putBoolean(ARG_EXPONENTIAL_VISIBLE, FExponentialLayout.getVisibility() == LinearLayout.VISIBLE);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // Gaining focus shows the keypad and moves the cursor to the end of the text; losing focus
        // asks the parent to hide the keypad.
        if (hasFocus)
        {
            if (view instanceof EditText)
            {
                EditText edit = (EditText) view;
                selectEditText(edit);
                edit.setSelection(edit.getText().length());
            }
        } else
        {
            ConvertFragment convertFragment = (ConvertFragment)getParentFragment();
            if (convertFragment != null)
                convertFragment.hideKeypad();
        }
    }

    private void resizeUI(int width)
    {
        loadAdvert(width);
    }

    private void localizeUI()
    {
        setAnswerFormats();
        setAccuracies();
        setFromToText(FConverter.FFromName, FConverter.FToName);
        setSwapUnitsText(FConverter.FFromName, FConverter.FToName);
    }

    private void initButtons()
    {
        FShowFormulaButton.setActivated(FFormulaLayout.getVisibility() == LinearLayout.VISIBLE);
        FShowWorkingButton.setActivated(FWorkingLayout.getVisibility() == LinearLayout.VISIBLE);
        FShowExponentialButton.setActivated(FExponentialLayout.getVisibility() == LinearLayout.VISIBLE);
    }

    private void initArgs()
    {
        // With no prepared conversion all fields are hidden and the method returns before
        // configureNavButtons, so the keypad's navigation state is left unchanged.
        if (!FConverter.FPrepared)
        {
            FArg1Edit.setVisibility(View.GONE);
            FArg2Edit.setVisibility(View.GONE);
            FArg3Edit.setVisibility(View.GONE);
            FNumVisibleArgs = 0;
            return;
        }

        FArg1Edit.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) FArg1Edit.getLayoutParams();

        // Single unit: one field with weight 8. Unit plus sub-unit: two fields at 4 and 4. Unit
        // plus fraction: 4, 1.75 and 1.75, with the divider shown between numerator and
        // denominator. Hints come from FFromAbbvs, with "1" and "2" for the fraction parts.
        switch (FConverter.FArgsType)
        {
            case ArgsType_Unit:
                FArg2Edit.setVisibility(View.GONE);
                FArg3Edit.setVisibility(View.GONE);
                FDivider.setVisibility(View.GONE);
                FArg1Edit.setHint(FConverter.FFromAbbvs[0]);
                layoutParams.weight = 8;
                FArg1Edit.setLayoutParams(layoutParams);
                FNumVisibleArgs = 1;
                break;

            case ArgsType_UnitOptionalSubUnit:
                FArg2Edit.setVisibility(View.VISIBLE);
                FArg3Edit.setVisibility(View.GONE);
                FDivider.setVisibility(View.GONE);
                FArg1Edit.setHint(FConverter.FFromAbbvs[0]);
                FArg2Edit.setHint(FConverter.FFromAbbvs[1]);
                layoutParams.weight = 4;
                FArg1Edit.setLayoutParams(layoutParams);
                layoutParams = (LinearLayout.LayoutParams) FArg2Edit.getLayoutParams();
                layoutParams.weight = 4;
                FArg2Edit.setLayoutParams(layoutParams);
                FNumVisibleArgs = 2;
                break;

            case ArgsType_UnitOptionalFraction:
                FArg2Edit.setVisibility(View.VISIBLE);
                FArg3Edit.setVisibility(View.VISIBLE);
                FDivider.setVisibility(View.VISIBLE);
                FArg1Edit.setHint(FConverter.FFromAbbvs[0]);
                FArg2Edit.setHint("1");
                FArg3Edit.setHint("2");
                layoutParams.weight = 4;
                FArg1Edit.setLayoutParams(layoutParams);
                layoutParams = (LinearLayout.LayoutParams) FArg2Edit.getLayoutParams();
                layoutParams.weight = 1.75f;
                FArg2Edit.setLayoutParams(layoutParams);
                layoutParams = (LinearLayout.LayoutParams) FArg3Edit.getLayoutParams();
                layoutParams.weight = 1.75f;
                FArg3Edit.setLayoutParams(layoutParams);
                FNumVisibleArgs = 3;
                break;
        }

        // Runs after FNumVisibleArgs is updated, because the Next key's state depends on it.
        configureNavButtons();
    }

    public void startConversion()
    {
        // The starting format is fractions when the target sub-unit is a fraction, format 1 when
        // the target has factors, and decimal otherwise. doConversion must run before the text and
        // spinners are set, because a capped answer can switch the format to decimal.
        if (FConverter.FToSubUnitIsFraction)
            FAnswerFormat = StandardConverter.ANSWER_FORMAT_FRACTION;
        else if (FConverter.FNumToFactors > 0)
            FAnswerFormat = 1;
        else
            FAnswerFormat = StandardConverter.ANSWER_FORMAT_DECIMAL;

        setUpGuiForConversion();
        doConversion();
        setQuestionAndAnswerText();
        selectFormatAndAccuracy();
        refreshFormula();
        refreshWorking();
    }

    /**
     * Rebuilds labels, argument fields and both spinner lists for the current conversion, and
     * shows the rate-app and add-favorites prompts when the base class finds them needed.
     */
    public void setUpGuiForConversion()
    {
        localizeUI();
        initArgs();
        setAnswerFormats();
        setAccuracies();
        showRateAppIfNeeded();
        showAddFavoritesIfNeeded(FConverter);
    }

    public void selectFormatAndAccuracy()
    {
        // Inverse of the spinner listener's mapping, format = count - position - 2; the accuracy
        // spinner is disabled in fraction format.
        FFormatSpinner.setSelection(FFormatSpinner.getCount() - (FAnswerFormat + 2));
        FAccuracySpinner.setEnabled(FAnswerFormat != StandardConverter.ANSWER_FORMAT_FRACTION);
        FAccuracySpinner.setSelection(FNumSigFigures);
    }

    /**
     * Unlike startConversion it keeps the controls, spinner lists and formula as they are, and
     * only converts again and refreshes the outputs that depend on the typed values.
     */
    public void userConversion()
    {
        doConversion();
        setQuestionAndAnswerText();
        selectFormatAndAccuracy();
        refreshWorking();
    }

    public void doConversion()
    {
        // All three values are always passed; for hidden fields they are whatever text those
        // fields hold, normally empty.
        String[] args = {"", "", ""};
        boolean argsEmpty;

        args[0] = FArg1Edit.getText().toString();
        args[1] = FArg2Edit.getText().toString();
        args[2] = FArg3Edit.getText().toString();

        // An empty main field still converts a default value so a sample answer is shown: "1" for
        // most types, but "0" for temperature. If a sub-unit or fraction part was typed, the main
        // value becomes "0" so only that part counts.
        if (args[0].equals(""))
        {
            argsEmpty = true;
            String unitStr;

            if (FConverter.FTypeNum == DbType.TYPENUM_TEMPERATURE)
                unitStr = "0";
            else
                unitStr = "1";

            switch (FConverter.FArgsType)
            {
                case ArgsType_Unit:
                    args[0] = unitStr;
                    break;

                case ArgsType_UnitOptionalSubUnit:
                    if (args[1].equals(""))
                        args[0] = unitStr;
                    else
                        args[0] = "0";
                    break;

                case ArgsType_UnitOptionalFraction:
                    if (args[1].equals("") && args[2].equals(""))
                        args[0] = unitStr;
                    else
                        args[0] = "0";
                    break;
            }
        }
        else
            argsEmpty = false;

        FQuestion = ConverterBase.INVALID_TEXT;
        FAnswer = ConverterBase.INVALID_TEXT;

        FConverter.convert(args[0], args[1], args[2]);

        FQuestion = FConverter.getQuestion(ConverterBase.QA_DELIM);

        // getAnswer reports through answerCapped whether it capped the answer. If the user typed a
        // value and a non-decimal answer was capped, the answer is built again in decimal and the
        // format stays decimal for the spinner; the default sample values never cause this switch.
        BooleanWrapper answerCapped = new BooleanWrapper();
        answerCapped.n = false;
        FAnswer = FConverter.getAnswer(FAnswerFormat, answerCapped, FNumSigFigures, ConverterBase.QA_DELIM);

        if ((!argsEmpty) && (answerCapped.n) && (FAnswerFormat != StandardConverter.ANSWER_FORMAT_DECIMAL))
        {
            FAnswerFormat = StandardConverter.ANSWER_FORMAT_DECIMAL;
            FAnswer = FConverter.getAnswer(FAnswerFormat, answerCapped, FNumSigFigures, ConverterBase.QA_DELIM);
        }

        // The exponent text is updated even while its panel is hidden, so it is current when the
        // panel is opened.
        FExponentialTextView.setText(FConverter.getExponentFormatAnswer());
        // Analytics is told whether the result came from a default value rather than typed input.
        sendAnalytics(argsEmpty, FConverter.FTypeNum, FConverter.FFromUnitNum, FConverter.FToUnitNum);
    }

    public void setAnswerFormats()
    {
        List<String> list = new ArrayList<>();
        String decimalStr = getString(R.string.decimal);
        String fractionsStr = getString(R.string.fractions);

        // Entries run from FNumToFactors down to ANSWER_FORMAT_FRACTION, so position 0 holds the
        // highest format, the last entry is fractions, and the count is FNumToFactors -
        // ANSWER_FORMAT_FRACTION + 1.
        for (int i = FConverter.FNumToFactors; i >= StandardConverter.ANSWER_FORMAT_FRACTION; i--)
            list.add(FConverter.getAnswerFormatStr(i, decimalStr, fractionsStr));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<> (getView().getContext(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        FFormatSpinner.setAdapter(dataAdapter);

        FIgnoreFormatSpinnerEvent = true;
        FFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (FIgnoreFormatSpinnerEvent)
                {
                    FIgnoreFormatSpinnerEvent = false;
                    return;
                }

                // Turns the position back into a format code and rebuilds only the answer text
                // from the existing result; the working and formula views are not refreshed.
                FAnswerFormat = parent.getCount() - position - 2;
                FAccuracySpinner.setEnabled(FAnswerFormat != StandardConverter.ANSWER_FORMAT_FRACTION);

                BooleanWrapper answerCapped = new BooleanWrapper();
                answerCapped.n = false;
                FAnswer = FConverter.getAnswer(FAnswerFormat, answerCapped, FNumSigFigures, ConverterBase.QA_DELIM);
                setQuestionAndAnswerText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }

    public void setAccuracies()
    {
        List<String> list = new ArrayList<> ();

        list.add(getString(R.string.select_resolution));
        // Together with the prompt at position 0 this gives 9 entries, so position n from 1 to 8
        // means n significant figures.
        list.add("1 " + getString(R.string.sig_fig));

        for (int i = 2; i <= 8; i++)
            list.add(String.valueOf(i) + " " + getString(R.string.sig_figs));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<> (getView().getContext(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        FAccuracySpinner.setAdapter(dataAdapter);

        FIgnoreAccuracySpinnerEvent = true;
        FAccuracySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (FIgnoreAccuracySpinnerEvent)
                {
                    FIgnoreAccuracySpinnerEvent = false;
                    return;
                }

                // The position is stored directly as the figure count, so picking the prompt at
                // position 0 stores 0. The value is saved to the config file, and
                // onActivityCreated reads it back next time.
                FNumSigFigures = position;
                refreshFormula();
                refreshWorking();

                Config config = Config.getInstance();
                config.setAccuracy(FNumSigFigures);
                config.updateFile();

                BooleanWrapper answerCapped = new BooleanWrapper();
                answerCapped.n = false;
                FAnswer = FConverter.getAnswer(FAnswerFormat, answerCapped, FNumSigFigures, ConverterBase.QA_DELIM);
                setQuestionAndAnswerText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }

    public void refreshFormula()
    {
        // The formula view is looked up inside its panel each time and nothing happens if it is
        // not there; the data is built at the current significant figures.
        FormulaView formulaView = FFormulaLayout.findViewById(R.id.formula_view);

        if (formulaView != null)
            formulaView.setFormulaData(FConverter.generateFormulaData(FNumSigFigures));
    }

    public void refreshWorking()
    {
        // Same lookup as refreshFormula for the working view, built from the latest conversion's
        // values.
        WorkingView workingView = FWorkingLayout.findViewById(R.id.working_view);

        if (workingView != null)
            workingView.setWorkingData(FConverter.generateWorkingData(FNumSigFigures));
    }

    /**
     * Flips the panel and its spacer, which always have opposite visibility, and keeps the
     * button's activated state equal to the panel being shown.
     */
    public void onShowFormulaClick()
    {
        if (FShowFormulaButton != null)
        {
            if (FShowFormulaButton.isActivated())
            {
                FFormulaLayout.setVisibility(LinearLayout.GONE);
                FShowFormulaSpacer.setVisibility(LinearLayout.VISIBLE);
                FShowFormulaButton.setActivated(false);
            }
            else
            {
                FFormulaLayout.setVisibility(LinearLayout.VISIBLE);
                FShowFormulaSpacer.setVisibility(LinearLayout.GONE);
                FShowFormulaButton.setActivated(true);
            }
        }
    }

    public void onShowWorkingClick()
    {
        if (FShowWorkingButton != null)
        {
            if (FShowWorkingButton.isActivated())
            {
                FWorkingLayout.setVisibility(LinearLayout.GONE);
                FShowWorkingSpacer.setVisibility(LinearLayout.VISIBLE);
                FShowWorkingButton.setActivated(false);
            }
            else
            {
                FWorkingLayout.setVisibility(LinearLayout.VISIBLE);
                FShowWorkingSpacer.setVisibility(LinearLayout.GONE);
                FShowWorkingButton.setActivated(true);
            }
        }
    }

    public void onShowExponentialClick()
    {
        if (FShowExponentialButton != null)
        {
            if (FShowExponentialButton.isActivated())
            {
                FExponentialLayout.setVisibility(LinearLayout.GONE);
                FShowExponentialSpacer.setVisibility(LinearLayout.VISIBLE);
                FShowExponentialButton.setActivated(false);
            }
            else
            {
                FExponentialLayout.setVisibility(LinearLayout.VISIBLE);
                FShowExponentialSpacer.setVisibility(LinearLayout.GONE);
                FShowExponentialButton.setActivated(true);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Tapping a field that already has focus shows the keypad again, because onFocusChange
        // does not fire in that case; a tap on an unfocused field is handled through the focus
        // listener.
        if (view instanceof EditText)
        {
            if (view.hasFocus())
                selectEditText((EditText) view);
        }
        else
        {
            switch (view.getId())
            {
                case R.id.add_favorites_button:
                    onAddFavoritesClick(FConverter);
                    break;
                case R.id.rate_app_now_button:
                    onRateAppNowClick();
                    break;
                case R.id.rate_app_later_button:
                    onRateAppLaterClick();
                    break;
                case R.id.rate_app_never_button:
                    onRateAppNeverClick();
                    break;
                case R.id.show_formula_button:
                    onShowFormulaClick();
                    break;
                case R.id.show_working_button:
                    onShowWorkingClick();
                    break;
                case R.id.show_exponential_button:
                    onShowExponentialClick();
                    break;
                // Both swap buttons perform the same swap.
                case R.id.swap_units_button:
                case R.id.swap_units_button2:
                    onSwapUnitsClick(FConverter);
                    break;
            }
        }
    }

    @Override
    public void onKeypadPrev()
    {
        // Finds the focused field (0 to 2, or -1 if none) and steps back one. From field 2 focus
        // goes to field 1, and from field 1 to field 0; from field 0 or with no field focused
        // nothing happens.
        int prevArg = -1;

        if (FArg1Edit.hasFocus())
            prevArg = 0;
        else if (FArg2Edit.hasFocus())
            prevArg = 1;
        else if (FArg3Edit.hasFocus())
            prevArg = 2;

        prevArg--;

        if (prevArg > -1)
        {
            if (prevArg == 0)
                FArg1Edit.requestFocus();
            else if (prevArg == 1)
                FArg2Edit.requestFocus();
        }
    }

    @Override
    public void onKeypadNext()
    {
        // Steps forward only inside the visible fields. With 2 visible, field 0 moves to 1, while
        // from field 1 nextArg becomes 2 and fails the bound. With no field focused nextArg
        // becomes 0 and fails the > 0 test.
        int nextArg = -1;

        if (FArg1Edit.hasFocus())
            nextArg = 0;
        else if (FArg2Edit.hasFocus())
            nextArg = 1;
        else if (FArg3Edit.hasFocus())
            nextArg = 2;

        nextArg++;

        if ((nextArg > 0) && (nextArg <= (FNumVisibleArgs - 1)))
        {
            if (nextArg == 1)
                FArg2Edit.requestFocus();
            else if (nextArg == 2)
                FArg3Edit.requestFocus();
        }
    }

    @Override
    public void onKeypadConvert()
    {
        // Hides the keypad, counts a run toward the rate-app prompt, shows the prompt if needed,
        // then converts the typed values.
        ConvertFragment convertFragment = (ConvertFragment)getParentFragment();
        if (convertFragment != null)
            convertFragment.hideKeypad();

        if (FRateAppCallback != null)
            FRateAppCallback.updateRateAppRunCount();

        showRateAppIfNeeded();
        userConversion();
    }

    private void configureNavButtons()
    {
        int argNum = -1;

        if (FArg1Edit.hasFocus())
            argNum = 0;
        else if (FArg2Edit.hasFocus())
            argNum = 1;
        else if (FArg3Edit.hasFocus())
            argNum = 2;

        ConvertFragment convertFragment = (ConvertFragment)getParentFragment();
        if (convertFragment == null)
            return;

        // With no field focused both keys are disabled. Otherwise Prev is enabled after the first
        // field and Next before the last visible one; for example, with 3 visible and focus on
        // field 1 both are enabled.
        if (argNum == -1)
        {
            convertFragment.setKeypadPrevEnabled(ConvertFragment.DECIMAL_KEYPAD, false);
            convertFragment.setKeypadNextEnabled(ConvertFragment.DECIMAL_KEYPAD, false);
        }
        else
        {
            convertFragment.setKeypadPrevEnabled(ConvertFragment.DECIMAL_KEYPAD, (argNum > 0));
            convertFragment.setKeypadNextEnabled(ConvertFragment.DECIMAL_KEYPAD, (argNum < (FNumVisibleArgs - 1)));
        }
    }

    private void selectEditText(EditText editText)
    {
        // An unfocused field only requests focus; the onFocusChange that follows calls back in
        // here with focus set, and that call shows the keypad.
        if (editText.hasFocus())
        {
            configureNavButtons();

            ConvertFragment convertFragment = (ConvertFragment)getParentFragment();
            if (convertFragment != null)
            {
                // Temperature asks the parent for the keypad with a sign; every other type uses
                // the plain keypad.
                if (FConverter.FTypeNum == DbType.TYPENUM_TEMPERATURE)
                    convertFragment.showKeypad(editText, ConvertFragment.DECIMAL_KEYPAD_WITH_SIGN);
                else
                    convertFragment.showKeypad(editText, ConvertFragment.DECIMAL_KEYPAD);
            }
        }
        else
            editText.requestFocus();
    }

    /**
     * Accepts an edit only if the whole text it would produce still parses with argToFloat: null
     * keeps the change and "" drops the inserted text. For example, with "12" and the cursor at
     * the end, typing "3" checks "123". An empty source, as in a pure deletion, is always
     * accepted.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        if (source.equals(""))
            return null;

        StringBuilder builder = new StringBuilder(dest);
        builder.replace(dstart, dend, source.subSequence(start, end).toString());

        try
        {
            FConverter.argToFloat(builder.toString());
            return null;
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
