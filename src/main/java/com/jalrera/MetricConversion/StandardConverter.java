/*
 * Converts a value between two units of one measurement type, using unit and factor records read
 * through a DataController, and builds the text for the question, the answer, a formula and
 * step-by-step working. prepare must run first: it walks the chain of smaller units below the from
 * and to units, fills parallel factor, name and abbreviation arrays, and picks how many inputs
 * convert reads. convert then parses up to three text arguments into FAnswerRaw, with its own
 * handling for Delisle and for Celsius below absolute zero. getQuestion, getAnswer and
 * generateWorkingData read what convert left and give INVALID_TEXT or an empty list when it did
 * not succeed, while getAnswerFormatStr and generateFormulaData need only prepare.
 * formatFloatSpecial and getExponentFormatAnswer set the fraction-digit counts of formatters
 * inherited from the base class on every call before formatting.
 */
package com.jalrera.MetricConversion;

import android.text.TextUtils;

import com.jalrera.MetricConversion.db.DbFactor;
import com.jalrera.MetricConversion.db.DbImpFactor;
import com.jalrera.MetricConversion.db.DbItemNotFoundException;
import com.jalrera.MetricConversion.db.DbType;
import com.jalrera.MetricConversion.db.DbUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class StandardConverter extends ConverterBase {
	public static final String FACTOR_NOT_FOUND_TEXT = "factor not found";
	public static final String INFINITY_TEXT = "Infinity";
	public static final String NEG_INFINITY_TEXT = "-Infinity";
	public static final String NAN_TEXT = "NaN";
	/**
	 * Size of every per-unit array, so it bounds how many units a from or to chain can hold, the
	 * top unit included.
	 */
	public static final int MAX_NUM_FACTORS = 5;
	/**
	 * The three text inputs: the main value, then either a sub-unit value or a fraction numerator,
	 * then a fraction denominator.
	 */
	public static final int MAX_NUM_ARGS = 3;
	
	/**
	 * Values of aFormat for getAnswer and getAnswerFormatStr; a positive aFormat instead gives how
	 * many whole units are written before the last one.
	 */
	public static final int ANSWER_FORMAT_FRACTION = -1;
	public static final int ANSWER_FORMAT_DECIMAL = 0;
	public static final int DEFAULT_ACCURACY = 0;
	/**
	 * Only the Celsius to Fahrenheit path in convert clamps its input to this value.
	 */
	public static final double ABSOLUTE_ZERO = -273.15;
	
	/**
	 * Steps down the from-unit chain, one less than the filled From entries; 0 when the from unit
	 * has no smaller unit.
	 */
	public int FNumFromFactors;
	/**
	 * Steps down the to-unit chain, one less than the filled To entries; getAnswer rejects a split
	 * deeper than this.
	 */
	public int FNumToFactors;	
	/**
	 * Set when the top factor's subUnit is negative, which makes convert read its second and third
	 * arguments as a fraction.
	 */
	public boolean FFromSubUnitIsFraction;
	public boolean FToSubUnitIsFraction;
	public double FFromOffset;
	public double FToOffset;
	public String FArgs[];
	public double FFloatArgs[];
	/**
	 * FNumerators[i] / FDenominators[i] converts one unit of from-chain entry i straight into the
	 * top to unit; calcFactor leaves one of each pair at 1.
	 */
	public double FNumerators[];
	public double FDenominators[];
	/**
	 * FFromFactors[i] converts from-chain entry i into entry i + 1, the next smaller unit; only
	 * the working uses it.
	 */
	public double FFromFactors[];
	public String FFromNames[];
	public String FFromAbbvs[];
	/**
	 * FToFactors[i] converts to-chain entry i into entry i + 1, which getAnswer uses to carry a
	 * leftover fraction down.
	 */
	public double FToFactors[];
	public String FToNames[];
	public String FToAbbvs[];
	/**
	 * NaN until a conversion produces a number; getAnswer treats NaN as invalid.
	 */
	public double FAnswerRaw;
	
	
	public StandardConverter() {
		FNumFromFactors = 0;
		FNumToFactors = 0;
		FFromSubUnitIsFraction = false;
		FToSubUnitIsFraction = false;
		FArgs = new String[MAX_NUM_ARGS];
		FFloatArgs = new double[MAX_NUM_ARGS];
		FNumerators = new double[MAX_NUM_FACTORS];
		FDenominators = new double[MAX_NUM_FACTORS];
		FFromFactors = new double[MAX_NUM_FACTORS];
		FFromNames = new String[MAX_NUM_FACTORS];
		FFromAbbvs = new String[MAX_NUM_FACTORS];
		FToFactors = new double[MAX_NUM_FACTORS];
		FToNames = new String[MAX_NUM_FACTORS];
		FToAbbvs = new String[MAX_NUM_FACTORS];
		// The arrays are allocated before clear() because clear writes into every slot.
		clear();
	}
	
	
	@Override
	public void clear() {
		super.clear();
		for (int i = 0; i < MAX_NUM_ARGS; i++) {
			FArgs[i] = "";
			FFloatArgs[i] = 0.0;
		}
		for (int i = 0; i < MAX_NUM_FACTORS; i++) {
			FNumerators[i] = 0.0;
			FDenominators[i] = 0.0;
			FFromFactors[i] = 0.0;
			FFromNames[i] = "";
			FFromAbbvs[i] = "";
			FToFactors[i] = 0.0;
			FToNames[i] = "";
			FToAbbvs[i] = "";
		}
		FFromSubUnitIsFraction = false;
		FToSubUnitIsFraction = false;
		FNumFromFactors = 0;
		FNumToFactors = 0;
		// NaN marks that no answer exists yet, so getAnswer returns INVALID_TEXT until convert
		// sets a value.
		FAnswerRaw = Double.NaN;
	}
	
	
	/**
	 * Loads everything convert needs for one type and unit pair; a missing unit or factor record
	 * throws DbItemNotFoundException, and FPrepared is only set after every lookup has succeeded.
	 */
	public void prepare(DataController aController, int aTypeNum, int aFromUnitNum, int aToUnitNum) throws DbItemNotFoundException, Exception {
		DbUnit unitFrom, unitTo;
		DbFactor factorT, factorF, factorPrev;

		int subUnitFrom, subUnitTo;
		DoubleWrapper fnum = new DoubleWrapper(), fden = new DoubleWrapper();
		int idx;
		
		// Clear any previous conversion data
		clear();

		unitFrom = aController.getUnit(aTypeNum, aFromUnitNum);
		if (unitFrom == null) throw new DbItemNotFoundException(UNIT_NOT_FOUND_TEXT);
		FFromName = unitFrom.unitName;

		unitTo = aController.getUnit(aTypeNum, aToUnitNum);
		if (unitTo == null) throw new DbItemNotFoundException(UNIT_NOT_FOUND_TEXT);
		FToName = unitTo.unitName;

		// Get the factor for the unit we're converting to first
		factorT = aController.getFactor(aTypeNum, aToUnitNum);
		if (factorT == null) throw new DbItemNotFoundException(FACTOR_NOT_FOUND_TEXT);
		// A negative subUnit marks a fraction instead of a smaller unit; since only positive
		// numbers are followed, it also ends the chain walk.
		if (factorT.subUnit < 0) FToSubUnitIsFraction = true;
		FToOffset = factorT.offset.doubleValue();

		factorPrev = null;
		idx = 0;
		// Walks down the from unit's chain: entry 0 is the from unit itself, each factor's subUnit
		// names the next smaller unit, and 0 or less ends it.
		subUnitFrom = aFromUnitNum;
		while (subUnitFrom > 0) {
			factorF = aController.getFactor(aTypeNum, subUnitFrom);
			if (factorF == null) throw new DbItemNotFoundException(FACTOR_NOT_FOUND_TEXT);
			// Only the top unit supplies the offset and fraction flag; each lower entry instead
			// records the step from the unit above it.
			if (idx == 0) {
				FFromOffset = factorF.offset.doubleValue();
				if (factorF.subUnit < 0) {
					FFromSubUnitIsFraction = true;
				}
			} else {
				calcFactor(aController, aTypeNum, factorPrev, factorF, fnum, fden);
				FFromFactors[idx - 1] = fnum.n;
			}

			// Each chain entry also gets its own direct factor into the to unit, so a sub-unit
			// value converts without going through its parent.
			calcFactor(aController, aTypeNum, factorF, factorT, fnum, fden);
			FNumerators[idx] = fnum.n;
			FDenominators[idx] = fden.n;

			unitFrom = aController.getUnit(aTypeNum, subUnitFrom);
			if (unitFrom == null) throw new DbItemNotFoundException(UNIT_NOT_FOUND_TEXT);
			FFromNames[idx] = unitFrom.unitName;
			if (unitFrom.abbrevName != null) {
				FFromAbbvs[idx] = unitFrom.abbrevName;
			} else {
				// A unit without an abbreviation still gets display text.
				FFromAbbvs[idx] = "??";
			}

			idx++;
			subUnitFrom = factorF.subUnit;
			factorPrev = factorF;
		}
		// idx counts units visited, so a from unit with one smaller unit gives idx 2 and one step;
		// a unit alone gives 0.
		FNumFromFactors = idx - 1;


		// factorT.unitNum is the to unit, so entry 0 of the To arrays is the top unit and the loop
		// below adds its smaller units.
		unitTo = aController.getUnit(aTypeNum, factorT.unitNum);
		if (unitTo == null) throw new DbItemNotFoundException(UNIT_NOT_FOUND_TEXT);
		FToNames[0] = unitTo.unitName;
		if (unitTo.abbrevName != null) {
			FToAbbvs[0] = unitTo.abbrevName;
		} else {
			FToAbbvs[0] = "??";
		}

		// factorT is moved down the chain each pass, so every FToFactors entry is the step from
		// one to unit to the next.
		idx = 1;
		subUnitTo = factorT.subUnit;
		while (subUnitTo > 0) {
			factorF = aController.getFactor(aTypeNum, subUnitTo);
			if (factorF == null) throw new DbItemNotFoundException(FACTOR_NOT_FOUND_TEXT);

			calcFactor(aController, aTypeNum, factorT, factorF, fnum, fden);
			FToFactors[idx - 1] = fnum.n;

			unitTo = aController.getUnit(aTypeNum, subUnitTo);
			if (unitTo == null) throw new DbItemNotFoundException(UNIT_NOT_FOUND_TEXT);
			FToNames[idx] = unitTo.unitName;
			if (unitTo.abbrevName != null) {
				FToAbbvs[idx] = unitTo.abbrevName;
			} else {
				FToAbbvs[idx] = "??";
			}

			idx++;
			subUnitTo = factorF.subUnit;
			factorT = factorF;
		}
		FNumToFactors = idx - 1;

		// A fraction unit has no chain below it because its negative subUnit stops the walk, so
		// this check separates it from a plain single unit.
		if (FFromSubUnitIsFraction) {
			FArgsType = ArgsType.ArgsType_UnitOptionalFraction;
		} else if (FNumFromFactors > 0) {
			FArgsType = ArgsType.ArgsType_UnitOptionalSubUnit;
		} else {
			FArgsType = ArgsType.ArgsType_Unit;
		}

		FTypeNum = aTypeNum;
		FFromUnitNum = aFromUnitNum;
		FToUnitNum = aToUnitNum;
		FPrepared = true;
	}

	
	// Calculate the factor for converting aFact1 units into aFact2 units as fnum / fden,
	// where one of the two is always 1. A stored imperial factor is used in either
	// direction when there is one, otherwise the two factors are divided.
	private void calcFactor(DataController aController, int aTypNum, DbFactor aFact1, DbFactor aFact2, DoubleWrapper fnum, DoubleWrapper fden) throws Exception {
		DbImpFactor impFactor;
		double num, den, ratio;
		// Both stored factors are scaled by the same amount, which cancels in num / den.
		final BigDecimal tenMillion = new BigDecimal(10000000);
		
		// A stored imperial factor from aFact1 to aFact2 is used as it is, scaled by its exponent.
		impFactor = aController.getImpFactor(aTypNum, aFact1.unitNum, aFact2.unitNum);
		if (impFactor != null) {
			fnum.n = impFactor.factor.doubleValue();
			fnum.n = power10(fnum.n, impFactor.exponent);
			fden.n = 1.0;
		} else {
			// Otherwise a factor stored the other way round goes in the denominator, giving its
			// reciprocal as 1 / den.
			impFactor = aController.getImpFactor(aTypNum, aFact2.unitNum, aFact1.unitNum);
			if (impFactor != null) {
				fnum.n = 1.0;
				fden.n = impFactor.factor.doubleValue();
				fden.n = power10(fden.n, impFactor.exponent);
			} else {
				// e.g. aFact1 factor 1 exponent 0 and aFact2 factor 2.5 exponent 2: ratio = 2.5 *
				// 10^2 = 250, so fnum is 250 and fden 1.
				num = aFact2.factor.multiply(tenMillion).doubleValue();
				den = aFact1.factor.multiply(tenMillion).doubleValue();
				
				ratio = power10(num / den, aFact2.exponent - aFact1.exponent);
				// Ratios below 1 are turned round so the large number sits in the denominator;
				// e.g. aFact1 factor 4, aFact2 factor 1, both exponent 0: ratio 0.25, then den =
				// 4, num = 1. generateFormulaData chooses the fraction form from this denominator.
				if (ratio < 1) {
					den = power10(den / num, aFact1.exponent - aFact2.exponent);  // e.g. mm to light years
					num = 1.0;
				} else {
					num = ratio;
					den = 1.0;
				}
				fnum.n = num;
				fden.n = den;
			}
		}
	}
	
	
	/**
	 * Does nothing before prepare. FConverted is set only at the end of a path that finishes; if
	 * parsing throws, FAnswerRaw becomes NaN and FConverted stays false, so the question and
	 * answer give INVALID_TEXT.
	 */
	public void convert(String aArg1, String aArg2, String aArg3) {
		if (! FPrepared) return;
		
		FConverted = false;
		
		FArgs[0] = aArg1;
		FArgs[1] = aArg2;
		FArgs[2] = aArg3;
		try {
			// Every path parses the first argument; the others are parsed only where the argument
			// type uses them.
			FFloatArgs[0] = argToFloat(aArg1);

			// Handle special cases - Delisle is a scale with a positive offset and a negative multiplier
			if (isDelisleConversion()) {
				// Delisle counts down from the boiling point: from Delisle the result is the offset
				// minus the scaled value, to Delisle it is the distance below the offset, scaled.
				if (FFromUnitNum == DbUnit.UNITNUM_DELISLE) {
					// From Delisle
					FAnswerRaw = getDelisleOffset(FToUnitNum) - (FFloatArgs[0] * (FNumerators[0] / FDenominators[0]));
				} else {
					// To Delisle
					FAnswerRaw = (getDelisleOffset(FFromUnitNum) - FFloatArgs[0]) * (FNumerators[0] / FDenominators[0]);
				}
				FConverted = true;
				return;
			}
			
			// Celsius to Fahrenheit: clamp the input to absolute zero
			if (  (FTypeNum == DbType.TYPENUM_TEMPERATURE) && (FFromUnitNum == DbUnit.UNITNUM_CELSIUS) && (FToUnitNum == DbUnit.UNITNUM_FAHRENHEIT)  ) {
				// The shown argument is rewritten too, so getQuestion displays the clamped value.
				if (FFloatArgs[0] < ABSOLUTE_ZERO) {
					FFloatArgs[0] = ABSOLUTE_ZERO;
					FArgs[0] = formatFloatShort(ABSOLUTE_ZERO, 8);
				}
			}
			
			switch (FArgsType) {
			case ArgsType_Unit:
				// e.g. x = 10, from offset 0, factor 1.8 / 1 and to offset 32 gives 10 * 1.8 + 32
				// = 50.
				FAnswerRaw = (FFloatArgs[0] - FFromOffset) * FNumerators[0] / FDenominators[0] + FToOffset;
				break;
				
			case ArgsType_UnitOptionalSubUnit:
				FFloatArgs[1] = argToFloat(aArg2);
				// The sub-unit value uses its own direct factor (entry 1) into the to unit and is
				// added to the main part; offsets are not applied in this case.
				FAnswerRaw = FFloatArgs[0] * FNumerators[0] / FDenominators[0];
				if (! FArgs[1].isEmpty()) {
					FAnswerRaw += FFloatArgs[1] * FNumerators[1] / FDenominators[1];
				}
				break;
				
			case ArgsType_UnitOptionalFraction:
				FFloatArgs[1] = argToFloat(aArg2);
				FFloatArgs[2] = argToFloat(aArg3);
				// Both numerator and denominator must be given; e.g. "2", "3", "4" gives trunc(2)
				// + 3/4 = 2.75 before scaling, and without them the first argument is used whole,
				// fractional part included. A zero denominator yields infinity or NaN.
				if ( ! FArgs[1].isEmpty() && ! FArgs[2].isEmpty() ) {
					FAnswerRaw = FFloatArgs[1] / FFloatArgs[2];
					FAnswerRaw = trunc(FFloatArgs[0]) + FAnswerRaw;
				} else {
					FAnswerRaw = FFloatArgs[0];
	    		}
				FAnswerRaw = FAnswerRaw * FNumerators[0] / FDenominators[0];
				break;
			}
			FConverted = true;
		} catch (Exception ex) {
			FAnswerRaw = Double.NaN;
		}
	}

	
	/**
	 * Rebuilds the input as text with the from abbreviations and aSpaceChr between parts;
	 * INVALID_TEXT unless the last convert succeeded.
	 */
	public String getQuestion(String aSpaceChr) {
		String result = "";
		
		if (! FConverted) return INVALID_TEXT;
		
		switch (FArgsType) {
		case ArgsType_Unit:
			result = FArgs[0] + aSpaceChr + FFromAbbvs[0];
			break;
				
		case ArgsType_UnitOptionalSubUnit:
			result = FArgs[0] + aSpaceChr + FFromAbbvs[0];
			if ( ! FArgs[1].isEmpty() ) {
				result += aSpaceChr + " " + aSpaceChr + FArgs[1] + aSpaceChr + FFromAbbvs[1];
			}
			break;
				
		case ArgsType_UnitOptionalFraction:
			if ( ! FArgs[1].isEmpty() && ! FArgs[2].isEmpty() ) {
				// A NaN answer here comes from the fraction, e.g. 0/0, so its denominator is shown
				// as "?".
				if (Double.isNaN(FAnswerRaw)) {
					result = FArgs[0] + aSpaceChr + FArgs[1] + "/?" + aSpaceChr + FFromAbbvs[0];
				} else {
					result = FArgs[0] + aSpaceChr + FArgs[1] + "/" + FArgs[2] + aSpaceChr + FFromAbbvs[0];
				}
			} else {
				result = FArgs[0] + aSpaceChr + FFromAbbvs[0];
			}
			break;
		}
		return result;
	}


	/**
	 * aFormat above 0 splits the answer into that many whole to units plus a decimal last unit;
	 * ANSWER_FORMAT_DECIMAL gives one decimal value and ANSWER_FORMAT_FRACTION a whole number and
	 * 64ths. aAllWhole is reset to false and set only when the leading whole value is zero.
	 */
	public String getAnswer(int aFormat, BooleanWrapper aAllWhole, int aAccuracy, String aSpaceChr) {
		String result;
		int idx;
		StringWrapper fracNum, fracDen;
		double remainder;
		String numStr;
		
		aAllWhole.n = false;
		// A split deeper than the to chain has units for is rejected.
		if ( ! FConverted || (aFormat > FNumToFactors) || (Double.isNaN(FAnswerRaw)) ) {
			return INVALID_TEXT;
		}
			
		if (Double.isInfinite(FAnswerRaw)) {
			return "INF";
		}
		
		remainder = FAnswerRaw;
		result = "";
		idx = 0;
		// e.g. answer 5.75, FToFactors[0] = 12 and aFormat 1: writes "5", then the remainder 0.75
		// * 12 = 9 is formatted in the next unit.
		while (aFormat > 0) {
			double wholeNum = trunc(remainder);
			// Flag when the leading whole unit is zero
			if ((idx == 0) && (wholeNum == 0.0)) aAllWhole.n = true;
			numStr = String.format("%.0f", wholeNum);
            result += numStr + aSpaceChr + FToAbbvs[idx] + aSpaceChr + " " + aSpaceChr;

            new BigDecimal(remainder);
            remainder = remainder % 1.0 * FToFactors[idx];
                
            idx++;
            aFormat--;
		}
		// The loop runs only for positive formats, so the fraction form always applies to the
		// whole answer in the top to unit.
		if (aFormat == ANSWER_FORMAT_FRACTION) {
			// Whole number followed by the nearest fraction in 64ths
			fracNum = new StringWrapper();
			fracDen = new StringWrapper();
			numStr = makeFraction( remainder, fracNum, fracDen );
	        result += numStr + aSpaceChr;
	        if ( ! fracNum.s.isEmpty()) result += fracNum.s + "/" + fracDen.s + aSpaceChr;
	        result += FToAbbvs[idx];
		} else {
			// Used for the decimal format and for the last unit of a split answer, because the
			// loop leaves aFormat at 0.
			numStr = formatFloatSpecial(remainder, aAccuracy, false);
	        result += numStr + aSpaceChr + FToAbbvs[idx];
		}
		return result;
	}


	/**
	 * Fifteen fraction digits in scientific form, with a plus inserted after "e" unless the
	 * exponent already has the formatter's minus sign. It does not check FConverted and formats
	 * whatever FAnswerRaw holds.
	 */
	public String getExponentFormatAnswer() {
		FScientificNumberFormatter.setMinimumFractionDigits(15);
		FScientificNumberFormatter.setMaximumFractionDigits(15);
		String numStr = FScientificNumberFormatter.format(FAnswerRaw);
		if (! numStr.contains("e" + Character.toString(FMinusSign))) {
			numStr = numStr.replace("e", "e+");
		}
		return numStr;
	}

	
	// Split a number into its whole part (returned) and the nearest fraction
	// in 64ths, reduced to its lowest terms (empty when there is no fraction)
	private String makeFraction(double aNumber, StringWrapper aNum, StringWrapper aDenom) {
		String wholeNumStr;
		double remainder;
		int numerator;
		final int denominator = 64;
		
		// trunc keeps the sign with the whole part; e.g. -1.5 gives whole -1 and fraction 32/64,
		// reduced to 1/2.
		double wholeNum = trunc(aNumber);
		// The fraction is matched on its size; the sign stays with the whole part.
		remainder = StrictMath.abs(aNumber % 1.0);
		double best = Integer.MAX_VALUE;
		int bestNumerator = 0;
		// Scans every 64th from 0 to 64 and keeps the nearest, the strict < keeping the smaller
		// numerator on a tie; e.g. 0.99 picks 63 (difference 0.005625) over 64 (0.01).
		for (int i = 0; i <= denominator; i++) {
			double diff = StrictMath.abs(remainder - ((double) i / denominator));
			if ((i == 0) || (diff < best)) {
				best = diff;
				bestNumerator = i;
			}
		}
		numerator = bestNumerator;
		// A fraction that rounds to 64/64 is carried into the whole part.
		if (numerator == denominator) {
			// e.g. 2.995: 64/64 is nearer than 63/64, so the result is 3 with no fraction; signum
			// moves a negative value further from zero.
			wholeNum += StrictMath.signum(aNumber);
			numerator = 0;
		}
		
		IntWrapper n, d;
		n = new IntWrapper();
		d = new IntWrapper();
		// A numerator of 0 reduces to 0/2, and the empty strings below then mark that there is no
		// fraction.
		reduceCommonDenominator(numerator, n, d);
		
		wholeNumStr = String.format("%.0f", wholeNum);
		if (n.n != 0) {
			aNum.s = String.valueOf(n.n);
			aDenom.s = String.valueOf(d.n);
		} else {
			aNum.s = "";
			aDenom.s = "";
		}
		return wholeNumStr;
	}

	
	// Turn a number of 64ths into n/d after finding the common denominator
	private void reduceCommonDenominator(int aNth, IntWrapper aNumerator, IntWrapper aDenominator) {
		int numer;
		
		// Tries 32, 16, 8, 4, 2 and 1 as divisors, largest first; e.g. 24 fails 32 and 16 but
		// divides by 8, giving 3 / (64 / 8) = 3/8. Since 1 divides every value, the last pass
		// always returns.
		int denom = 32;
		for (int idx = 5; idx >= 0; idx--) {
			if (aNth % denom == 0) {
				numer = aNth / denom;
		        aNumerator.n = numer;
		        aDenominator.n = 64 / denom;
		        return;
			}
			denom = denom / 2;
		}
		
		aNumerator.n = aNth;
		aDenominator.n = 64;
	}

	
	/**
	 * Delisle gets its own formula only within the temperature type.
	 */
	private boolean isDelisleConversion() {
		return ((FTypeNum == DbType.TYPENUM_TEMPERATURE) && ((FFromUnitNum == DbUnit.UNITNUM_DELISLE) || (FToUnitNum == DbUnit.UNITNUM_DELISLE)));
	}
	
	
	// Format a number to the given significant figures (7 when the accuracy is 0),
	// using scientific notation for very large or very small values
	private String formatFloatSpecial(double aNum, int aAccuracy, boolean aShortFormula) {
		double highest, lowest;
		double rounded;
		String prefix, truncated, result;
		int accuracy, pointPos, whole, fraction, noughts, adjust, fractionDigits;
		boolean isScientific, decSide;
		
		final char decimalPoint = '.';
		
		if (Double.isNaN(aNum)) return NAN_TEXT;
		if (Double.isInfinite(aNum)) {
			if (aNum == Double.NEGATIVE_INFINITY) return NEG_INFINITY_TEXT;
			else return INFINITY_TEXT;
		}
		
		// An accuracy of 0 means the default of 7 significant figures, and also drops trailing
		// zeros below.
		if (aAccuracy == 0) {
			accuracy = 7;
		} else {
			accuracy = aAccuracy;
		}
		// Magnitudes strictly between 10^-accuracy and 10^accuracy, and zero, are written in fixed
		// notation; all others in scientific.
		highest = power10(1.0, accuracy);
		lowest = power10(1.0, -accuracy);
		
		rounded = roundToSigFigures(aNum, accuracy);

		// The en-GB locale makes String.format use "." as the decimal point, which the digit count
		// below looks for.
		Locale locale = new Locale("en", "GB");   
		prefix = String.valueOf(accuracy);
	    double abs = StrictMath.abs(rounded);
		if ( (abs > lowest && abs < highest) || rounded == 0.0) {
        	// e.g. 1234.5678 at accuracy 0 (7): rounded to 1234.568 and written "1234.5680000".
        	truncated = String.format(locale, "%." + prefix + "f", rounded);
        	isScientific = false;
		} else {
        	truncated = String.format(locale, "%." + prefix + "E", rounded);
        	isScientific = true;
		}
		
		int idx = truncated.indexOf('E');
		if (idx >= 0) {
			// Only the mantissa is counted; the exponent comes back when the value is formatted
			// again below.
			truncated = truncated.substring(0, idx);
		}

		// Count the digits either side of the decimal point and the trailing zeros
		idx = 0;
		pointPos = -1;
		whole = 0;
		fraction = 0;
		noughts = 0;
		decSide = false;
        for (char ch : truncated.toCharArray()) {
        	if (ch >= '0' && ch <= '9') {
        		if (decSide) {
        			fraction++;
        			if (ch == '0') {
        				noughts++;
        			} else {
        				noughts = 0;
        			}
        		} else {
        			whole++;
        		}
        	} else if (ch == decimalPoint) {
    			pointPos = idx;
    			decSide = true;
        	}
        	idx++;
        }
        
        // A zero whole part doesn't count towards the significant figures
        if (pointPos != -1) {
        	// A leading "0" was counted as a whole digit, so one more figure is allowed to make up
        	// for it.
        	if (new BigDecimal(truncated.substring(0, pointPos)).compareTo(BigDecimal.ZERO) == 0) {
        		accuracy++;
        	}
        }
        
        if ((aAccuracy == 0) || aShortFormula) {
        	// In the 1234.5680000 example: whole 4, fraction 7, noughts 4, so fraction becomes 3,
        	// adjust is 0 and three fraction digits are shown.
        	fraction -= noughts;
        }
        
        // A negative adjust trims fraction digits to fit the figure count; a positive one pads
        // only for an explicit accuracy outside short form. e.g. 2.5 at accuracy 4: "2.5000" gives
        // whole 1, fraction 4, adjust -1, so 3 digits, 2.500.
        adjust = accuracy - (whole + fraction);
        if (adjust <= 0) {
        	fractionDigits = fraction + adjust;
        } else {
        	fractionDigits = fraction + ((aAccuracy <= 0 || aShortFormula) ? 0 : adjust);
        }
        
        if (isScientific) {
        	// Digit counts are set on each call because other methods change the same inherited
        	// formatters.
        	FScientificNumberFormatter.setMinimumFractionDigits(fractionDigits);
        	FScientificNumberFormatter.setMaximumFractionDigits(fractionDigits);
        	result = FScientificNumberFormatter.format(rounded);
            if (! result.contains("e" + Character.toString(FMinusSign))) {
            	result = result.replace("e", "e+");
            }
        } else {
        	FNumberFormatter.setMinimumFractionDigits(fractionDigits);
        	FNumberFormatter.setMaximumFractionDigits(fractionDigits);
        	result = FNumberFormatter.format(rounded);
        }		
 
		return result;
	}


	// Using significant figures written as either a floating point value or as a scientific value.
	private String formatFloatShort(double aNum, int aAccuracy) {
		return formatFloatSpecial(aNum, aAccuracy, true);	
	}

	
	/**
	 * A positive format joins the names of the top to unit and that many smaller units with ":",
	 * e.g. format 1 gives the first two names; decimal and fraction formats return the caller's
	 * text.
	 */
	public String getAnswerFormatStr(int aFormat, String aDecimalStr, String aFracStr) {
		String result;
		
		if (! FPrepared) return INVALID_TEXT;
		
		if (aFormat > 0) {
			if (aFormat > FNumToFactors) return INVALID_TEXT;
			result = TextUtils.join(":", Arrays.copyOfRange(FToNames, 0, aFormat+1));
		} else if (aFormat == ANSWER_FORMAT_DECIMAL) {
			result = aDecimalStr;
		} else {
			result = aFracStr;
		}
		return result;
	}
	
	
	/**
	 * Chooses the formula shape from the first factor pair: Delisle has its own, a denominator
	 * above 1 is shown as a fraction, otherwise a multiplication. Offsets appear only when greater
	 * than zero; before prepare the result is an empty array.
	 */
	public String[] generateFormulaData(int aAccuracy) {
		if ( !FPrepared ) return new String[0];
		return isDelisleConversion() ? generateFormulaDelisle(aAccuracy)
                : (FDenominators[0] > 1.0)
                    ? generateFormulaDenomGreaterOne(aAccuracy)
                    : generateFormulaDenomLessOrEqualOne(aAccuracy);
	}
	

	private String[] generateFormulaDenomGreaterOne(int aAccuracy) {
		// Formula in the form (x - offset) / denominator + offset
        ArrayList<String> data = new ArrayList<String>();
        // Returns eight parts: the left side, tagged numerator and denominator pieces, and a
        // trailing to offset or empty text.
        Collections.addAll(data, new String[]{FToAbbvs[0] + " = ", "<numerator>"});

		double offset = FFromOffset;
		if (offset > 0.0) {
			String fromDoub = formatFloatShort(offset, 8);
			Collections.addAll(data, new String[]{String.format("%s - %s", FFromAbbvs[0], fromDoub), "</numerator>",
                            "<denominator>",
                            formatFloatSpecial(FDenominators[0], aAccuracy, false)});
		} else {
			Collections.addAll(data, new String[]{FFromAbbvs[0], "</numerator>", "<denominator>",
                            formatFloatSpecial(FDenominators[0], aAccuracy, false)});
		}
		data.add("</denominator>");
	
		offset = FToOffset;
		if (offset > 0.0) {
			data.add(" + " + formatFloatShort(offset, 8));
		} else {
			data.add("");
		}
		
		return data.toArray(new String[0]);
	}
	

	/**
	 * Returns three parts: the left side, the expression with the from offset when it is positive,
	 * and the to offset or empty text.
	 */
	private String[] generateFormulaDenomLessOrEqualOne(int aAccuracy) {
		// Formula in the form (x - offset) * factor + offset
		String val = formatFloatSpecial(FNumerators[0] / FDenominators[0], aAccuracy, false);
	    String operator;

	    double offset = FFromOffset;
	    if (offset > 0.0) {
	    	String fromDoub = formatFloatShort(offset, 8);
	        operator = String.format("(%s - %s ) * %s", FFromAbbvs[0], fromDoub, val);
	    } else {
	        operator = String.format("%s * %s", FFromAbbvs[0], val);
	    }
	    
	    String finalPart = "";
        offset = FToOffset;
        if (offset > 0.0) {
        	finalPart = " + " + formatFloatShort(offset, 8);
		}
	    
		return new String[]{FToAbbvs[0] + " = ", operator, finalPart};
	}
	
	
	private String[] generateFormulaDelisle(int aAccuracy) {
		String numStr;
		
		// Mirrors convert: from Delisle, the to unit's boiling point minus x times the factor; to
		// Delisle, the distance below the from unit's boiling point times the factor.
		String val = formatFloatSpecial((FNumerators[0] / FDenominators[0]), aAccuracy, false);
	    String operator;

	    if (FFromUnitNum == DbUnit.UNITNUM_DELISLE) {
	    	numStr = formatFloatSpecial(getDelisleOffset(FToUnitNum), aAccuracy, false);
	        operator = String.format("%s - %s * %s", numStr, FFromAbbvs[0], val);
	    } else {
	    	numStr = formatFloatSpecial(getDelisleOffset(FFromUnitNum), aAccuracy, false);
	        operator = String.format("(%s - %s ) * %s", numStr, FFromAbbvs[0], val);
	    }
	    
		return new String[]{FToAbbvs[0] + " = ", operator, ""};
	}

		
	// Step by step working for the current conversion (none for Delisle)
	public ArrayList<String[]> generateWorkingData(int aAccuracy) {
		// After the header, fromIndex is one past the unit the running value is in, and offsetF
		// carries that running value into the final step.
		IntWrapper fromIndex = new IntWrapper();
		DoubleWrapper offsetF = new DoubleWrapper();
		
		ArrayList<String[]> results = new ArrayList<String[]>();
		
		if ( ! FConverted ) return results;

		if ( isDelisleConversion() ) return results;
		
		generateWorkingHeader(results, offsetF, fromIndex, aAccuracy);

		// Show the 'to' conversion line as well
		results.add(new String[]{String.format("_HEADING_%s -> %s", FFromAbbvs[fromIndex.n - 1], FToAbbvs[0]), "", ""});
		
		// That unit's own direct factor into the to unit decides between division and
		// multiplication, matching the formula shapes.
		if (FDenominators[fromIndex.n - 1] > 1.0) {
			generateWorkingDenomGreaterOne(results, offsetF, fromIndex.n, aAccuracy);
		} else {
			generateWorkingDenomLessOrEqualOne(results, offsetF, fromIndex.n, aAccuracy);
		}
		
		return results;
	}
	

	/**
	 * Works out how many inputs to show: 2 when a nonzero sub-unit value was entered, 1 for a
	 * nonzero main value, else 0. Only with 2 does the loop run, once, folding the main and
	 * sub-unit values into the sub-unit; otherwise aFromIndex stays 1.
	 */
	private void generateWorkingHeader(ArrayList<String[]> aArray, DoubleWrapper aOffsetT, IntWrapper aFromIndex, int aAccuracy) {
		int iArgs = 0;
		
		if (FArgsType == ArgsType.ArgsType_UnitOptionalSubUnit) {
			if((FArgs[1].isEmpty() == false) &&
			   (FFloatArgs[1] != Double.NaN) &&
			   (StrictMath.abs(FFloatArgs[1]) > 0.0)) {
				iArgs = 2;
			}
		}
		if ((iArgs == 0) &&
			(FArgs[0].isEmpty() == false) &&
	        (FFloatArgs[0] != Double.NaN) &&
	        (StrictMath.abs(FFloatArgs[0]) > 0.0)) {
			iArgs = 1;
		}
		
		if (FArgs[0].isEmpty() == false && FFloatArgs[0] != Double.NaN) {
			// The running value starts as the main input, or 0 when none was entered.
			aOffsetT.n = FFloatArgs[0];
		} else {
			aOffsetT.n = 0.0;
		}
		for (aFromIndex.n = 1; aFromIndex.n < iArgs; aFromIndex.n++) {
			String bStr = formatFloatShort(FFloatArgs[aFromIndex.n], aAccuracy);

	        String fStr = formatFloatSpecial(FFromFactors[aFromIndex.n - 1], aAccuracy, false);
	        // The rounded factor is used for the multiplied-out line, so the shown product matches
	        // the shown factor.
	        double roundedFactor = roundToSigFigures(FFromFactors[aFromIndex.n - 1], (aAccuracy != 0 ? aAccuracy : 7));

	        aArray.add(new String[]{String.format("_HEADING_%s -> %s", FFromAbbvs[aFromIndex.n - 1], FFromAbbvs[aFromIndex.n]), "", ""});

	        // Each step adds a heading and four rows: symbols, substituted values, the product
	        // worked out, and the result.
	        aArray.add(new String[]{FFromAbbvs[aFromIndex.n] + " = ",
						           String.format("(%s * %s) + %s", FFromAbbvs[aFromIndex.n - 1], fStr, bStr),
						           ""});

	        aArray.add(new String[]{FFromAbbvs[aFromIndex.n] + " = ",
					               String.format("(%s * %s) + %s", formatFloatSpecial(aOffsetT.n, aAccuracy, false), fStr, bStr),
					               ""});
 
	        aArray.add(new String[]{FFromAbbvs[aFromIndex.n] + " = ",
					               String.format("%s + %s", formatFloatSpecial(aOffsetT.n * roundedFactor, aAccuracy, false), bStr),
					               ""});

	        // Calculate our offset based on the current line
	        aOffsetT.n *= FFromFactors[aFromIndex.n - 1];
	        aOffsetT.n += FFloatArgs[aFromIndex.n];
	        String nbStr = formatFloatSpecial(aOffsetT.n, aAccuracy, false);
	        // Rounding to the shown figures makes later lines continue from the number the user
	        // sees; e.g. 5 with factor 12 and sub-unit value 3 gives 63.
	        aOffsetT.n = roundToSigFigures(aOffsetT.n, (aAccuracy != 0 ? aAccuracy : 7));

	        aArray.add(new String[]{FFromAbbvs[aFromIndex.n] + " = ", nbStr, ""});

	        if (FFromNames[aFromIndex.n].equals(FToNames[aFromIndex.n]) == true) {
	        	// Stop once the from and to units match; the index still moves on to the unit the
	        	// running value is now in.
	        	aFromIndex.n++;
	        	break;
	        }
		}
	}
	

	/**
	 * Final step by multiplication; with a positive from offset an extra substituted row is added
	 * and the offset is taken off the running value in place. Multiplies by the numerator alone,
	 * which is the whole factor when its denominator is 1.
	 */
	private void generateWorkingDenomLessOrEqualOne(ArrayList<String[]> aArray, DoubleWrapper aOffsetT, int aFromIndex, int aAccuracy) {
		String offsetStr;
        double prevLine;
        int fromIdx;
        String fromStr;
		
		fromIdx = aFromIndex - 1;
		
        String val = formatFloatSpecial(FNumerators[fromIdx], aAccuracy, false);
    	
        offsetStr = "";
        if (FFromOffset > 0.0) {
        	offsetStr = formatFloatShort(FFromOffset, 8);
    	}

        String toStr = "";
        if (FToOffset > 0.0) {
        	toStr = " + " + formatFloatShort(FToOffset, 8);
    	}
    	fromStr = FToAbbvs[0] + " = ";

    	if (FFromOffset > 0.0) {
	        aArray.add(new String[]{fromStr,
	                           String.format("(%s - %s ) * %s", FFromAbbvs[fromIdx], offsetStr, val),
	                           toStr});
	        aArray.add(new String[]{fromStr,
                String.format("(%s - %s ) * %s", formatFloatShort(aOffsetT.n, aAccuracy), offsetStr, val),
                toStr});
	        aOffsetT.n -= FFromOffset;
    	} else {
			aArray.add(new String[]{fromStr,
									String.format("%s * %s", FFromAbbvs[fromIdx], val),
									toStr});
    	}

		aArray.add(new String[]{fromStr, String.format("%s * %s", formatFloatShort(aOffsetT.n, 8),
                val), toStr});

    	prevLine = aOffsetT.n * FNumerators[fromIdx];
        aArray.add(new String[]{fromStr, formatFloatSpecial(prevLine, aAccuracy, false), toStr});

        // A positive to offset gets one more row with it added.
        if (FToOffset > 0.0) {
        	aArray.add(new String[]{fromStr, formatFloatSpecial(prevLine + FToOffset, aAccuracy, false), ""});
        }
	}

	
	/**
	 * Same rows as the multiplication case, but expression rows are eight tagged parts showing the
	 * denominator, and the result rows divide by it.
	 */
	private void generateWorkingDenomGreaterOne(ArrayList<String[]> aArray, DoubleWrapper aOffsetT, int aFromIndex, int aAccuracy) {
        String offsetStr;
		String toStr;
		
		int fromIdx = aFromIndex - 1;

        String denStr = formatFloatSpecial(FDenominators[fromIdx], aAccuracy, false);
        offsetStr = "";
        if (FFromOffset > 0.0) {
        	offsetStr = formatFloatShort(FFromOffset, 8);
    	}
        
        toStr = "";
        if (FToOffset > 0.0) {
        	toStr = " + " + formatFloatShort(FToOffset, 8);
    	}

        String fromStr = FToAbbvs[0] + " = ";

    	if (FFromOffset > 0.0) {
	        aArray.add(new String[]{fromStr, "<numerator>",
                        String.format("%s - %s", FFromAbbvs[fromIdx], offsetStr), "</numerator>",
                        "<denominator>", denStr, "</denominator>", toStr});
	        aArray.add(new String[]{fromStr, "<numerator>",
                        String.format("%s - %s", formatFloatShort(aOffsetT.n, aAccuracy), offsetStr), "</numerator>",
                        "<denominator>", denStr, "</denominator>", toStr});
	        aOffsetT.n -= FFromOffset;
    	} else {
    		aArray.add(new String[]{fromStr, "<numerator>",
                    FFromAbbvs[fromIdx], "</numerator>",
                    "<denominator>", denStr, "</denominator>", toStr});
    	}

    	aArray.add(new String[]{fromStr, "<numerator>",
                formatFloatShort(aOffsetT.n, aAccuracy), "</numerator>",
                "<denominator>", denStr, "</denominator>", toStr});

    	// e.g. running value 63 and denominator 12 gives 5.25.
    	double offsetToCurrent = aOffsetT.n / FDenominators[fromIdx];
        aArray.add(new String[]{fromStr,
                formatFloatSpecial(offsetToCurrent, aAccuracy, false), toStr});

        if (FToOffset > 0.0) {
        	aArray.add(new String[]{fromStr, formatFloatSpecial(offsetToCurrent + FToOffset, aAccuracy, false), ""});
        }
	}


	/**
	 * e.g. power10(2.5, -3) = 2.5 * 0.001 = 0.0025.
	 */
	public double power10(double aNum, int aPow) {
		return aNum * powSigned(10.0, aPow);
	}
	
	
	/**
	 * StrictMath.pow gets the absolute exponent and a negative exponent takes the reciprocal; e.g.
	 * powSigned(10, -2) = 1 / 100.
	 */
	public double powSigned(double aNum, int aPow) {
        double result = StrictMath.pow(aNum, StrictMath.abs(aPow));
        if (aPow >= 0)
            return result;
        else
            return 1.0 / result;
	}
	

	public double roundToSigFigures(double aNum, int aPrecision) {
		// Zero returns at once since log10(0) is negative infinity.
		if (aNum == 0.0) {
            return 0.0;
        }

        // digits is ceil(log10|x|); e.g. 1234.5678 at 7 figures: digits 4, factor 10^3,
        // round(1234567.8) = 1234568, result 1234.568.
        int digits = (int) (aNum < 0 ? StrictMath.ceil(StrictMath.log10(-aNum)) : StrictMath.ceil(StrictMath.log10(aNum)));
        double factor = power10(1.0, aPrecision - digits);
        double result = StrictMath.round(aNum * factor);
        
        return result / factor;
	}

	
	/**
	 * Rounds toward zero: -2.7 gives -2 and 2.7 gives 2.
	 */
	public double trunc(double aNum) {
		if (aNum < 0.0) {
			return StrictMath.ceil(aNum);
		} else {
			return StrictMath.floor(aNum);
		}
	}
	
	
	// Boiling point of water on each scale, the zero of the Delisle scale
	private double getDelisleOffset(int aUnitNum) {
		double result;
		switch (aUnitNum) {
		case DbUnit.UNITNUM_CELSIUS: result = 100.0; break;
		case DbUnit.UNITNUM_FAHRENHEIT: result = 212.0; break;
		case DbUnit.UNITNUM_KELVIN: result = 373.15; break;
		case DbUnit.UNITNUM_RANKINE: result = 671.67; break;
		case DbUnit.UNITNUM_NEWTON: result = 33.0; break;
		case DbUnit.UNITNUM_REAUMUR: result = 80.0; break;
		case DbUnit.UNITNUM_ROMER: result = 60.0; break;
		// Any other unit gets 0.
		default: result = 0.0;
		}
		return result;
	}
	

	public void dumpAnswers(int aAccuracy) {
	}


	public void dumpWorkingData(int aAccuracy) {
	}


	public void test(DataController aController) {
	}
}
