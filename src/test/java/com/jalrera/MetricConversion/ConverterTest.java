/*
 * Runs StandardConverter against the unit data that DataController installs, and checks raw
 * answers, formatted answers, formulas, working steps and argument parsing. Each case calls
 * prepare with the data, a type number and two unit numbers, then convert with up to three
 * argument strings. Results are then read from FAnswerRaw, getQuestion, getAnswer and the generate
 * methods, so those reads need a convert first. A later prepare and convert replace the earlier
 * result.
 */
package com.jalrera.MetricConversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;

import java.text.ParseException;
import java.util.Locale;

// StandardConverter's rules over the unit data in res/raw/batch
public class ConverterTest extends AppTestBase {
    private DataController FData;
    private StandardConverter FConverter;

    /**
     * JUnit runs this before every test, so each test gets a newly installed database and a
     * converter with no earlier prepare or convert.
     */
    @Before
    public void installBatch() throws Exception {
        FData = new DataController(RuntimeEnvironment.getApplication());
        // Installs for Locale.US with null as the last argument; the history test passes old rows
        // in that place, so here nothing is restored.
        FData.initDatabase(false, true, Locale.US, null);
        FConverter = new StandardConverter();
    }

    /**
     * Fills only the first argument: the two empty strings leave the sub-unit and fraction fields
     * unused, which subUnitAndFractionInput shows are ignored unless both are given. Returns the
     * unrounded answer.
     */
    private double convert(int type, int from, int to, String arg) throws Exception {
        FConverter.prepare(FData, type, from, to);
        FConverter.convert(arg, "", "");
        return FConverter.FAnswerRaw;
    }

    @Test
    public void temperatureScalesBothWays() throws Exception {
        // Each row is read by position, and unit numbers are cast from double, so every row needs
        // exactly four entries.
        double[][] cases = {   // from, to, value, answer
            {1, 2, 100, 212}, {2, 1, -40, -40}, {1, 3, 0, 273.15}, {3, 1, 0, -273.15}, {1, 4, 100, 671.67},
            {4, 2, 491.67, 32}, {1, 5, 100, 33}, {5, 1, 33, 100}, {1, 6, 100, 80}, {6, 2, 80, 212},
            {1, 7, 100, 60}, {7, 1, 7.5, 0}, {1, 8, 0, 150}, {1, 8, 100, 0}, {8, 1, 150, 0},
            {2, 8, 32, 150}, {8, 2, 0, 212}, {3, 8, 273.15, 150}, {8, 7, 0, 60}};
        // The message names the units so that a failing row can be found; the tolerance is
        // absolute, 1e-9 of a degree.
        for (double[] c : cases)
            assertEquals(c[0] + " to " + c[1], c[3], convert(1, (int) c[0], (int) c[1], String.valueOf(c[2])), 1e-9);
        // Celsius to Fahrenheit stops at absolute zero
        assertEquals(-459.67, convert(1, 1, 2, "-300"), 1e-9);
        // The question is clamped as well, so the -300 that was typed shows as -273.15.
        assertEquals("-273.15 °C", FConverter.getQuestion(" "));
    }

    @Test
    public void unitDataGivesKnownFactors() throws Exception {
        double[][] cases = {   // type, from, to, answer for 1
            {2, 5, 2, 1.609344}, {2, 8, 3, 2.54}, {2, 4, 6, 1 / 914.4}, {2, 9, 1, 1852}, {2, 10, 4, 0.001},
            {3, 6, 1, 4046.8564224}, {3, 2, 3, 100}, {3, 5, 6, 640},
            {4, 4, 1, 3.785411784}, {4, 5, 9, 160}, {4, 10, 11, 1728},
            {5, 5, 1, 0.45359237}, {5, 7, 5, 14}, {5, 1, 5, 1 / 0.45359237}, {5, 3, 2, 0.001},
            {7, 6, 4, 168}, {7, 7, 5, 365.25}, {7, 4, 2, 3600000},
            {13, 6, 4, 2 * Math.PI}, {13, 1, 3, 3600}, {14, 4, 5, 14.695948775513}, {14, 3, 2, 100},
            {15, 4, 1, 745.69987158227022}, {15, 2, 6, 3412.14163312794}};
        // The tolerance scales with the answer: for 3600000 it is 0.0036, while 1e-9 alone would
        // fail on rounding in large factors.
        for (double[] c : cases)
            assertEquals(c[0] + ": " + c[1] + " to " + c[2], c[3],
                    convert((int) c[0], (int) c[1], (int) c[2], "1"), c[3] * 1e-9);
    }

