package com.jalrera.MetricConversion;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Shared state and locale-aware number formatting for the converters; prepare and conversion are
 * handled by subclasses.
 */
public class ConverterBase {

    // Delimiter string
    public static final String QA_DELIM = "|";

    // Type and unit numbers
    public int FTypeNum = 0;
    public int FFromUnitNum = 0;
    public int FToUnitNum = 0;

    // Prepared state flag
    public boolean FPrepared = false;
    // Converted state flag
    public boolean FConverted = false;

    // argsType
    public enum ArgsType {
        /**
         * How arguments are formed, for example a unit with an optional subunit or fraction; clear
         * resets it to a plain unit.
         */
        ArgsType_Unit,
        ArgsType_UnitOptionalSubUnit,
        ArgsType_UnitOptionalFraction,
    }
    public ArgsType FArgsType = ArgsType.ArgsType_Unit;

    // Converted unit names
    public String FFromName = "";
    public String FToName = "";

    // Arg number formatter
    protected DecimalFormat FArgNumberFormatter;

    // Conversion result number formatters
    protected DecimalFormat FNumberFormatter;
    protected DecimalFormat FScientificNumberFormatter;

    // Minus sign (what to use for argument parsing & conversion result formatting)
    protected char FMinusSign;

    // Erroneous conversion text
    public static final String INVALID_TEXT = "??";
    public static final String UNIT_NOT_FOUND_TEXT = "unit not found";

    // Constructor
    public ConverterBase() {
        // Formatters follow the device locale at construction time only; a later locale change
        // needs another call to setLocale.
        Locale locale = Locale.getDefault();
        setLocale(locale);
    }

    // clear
    public void clear() {
        FTypeNum            = 0;
        FFromUnitNum        = 0;
        FToUnitNum          = 0;
        FPrepared           = false;
        FConverted          = false;
        FArgsType           = ArgsType.ArgsType_Unit;
        FFromName           = "";
        FToName             = "";
    }

    // setLocale
    protected void setLocale(Locale locale) {
        // Forces an ASCII hyphen so typed arguments and formatted results use the same minus sign
        // whatever the locale.
        FMinusSign = '-';
        // Argument number formatter
        FArgNumberFormatter = (DecimalFormat)NumberFormat.getInstance(locale);
        DecimalFormatSymbols symbols = FArgNumberFormatter.getDecimalFormatSymbols();
        symbols.setMinusSign(FMinusSign);
        FArgNumberFormatter.setDecimalFormatSymbols(symbols);
        // Result number formatter
        FNumberFormatter = (DecimalFormat)NumberFormat.getInstance(locale);
        // Ensures values below one show a leading zero, for example 0.5 rather than .5.
        FNumberFormatter.setMinimumIntegerDigits(1);
        symbols = FNumberFormatter.getDecimalFormatSymbols();
        symbols.setMinusSign(FMinusSign);
        FNumberFormatter.setDecimalFormatSymbols(symbols);
        // Scientific number formatter
        FScientificNumberFormatter = (DecimalFormat) NumberFormat.getInstance(locale);
        // Up to fifteen fractional digits, roughly the precision of a double; for example
        // 12345.678 formats as 1.2345678e4.
        FScientificNumberFormatter.applyPattern("0.###############E0");
        FScientificNumberFormatter.setMinimumIntegerDigits(1);
        // Exponent separator is always 'e'
        symbols = FScientificNumberFormatter.getDecimalFormatSymbols();
        symbols.setMinusSign(FMinusSign);
        // Replaces the default "E" so exponents read the same as in this format.
        symbols.setExponentSeparator("e");
        FScientificNumberFormatter.setDecimalFormatSymbols(symbols);
    }

    // argToFloat
    public Double argToFloat(String arg) throws ParseException {
        // Parses an argument with FArgNumberFormatter; an empty argument yields 0, and the whole
        //  string must be consumed, else a ParseException is thrown.
        if (arg.equals(""))
            return 0d;
        // Parsing with a ParsePosition stops at the first bad character instead of throwing, so
        // the end index is checked by hand: "12x" stops at 2 and is rejected.
        ParsePosition pp = new ParsePosition(0);
        Number value = FArgNumberFormatter.parse(arg, pp);
        int position = pp.getIndex();
        if (position != arg.length())
            throw new ParseException("invalid argument", position);
        // value is non-null here, since a failed parse leaves the index at 0, which fails the
        // length check for any non-empty argument.
        return value.doubleValue();
    }

}
