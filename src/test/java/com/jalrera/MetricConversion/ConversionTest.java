/*
 * Robolectric tests that use the Convert tab as a user does: choosing a type and two units,
 * narrowing lists with the search box, typing on the keypad, changing the answer's format and
 * accuracy, swapping units and walking back with the back button. They rely on AppTestBase's tap,
 * pick, keys and text helpers, and compare against the shown text with no-break spaces made plain.
 */
package com.jalrera.MetricConversion;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.jalrera.MetricConversion.db.DbUnit;

import org.junit.Test;

// Picking and doing standard conversions through the Convert tab, as a user does
public class ConversionTest extends AppTestBase {
    // The search box's filter runs on its own thread; wait for it to publish
    private int search(String tag, String text) throws InterruptedException {
        ((EditText) child(tag).getView().findViewById(R.id.search)).setText(text);
        // The loop always runs all 100 rounds of 20 ms, about 2 s, and returns the count after the
        // last one rather than stopping once the list settles.
        int count = -1;
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            count = list(tag).getAdapter().getCount();
        }
        return count;
    }

    @Test
    public void pickTypeFromAndToUnitsWithSearch() throws Exception {
        start();
        tap("types_fragment", "Length");
        // Length lists ten units; after foot is picked the to-list has nine, none of them foot.
        assertEquals(10, list("fromunits_fragment").getAdapter().getCount());
        assertEquals(1, search("fromunits_fragment", "ya"));   // by name
        assertEquals(1, search("fromunits_fragment", "FT"));   // by abbreviation, any case
        tap("fromunits_fragment", "foot");
        ListView to = list("tounits_fragment");
        assertEquals(9, to.getAdapter().getCount());
        for (int i = 0; i < to.getAdapter().getCount(); i++)
            assertFalse(((DbUnit) to.getAdapter().getItem(i)).unitName.equals("foot"));
        assertEquals(3, search("tounits_fragment", "mi"));      // mile, millimetre, micrometre
        tap("tounits_fragment", "mile");
        assertEquals("foot to mile", text(R.id.from_to_text));
    }

    @Test
    public void typeOnTheKeypadAndConvert() {
        start();
        pick("Length", "foot", "metre");
        // An empty field converts 1
        assertEquals("1 ft", text(R.id.question_text));
        assertEquals("0.3048 m", text(R.id.answer_text));

        // Feet and inches: two fields, prev/next between them; a second point is refused
        view(R.id.arg1).requestFocus();
        settle();
        assertTrue(convert().isKeypadVisible());
        // Keys 5, point, point (refused), 5 and delete leave 5. in the feet field; next moves to
        // inches for 3, and convert hides the keypad.
        keys(R.id.button5, R.id.button_point, R.id.button_point, R.id.button5, R.id.button_delete,
                R.id.button_next, R.id.button3, R.id.button_convert);
        assertEquals("5.", ((EditText) view(R.id.arg1)).getText().toString());
        assertFalse(convert().isKeypadVisible());
        assertEquals("5. ft   3 in", text(R.id.question_text));
        // 5 ft 3 in is 63 in, and 63 × 0.0254 m gives 1.6002 m.
        assertEquals("1.6002 m", text(R.id.answer_text));

        // Temperature: the keypad with a sign key, and an empty field converts 0
        FMain.onBackPressed();
        FMain.onBackPressed();
        FMain.onBackPressed();
        settle();
        pick("Temperature", "Celsius", "Delisle");
        // Delisle is 1.5 × (100 − °C), so 0 °C gives 150, and −40 °C, typed as 4, 0 and the sign
        // key, gives 1.5 × 140 = 210.
        assertEquals("150 °De", text(R.id.answer_text));
        view(R.id.arg1).requestFocus();
        settle();
        keys(R.id.button4, R.id.button0, R.id.button_sign, R.id.button_convert);
        assertEquals("-40 °C", text(R.id.question_text));
        assertEquals("210 °De", text(R.id.answer_text));
    }

    @Test
    public void answerFormatsAccuracyAndPanels() {
        start();
        pick("Length", "metre", "foot");
        // One metre is 3.28084 ft, shown in the first format as 3 ft plus 0.28084 × 12 ≈ 3.370079
        // in.
        assertEquals("3 ft   3.370079 in", text(R.id.answer_text));
        Spinner format = (Spinner) view(R.id.format_spinner);
        assertEquals(3, format.getCount());   // foot:inch, decimal, fractions
        format.setSelection(1);
        settle();
        assertEquals("3.28084 ft", text(R.id.answer_text));
        format.setSelection(2);
        settle();
        // The fraction format works in thirty-seconds: 0.28084 × 32 ≈ 8.99, shown as 9/32.
        assertEquals("3 9/32 ft", text(R.id.answer_text));
        format.setSelection(1);
        settle();
        ((Spinner) view(R.id.accuracy_spinner)).setSelection(3);
        settle();
        // Accuracy position 3 cuts the decimal answer to 3.28 ft and stores 3 as the accuracy in
        // Config.
        assertEquals("3.28 ft", text(R.id.answer_text));
        assertEquals(3, com.jalrera.MetricConversion.Config.getInstance().getAccuracy());

        view(R.id.show_formula_button).performClick();
        assertEquals(View.VISIBLE, view(R.id.formula_layout).getVisibility());
        view(R.id.show_exponential_button).performClick();
        assertEquals("3.280839895013123e+0", text(R.id.exponential_text));
        view(R.id.show_formula_button).performClick();
        assertEquals(View.GONE, view(R.id.formula_layout).getVisibility());

        // An inch takes whole and fraction fields
        FMain.onBackPressed();
        FMain.onBackPressed();
        settle();
        tap("fromunits_fragment", "inch");
        tap("tounits_fragment", "centimetre");
        assertEquals(View.VISIBLE, view(R.id.arg3).getVisibility());
        view(R.id.arg1).requestFocus();
        settle();
        // Whole 2, numerator 1 and denominator 2 make 2 1/2 in, and 2.5 × 2.54 gives 6.35 cm.
        keys(R.id.button2, R.id.button_next, R.id.button1, R.id.button_next, R.id.button2, R.id.button_convert);
        assertEquals("2 1/2 in", text(R.id.question_text));
        assertEquals("6.35 cm", text(R.id.answer_text));
    }

    @Test
    public void swapOpensTheReverseConversion() {
        start();
        pick("Weight", "stone", "kilogram");
        assertEquals("kilogram to stone", ((TextView) view(R.id.swap_units_button2)).getText().toString());
        view(R.id.swap_units_button).performClick();
        settle();
        assertEquals("kilogram to stone", text(R.id.from_to_text));
        assertEquals("1 kg", text(R.id.question_text));
        // The reverse conversion starts from 1 kg, which is 0 st plus 2.204623 lb.
        assertEquals("0 st   2.204623 lb", text(R.id.answer_text));
    }

    @Test
    public void backClosesKeypadThenConversionThenMenusThenAsksToLeave() {
        start();
        pick("Area", "acre", "square metre");
        // Each back press undoes one layer: the keypad first, then the conversion, the to-units
        // list and the from-units list.
        view(R.id.arg1).requestFocus();
        settle();
        FMain.onBackPressed();
        assertFalse(convert().isKeypadVisible());
        assertTrue(convert().isConversionVisible());
        FMain.onBackPressed();
        settle();
        assertFalse(convert().isConversionVisible());
        assertTrue(child("tounits_fragment").isVisible());
        FMain.onBackPressed();
        settle();
        assertTrue(child("fromunits_fragment").isVisible());
        FMain.onBackPressed();
        settle();
        assertTrue(child("types_fragment").isVisible());
        // With the confirm-leave setting on, back on the types list opens a dialog instead of
        // finishing, and its positive button finishes the activity.
        setting(com.jalrera.MetricConversion.Config.CONFIG_ALLOWCONFIRMLEAVEBACKBUTTON, true);
        FMain.onBackPressed();
        assertFalse(FMain.isFinishing());
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(FMain.isFinishing());
    }
}