    @Test
    public void answerFormatsAndAccuracy() throws Exception {
        // getAnswer writes into this wrapper when the leading unit comes out zero, as checked
        // below.
        BooleanWrapper capped = new BooleanWrapper();
        convert(2, 1, 6, "1");   // metre to yard: yard, foot and inch
        assertEquals(2, FConverter.FNumToFactors);
        assertEquals("yard:foot:inch", FConverter.getAnswerFormatStr(2, "d", "f"));
        // The first argument picks the style, traced for 1 m = 1.0936133 yd: 2 splits yards into
        // feet and then inches (0.0936133 yd is 0.2808399 ft, which is 3.370079 in), 1 stops at
        // feet, 0 gives decimal yards, and -1 gives a fraction.
        assertEquals("1 yd   0 ft   3.370079 in", FConverter.getAnswer(2, capped, 0, " "));
        assertEquals("1 yd   0.2808399 ft", FConverter.getAnswer(1, capped, 0, " "));
        assertEquals("1.093613 yd", FConverter.getAnswer(0, capped, 0, " "));
        // An accuracy of 3 keeps three significant digits, so 1.093613 becomes 1.09.
        assertEquals("1.09 yd", FConverter.getAnswer(0, capped, 3, " "));
        // The fractional 0.0936 yd is written as the nearest 32nd, 3/32 (0.09375).
        assertEquals("1 3/32 yd", FConverter.getAnswer(-1, capped, 0, " "));
        convert(2, 8, 7, "-18");   // a negative answer keeps its fraction
        assertEquals("-1 1/2 ft", FConverter.getAnswer(-1, capped, 0, " "));
        // Index 3 is past FNumToFactors, which is 2, so there is no answer.
        assertEquals("??", FConverter.getAnswer(3, capped, 0, " "));
        // A zero leading unit is flagged so the caller can fall back to decimal
        convert(2, 8, 6, "1");
        // One inch is 0 whole yards, which trips the flag.
        FConverter.getAnswer(2, capped, 0, " ");
        assertEquals(true, capped.n);
        // Explicit accuracy pads with zeros; tiny and huge answers go exponential
        assertEquals("1.500000 km", format(2, 1, 2, "1500", 7));
        assertEquals("1e-9 km", format(2, 10, 2, "1", 0));
        assertEquals("1.609344e+12 m", format(2, 5, 1, "1000000000", 0));
    }

    /**
     * Reads the decimal style (index 0) with a new flag that nothing checks.
     */
    private String format(int type, int from, int to, String arg, int accuracy) throws Exception {
        convert(type, from, to, arg);
        return FConverter.getAnswer(0, new BooleanWrapper(), accuracy, " ");
    }

    @Test
    public void subUnitAndFractionInput() throws Exception {
        // Stone has a sub-unit field, so prepare chooses the optional sub-unit argument type; 2 st
        // 7 lb is 2 × 14 + 7 = 35 lb.
        FConverter.prepare(FData, 5, 7, 1);   // stone and pounds to kilograms
        assertEquals(ConverterBase.ArgsType.ArgsType_UnitOptionalSubUnit, FConverter.FArgsType);
        FConverter.convert("2", "7", "");
        assertEquals(35 * 0.45359237, FConverter.FAnswerRaw, 1e-9);
        assertEquals("2 st   7 lb", FConverter.getQuestion(" "));
        FConverter.prepare(FData, 2, 8, 4);   // inches with a fraction to millimetres
        assertEquals(ConverterBase.ArgsType.ArgsType_UnitOptionalFraction, FConverter.FArgsType);
        // With both fraction fields given, the decimal part of the first argument is dropped: 3 +
        // 1/4 = 3.25 in.
        FConverter.convert("3.9", "1", "4");
        assertEquals(3.25 * 25.4, FConverter.FAnswerRaw, 1e-9);
        FConverter.convert("3.9", "1", "");   // half a fraction is ignored
        assertEquals(3.9 * 25.4, FConverter.FAnswerRaw, 1e-9);
        // A non-numeric numerator leaves no answer, and getAnswer shows ?? instead of throwing.
        FConverter.convert("3", "x", "4");    // bad input gives no answer
        assertEquals("??", FConverter.getAnswer(0, new BooleanWrapper(), 0, " "));
    }

    @Test
    public void formulaAndWorking() throws Exception {
        convert(1, 2, 1, "212");
        // The formula comes as tokens: a label, then the numerator and denominator between marker
        // strings, ending with an empty string. Here it reads °C = (°F - 32) / 1.8.
        assertArrayEquals(new String[] {"°C = ", "<numerator>", "°F - 32", "</numerator>", "<denominator>", "1.8",
                "</denominator>", ""}, FConverter.generateFormulaData(0));
        assertEquals("°C = ", FConverter.generateWorkingData(0).get(1)[0]);
        // From and to are both unit 7 of type 2, so the feet and inches typed in are turned into
        // feet: 5 ft 3 in is 5 + 3/12 = 5.25 ft.
        FConverter.prepare(FData, 2, 7, 7);   // feet and inches to feet: the last step is from inches
        FConverter.convert("5", "3", "");
        java.util.ArrayList<String[]> working = FConverter.generateWorkingData(0);
        assertArrayEquals(new String[] {"ft = ", "5.25", ""}, working.get(working.size() - 1));
        convert(1, 1, 8, "20");
        // This formula is a single line with no fraction markers, and it produces no working
        // steps.
        assertArrayEquals(new String[] {"°De = ", "(100 - °C ) * 1.5", ""}, FConverter.generateFormulaData(0));
        assertEquals(0, FConverter.generateWorkingData(0).size());
    }

    @Test
    public void argumentsMustParseWhole() throws Exception {
        // An empty argument reads as zero instead of failing.
        assertEquals(0d, FConverter.argToFloat(""), 0);
        assertEquals(-3.5d, FConverter.argToFloat("-3.5"), 0);
        // Each string must parse whole: a second point, trailing letters, a lone sign or point,
        // and exponent form all throw ParseException.
        for (String bad : new String[] {"1.2.3", "12x", "-", ".", "1e5"}) {
            try {
                FConverter.argToFloat(bad);
                fail(bad + " accepted");
            } catch (ParseException expected) {
            }
        }
    }
}
