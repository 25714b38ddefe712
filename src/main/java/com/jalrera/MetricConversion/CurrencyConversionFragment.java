/*
 * Runs a currency conversion screen with one amount field. The user types the amount on the parent
 * ConvertFragment's decimal keypad, and each conversion puts the shared CurrencyConverter's
 * question and answer into the base fragment's display. onActivityCreated fetches the converter
 * from the data model and re-prepares it from saved unit numbers. onViewStateRestored runs after
 * that and performs the first conversion. A LiveData observer re-prepares and reconverts whenever
 * new rates load, and the keypad callback is registered with the parent in onCreateView and
 * removed in onDestroyView.
 */
package com.jalrera.MetricConversion;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.jalrera.MetricConversion.db.DbType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CurrencyConversionFragment extends ConversionBaseFragment implements View.OnClickListener,
  View.OnFocusChangeListener, DecimalKeypadBase.KeypadCallback
{
  /**
   * Amount field; when its text is empty, doConversion converts 1 instead.
   */
  private EditText FArgEdit = null;
  private TextView FCurrencyInfoText = null;
  private ImageButton FRefreshButton = null;

  /**
   * Converter shared through the data model and assigned in onActivityCreated; every method here
   * that reads it relies on that having run first.
   */
  private CurrencyConverter FConverter = null;

  public CurrencyConversionFragment()
  {
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_currency_conversion, container, false);

    createBaseView(view);

    FArgEdit = view.findViewById(R.id.arg);
    FArgEdit.setTextIsSelectable(true); // long click on field to display "Select All" button.
    FArgEdit.setOnClickListener(this);
    FArgEdit.setOnFocusChangeListener(this);
    // On API 21 and above the system keyboard is kept from opening on focus, so entry goes through
    // the parent's decimal keypad.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      FArgEdit.setShowSoftInputOnFocus(false);
    }

    FCurrencyInfoText = view.findViewById(R.id.currency_info_text);


    FRefreshButton = view.findViewById(R.id.refresh_button);
    FRefreshButton.setOnClickListener(this);


    //-----------------------------------------------------------------------
    // listen for clicks on rate app reminder text
    //-----------------------------------------------------------------------
    FRateAppNowButton.setOnClickListener(this);
    FRateAppLaterButton.setOnClickListener(this);
    FRateAppNeverButton.setOnClickListener(this);
    FAddFavoritesButton.setOnClickListener(this);
    FSwapUnitsButton.setOnClickListener(this);
    FSwapUnitsButton2.setOnClickListener(this);

    // Registers this fragment for keypad events; onDestroyView passes null to the same setter to
    // undo it.
    ConvertFragment convertFragment = (ConvertFragment)getParentFragment();
    if (convertFragment != null)
    {
      convertFragment.setKeypadCallback(this);
    }

    return view;  // inflate the layout for this fragment
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    FConverter = FDataModel.getCurrencyConverter();

    // After recreation the unit numbers written by onSaveInstanceState are read back, and the
    // converter is re-prepared only when it is unprepared or holds a different pair, e.g. saved 5
    // to 7 while it holds 5 to 9.
    if (savedInstanceState != null)
    {
      int fromUnitNum = savedInstanceState.getInt("fromUnitNum");
      int toUnitNum = savedInstanceState.getInt("toUnitNum");

      DataController dc = FDataModel.getDataController();
      if (!FConverter.FPrepared || FConverter.FFromUnitNum != fromUnitNum || FConverter.FToUnitNum != toUnitNum)
      {
        try
        {
          FConverter.prepare(dc, fromUnitNum, toUnitNum);
        }
        catch(Exception ex)
        {
        }
      }
    }

    // Runs the same re-prepare and redisplay steps as a restore, also refreshing the last-updated
    // text.
    Observer<Integer> currenciesObserver = new Observer<Integer>()
    {
      @Override
      public void onChanged(@Nullable final Integer updateState)
      {
        // Only success triggers a refresh; other values are ignored.
        if (updateState == DataModel.TASK_OUTCOME_NO_ERROR) // new currencies rates have been loaded.
        {
          DataController dc = FDataModel.getDataController();
          // Re-preparing with the same unit numbers reloads both rates, so the answer shown next
          // uses the new figures.
          try
          {
            FConverter.prepare(dc, FConverter.FFromUnitNum, FConverter.FToUnitNum);
          }
          catch(Exception ex)
          {
          }

          doConversion();
          setQuestionAndAnswerText();
          setCurrencyInfoText();
        }
      }
    };
    // Bound to the view's lifecycle, so the observer stops when the view is destroyed and a new
    // view adds only its own.
    FDataModel.getCurrenciesChange().observe(getViewLifecycleOwner(), currenciesObserver);


    // Listens on the amount row so the advert can be loaded at the row's current width.
    getView().findViewById(R.id.arg_view).addOnLayoutChangeListener(new View.OnLayoutChangeListener()
    {
      @Override
      public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
      {
        // Only vertical changes are checked; the width passed on is right minus left, e.g. 0 and
        // 1080 give 1080.
        if (top != oldTop || bottom != oldBottom)
        {
          // layout/size has changed.
          int widthPx = right - left;
          resizeUI(widthPx);
        }
      }
    });
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState)
  {
    super.onViewStateRestored(savedInstanceState);

    // Runs after onActivityCreated, so FConverter is assigned and possibly re-prepared before the
    // first conversion.
    startConversion();
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();

    ConvertFragment convertFragment = (ConvertFragment)getParentFragment();
    if (convertFragment != null)
    {
      convertFragment.setKeypadCallback(null);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // These are the keys onActivityCreated reads back.
    outState.putInt("fromUnitNum", FConverter.FFromUnitNum);
    outState.putInt("toUnitNum", FConverter.FToUnitNum);
    super.onSaveInstanceState(outState);
  }

  //* DecimalKeypadBase.KeypadCallback methods ********************************************************
  @Override
  public void onKeypadConvert()
  {
    ConvertFragment convertFragment = (ConvertFragment)getParentFragment();
    if (convertFragment != null)
    {
      convertFragment.hideKeypad();
    }

    // The run count is raised before showRateAppIfNeeded, so this conversion counts toward the
    // reminder.
    if (FRateAppCallback != null)
    {
      FRateAppCallback.updateRateAppRunCount();
    }
    showRateAppIfNeeded();


    userConversion();
  }

  @Override
  public void onKeypadPrev()
  {

  }

  @Override
  public void onKeypadNext()
  {

  }


  @Override
  public void onFocusChange(View v, boolean hasFocus)
  {
    if (hasFocus)
    {
      if (v instanceof EditText)
      {
        EditText et = (EditText)v;
        selectEditText(et);
        // The caret moves to the end of the text after the keypad opens, so typed digits are
        // appended.
        et.setSelection(et.getText().length());
      }
    }
    else
    {
      // focus lost - hide keypad.
      ConvertFragment convertFragment = (ConvertFragment)getParentFragment();
      if (convertFragment != null)
      {
        convertFragment.hideKeypad();
      }
    }
  }

  private void resizeUI(int width)
  {
    loadAdvert(width);
  }

  private void localizeUI()
  {
    setCurrencyInfoText();
    setFromToText(FConverter.FFromName, FConverter.FToName);
    setSwapUnitsText(FConverter.FFromName, FConverter.FToName);
  }

  private void initArg()
  {
    // With no prepared converter the amount field is hidden; otherwise its hint is the source
    // currency's abbreviation.
    if (!FConverter.FPrepared)
    {
      FArgEdit.setVisibility(View.GONE);
    }
    else
    {
      FArgEdit.setVisibility(View.VISIBLE);
      FArgEdit.setHint(FConverter.FFromAbbv);
    }
  }

  private void setCurrencyInfoText()
  {
    long dateTime = 0;
    String infoText = "";
    String dateText = "";

    infoText = getString(R.string.currencies_last_updated) + ": ";

    Config config = Config.getInstance();
    // The stored value is treated as seconds since the epoch, hence the multiplication by 1000 for
    // Date's milliseconds; a value of 0 shows the epoch itself.
    dateTime = config.getCurrencyMainDateTime();


    TimeZone tz = TimeZone.getTimeZone("UTC");
    // No locale is given, so day and month names follow the device's default locale, while the
    // time is fixed to UTC.
    SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss");
    sdf.setTimeZone(tz);

    Date date = new Date(dateTime * 1000L);
    dateText = sdf.format(date) + " (UTC)";

    infoText += dateText;
    FCurrencyInfoText.setText(infoText);
  }

  /**
   * Full refresh used after a view restore: labels, field visibility and prompts are set before
   * converting, whereas userConversion only reconverts and redisplays.
   */
  public void startConversion()
  {
    setUpGuiForConversion();

    doConversion();
    setQuestionAndAnswerText();
  }

  public void setUpGuiForConversion()
  {
    localizeUI();

    initArg();

    showRateAppIfNeeded();

    showAddFavoritesIfNeeded(FConverter);
  }


  public void userConversion()
  {
    doConversion();

    setQuestionAndAnswerText();
  }

  public void doConversion()
  {
    String arg = FArgEdit.getText().toString();
    boolean defArg = false;

    // Empty input converts one unit, and defArg records that for sendAnalytics.
    if (arg.equals(""))
    {
      arg = "1";
      defArg = true;
    }

    FConverter.convert(arg);

    FQuestion = FConverter.getQuestion(ConverterBase.QA_DELIM);

    // A Bitcoin target gets 8 decimal places instead of 2, e.g. 0.00002345 rather than 0.00.
    if (FConverter.FToUnitIsCrypto)
    {
      FAnswer = FConverter.getAnswer(ConverterBase.QA_DELIM, 8);
    }
    else
    {
      FAnswer = FConverter.getAnswer(ConverterBase.QA_DELIM, CurrencyConverter.CURRENCY_DECIMAL_PLACES);
    }


    sendAnalytics(defArg, DbType.TYPENUM_CURRENCY, FConverter.FFromUnitNum, FConverter.FToUnitNum);
  }

  @Override
  public void onClick(View v)
  {
    // A click opens the keypad only when the field already has focus; a tap on an unfocused field
    // is handled through onFocusChange.
    if (v instanceof EditText)
    {
      if (v.hasFocus())
      {
        EditText et = (EditText)v;
        selectEditText(et);
      }
    }
    else
    {
      switch(v.getId())
      {
        case R.id.refresh_button:
          onRefreshClick();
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

        case R.id.add_favorites_button:
          onAddFavoritesClick(FConverter);
          break;

        case R.id.swap_units_button:
          onSwapUnitsClick(FConverter);
          break;

        // Both swap buttons run the same handler.
        case R.id.swap_units_button2:
          onSwapUnitsClick(FConverter);
          break;
      }
    }
  }


  public void onRefreshClick()
  {
    // Nothing happens unless the host is MainActivity; new rates reach this screen through the
    // currencies observer, not through this method.
    FragmentActivity activity = getActivity();
    if (activity instanceof MainActivity)
    {
      ((MainActivity) activity).fetchCurrencies();
    }
  }


  private void configureNavButtons()
  {
    ConvertFragment convertFragment = (ConvertFragment)getParentFragment();
    if (convertFragment != null)
    {
      // The amount is the only field, so both navigation keys stay disabled.
      convertFragment.setKeypadPrevEnabled(ConvertFragment.DECIMAL_KEYPAD, false);
      convertFragment.setKeypadNextEnabled(ConvertFragment.DECIMAL_KEYPAD, false);
    }
  }

  private void selectEditText(EditText editText)
  {
    // When the field is not focused, requestFocus fires onFocusChange for the amount field, which
    // calls back here with focus held.
    if (editText.hasFocus())
    {
      configureNavButtons();
      ConvertFragment convertFragment = (ConvertFragment)getParentFragment();
      if (convertFragment != null)
      {
        convertFragment.showKeypad(editText, ConvertFragment.DECIMAL_KEYPAD);
      }
    }
    else
    {
      editText.requestFocus();
    }
  }

}
