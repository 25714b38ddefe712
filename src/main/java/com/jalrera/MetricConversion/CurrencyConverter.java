/*
 * Converts an amount between two currencies using rates read through the DataController. prepare
 * looks up both rates and both unit names, convert computes the amount, and getQuestion and
 * getAnswer format the result. The calls depend on that order: convert does nothing until prepare
 * has finished, and the text methods return INVALID_TEXT until a conversion succeeds.
 */
package com.jalrera.MetricConversion;

import com.jalrera.MetricConversion.db.DbCurrency;
import com.jalrera.MetricConversion.db.DbItemNotFoundException;
import com.jalrera.MetricConversion.db.DbType;
import com.jalrera.MetricConversion.db.DbUnit;

import java.math.BigDecimal;

public class CurrencyConverter extends ConverterBase
{
  public static final String CURRENCY_NOT_FOUND_TEXT = "currency not found";


  /**
   * The number of decimal places in getAnswer.
   */
  public static final int CURRENCY_DECIMAL_PLACES = 2;


  public String FFromAbbv;
  public String FToAbbv;
  public boolean FToUnitIsCrypto;

  private String FArg;
  private double FFloatArg;
  private double FAnswer;
  private BigDecimal FFromFactor;
  private BigDecimal FToFactor;
  private String FAnswerStr;

  public CurrencyConverter()
  {
    clear();
  }

  @Override
  public void clear()
  {
    super.clear();
    FArg = "";
    FFloatArg = 0;
    FAnswer = 0;
    FAnswerStr = "";
    FFromFactor = new BigDecimal(0);
    FToFactor = new BigDecimal(0);
    FFromAbbv = "";
    FToAbbv = "";
    FToUnitIsCrypto = false;
  }

  public void prepare(DataController dataController, int fromUnitNum, int toUnitNum) throws DbItemNotFoundException, Exception
  {
    // FPrepared is set only after all four lookups succeed, so this call never sets it when a
    // lookup throws.
    clear();

    // Bitcoin is the crypto currency unit
    if (toUnitNum == DbUnit.UNITNUM_BITCOIN)
    {
      FToUnitIsCrypto = true;
    }
    else
    {
      FToUnitIsCrypto = false;
    }

    DbCurrency fromCurrency = dataController.getCurrency(fromUnitNum);
    if (fromCurrency == null)
    {
      throw new DbItemNotFoundException(CURRENCY_NOT_FOUND_TEXT);
    }
    FFromFactor = fromCurrency.rate;

    DbCurrency toCurrency = dataController.getCurrency(toUnitNum);
    if (toCurrency == null)
    {
      throw new DbItemNotFoundException(CURRENCY_NOT_FOUND_TEXT);
    }
    FToFactor = toCurrency.rate;

    // The currency type selects currency units, matching FTypeNum and the analytics type used by
    // the fragment.
    DbUnit fromUnit = dataController.getUnit(DbType.TYPENUM_CURRENCY, fromUnitNum);
    if (fromUnit == null)
    {
      throw new DbItemNotFoundException(UNIT_NOT_FOUND_TEXT);
    }
    FFromName = fromUnit.unitName;
    FFromAbbv = fromUnit.abbrevName;

    DbUnit toUnit = dataController.getUnit(DbType.TYPENUM_CURRENCY, toUnitNum);
    if (toUnit == null)
    {
      throw new DbItemNotFoundException(UNIT_NOT_FOUND_TEXT);
    }
    FToName = toUnit.unitName;
    FToAbbv = toUnit.abbrevName;

    FTypeNum = DbType.TYPENUM_CURRENCY;
    FFromUnitNum = fromUnitNum;
    FToUnitNum = toUnitNum;
    FPrepared = true;
  }

  public void convert(String arg)
  {
    if (!FPrepared)
    {
      return;
    }

    // Reset first so that a failed parse leaves the text methods returning INVALID_TEXT instead of
    // an earlier result.
    FConverted = false;

    FArg = arg;

    try
    {
      FFloatArg = argToFloat(arg);

      double factor1 = FFromFactor.doubleValue();
      double factor2 = FToFactor.doubleValue();

      // The amount is scaled by the ratio of the two rates, e.g. 10 with a from rate of 2 and a to
      // rate of 3 gives 10 * (3 / 2) = 15.
      FAnswer = FFloatArg * (factor2 / factor1);
      FConverted = true;
    }
    catch(Exception ex)
    {
      // NaN marks the failure, and FConverted stays false.
      FAnswer = Double.NaN;
    }
  }

  public String getQuestion(String separator)
  {
    if (!FConverted)
    {
      return INVALID_TEXT;
    }

    return FFromAbbv + " " + separator + " " + FArg;
  }

  public String getAnswer(String separator, int decimalPlaces)
  {
    if (!FConverted)
    {
      return INVALID_TEXT;
    }

    // Builds a format such as %.2f; String.format uses the default locale, so 15 can print as
    // 15.00 or 15,00.
    String answerStr = String.format("%." + String.valueOf(decimalPlaces) + "f", FAnswer);

    return FToAbbv + " " + separator + " " + answerStr;
  }
}
