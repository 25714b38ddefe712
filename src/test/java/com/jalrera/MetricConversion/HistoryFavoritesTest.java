/*
 * Drives MainActivity through AppTestBase's helpers and reads the History and Favorites tabs' list
 * adapters to check what a user sees after converting, opening, adding and deleting. Conversions
 * are made by picking a type and two units, then backing out of the unit lists before the next
 * one. History times are whole seconds, so sleeps keep one conversion newer than the last. The
 * last test works on DataController and the history repository directly, with no activity.
 */
package com.jalrera.MetricConversion;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.jalrera.MetricConversion.db.DbConversionHistory;
import com.jalrera.MetricConversion.db.DbConversionHistoryRepo;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;

// History, favorites and VIEW links as a user runs them
public class HistoryFavoritesTest extends AppTestBase {

    /**
     * Index 1 is used for History and 2 for Favorites; selectTab returns the tab's fragment, whose
     * list view is read.
     */
    private ListView tab(int index) {
        return ((ListFragment) selectTab(index)).getListView();
    }

    /**
     * The two tabs' adapters hold different item types, so the text is taken from whichever type
     * the row is.
     */
    private String row(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        return item instanceof HistoryFragment.ConversionHistoryListItem
                ? ((HistoryFragment.ConversionHistoryListItem) item).itemText
                : ((FavoritesFragment.FavoritesListItem) item).itemText;
    }

    // History times are whole seconds: let one pass, so that the next conversion is newer
    private void later() throws InterruptedException {
        // 1100 ms rather than 1000, so that the clock surely moves on to the next whole second.
        Thread.sleep(1100);
    }

    // Taps each row's delete button before the first slide-out ends
    private void deleteRows(ListView list, int buttonId, int... positions) {
        // All the buttons are tapped before the looper runs, so the positions still refer to the
        // original rows and not to a list that has already shrunk.
        for (int position : positions)
            list.getChildAt(position).findViewById(buttonId).performClick();
        // Lets one second of posted and delayed work, such as the slide-out, run before the
        // adapter is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    @Test
    public void historyListsNewestFirstOpensAndDeletes() throws Exception {
        start();
        pick("Length", "foot", "metre");
        later();
        // Two back presses lead to the from-units list of the same type, where the next tap
        // begins; after the second conversion, three lead back to the types list for pick.
        FMain.onBackPressed();
        FMain.onBackPressed();
        settle();
        tap("fromunits_fragment", "mile");
        tap("tounits_fragment", "kilometre");
        later();
        FMain.onBackPressed();
        FMain.onBackPressed();
        FMain.onBackPressed();
        settle();
        pick("Length", "foot", "metre");   // a repeat moves to the top
        ListView history = tab(1);
        // The repeat did not add a row: there are still two, and the refreshed one sorts first.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("foot to metre", row(history, 0));
        assertEquals("mile to kilometre", row(history, 1));

        later();
        // Opening a row counts as a new conversion, so it moves to the top; the sleep before it
        // gives it a later time.
        shadowOf(history).performItemClick(1);
        settle();
        assertEquals("mile to kilometre", text(R.id.from_to_text));

        history = tab(1);
        assertEquals("mile to kilometre", row(history, 0));
        deleteRows(history, R.id.history_delete_button, 0, 1);
        assertEquals(0, history.getAdapter().getCount());
        // Deleting in the list also removes the rows that DataController holds.
        assertEquals(0, androidx.lifecycle.ViewModelProviders.of(FMain).get(DataModel.class)
                .getDataController().getConversionHistory().size());
    }

    @Test
    public void favoritesAddListOpenAndDelete() {
        start();
        pick("Volume", "US gallon", "litre");
        View add = view(R.id.add_favorites_button);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        settle();
        // The button hides once the conversion is a favorite.
        assertEquals(View.GONE, add.getVisibility());

        ListView favorites = tab(2);
        assertEquals(1, favorites.getAdapter().getCount());
        assertEquals("US gallon to litre", row(favorites, 0));
        shadowOf(favorites).performItemClick(0);
        settle();
        // The favorite opens with a question of 1 in the from unit.
        assertEquals("1 gal (US)", text(R.id.question_text));
        assertEquals(View.GONE, view(R.id.add_favorites_button).getVisibility());   // already a favorite

        FMain.onBackPressed();
        settle();
        tap("tounits_fragment", "millilitre");
        // Gallon to millilitre is not a favorite yet, so the button can be tapped again, and the
        // list grows to two.
        view(R.id.add_favorites_button).performClick();
        favorites = tab(2);
        assertEquals(2, favorites.getAdapter().getCount());
        deleteRows(favorites, R.id.favorite_delete_button, 0, 1);
        assertEquals(0, favorites.getAdapter().getCount());
    }

    @Test
    public void viewLinkOpensItsConversion() {
        start();
        // The link's query gives the type, from and to as numbers.
        FMain.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.unitsapp.example/convert?type=5&from=5&to=1")));
        settle();
        assertEquals("pound to kilogram", text(R.id.from_to_text));

        // An unknown type opens the types list; a non-numeric id is ignored
        FMain.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.unitsapp.example/convert?type=99&from=1&to=2")));
        settle();
        assertTrue(child("types_fragment").isVisible());
        assertTrue(!convert().isConversionVisible());
        FMain.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.unitsapp.example/convert?type=2&from=x&to=1")));
        settle();
        // A from value of x is not a number, so the link is ignored and the types list stays.
        assertTrue(child("types_fragment").isVisible());

        // A link that starts the app once it is installed
        FMain.finish();
        // A new activity is built with the VIEW intent, so the link is read at start-up rather
        // than by onNewIntent.
        FMain = org.robolectric.Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.unitsapp.example/convert?type=1&from=1&to=2"))).setup().get();
        settle();
        assertEquals("Celsius to Fahrenheit", text(R.id.from_to_text));
        // The answer 32 °F means the question opened at 0 °C.
        assertEquals("32 °F", text(R.id.answer_text));
    }

    @Test
    public void historyKeepsTwentyAndDropsOrphansOnBatchInstall() throws Exception {
        DataController data = new DataController(org.robolectric.RuntimeEnvironment.getApplication());
        data.initDatabase(false, true, java.util.Locale.US, null);
        ArrayList<DbConversionHistory> rows = new ArrayList<>();
        // Builds 20 distinct type-2 pairs in order 1→2 … 1→10, 2→1, 2→3 … 2→10, 3→1, 3→2, with
        // times 1000 to 1019, so 1→2 is the oldest and 1→3 has time 1001.
        for (int from = 1; rows.size() < 20; from++) {
            for (int to = 1; to <= 10 && rows.size() < 20; to++) {
                if (from == to) continue;
                DbConversionHistory row = new DbConversionHistory();
                row.typeNum = 2;
                row.fromUnitNum = from;
                row.toUnitNum = to;
                row.dateTime = 1000 + rows.size();
                rows.add(row);
            }
        }
        DbConversionHistoryRepo.insertItems(data.FDatabase, rows);
        // 4→1 is not among the 20 rows, so this makes a 21st, and the oldest row is dropped to
        // keep 20.
        data.saveConversionHistoryTransaction(2, 4, 1);
        assertEquals(20, data.getConversionHistory().size());
        assertNull(DbConversionHistoryRepo.getItem(data.FDatabase, 2, 1, 2));   // the oldest went
        // 1→3 already exists, so no row is added and only its time moves past 1001.
        data.saveConversionHistoryTransaction(2, 1, 3);   // a repeat is only refreshed
        assertEquals(20, data.getConversionHistory().size());
        assertTrue(DbConversionHistoryRepo.getItem(data.FDatabase, 2, 1, 3).dateTime > 1001);

        // History restored from an old install loses rows whose units the batch lacks
        ArrayList<DbConversionHistory> old = new ArrayList<>();
        DbConversionHistory orphan = new DbConversionHistory();
        orphan.typeNum = 2;
        orphan.fromUnitNum = 77;
        orphan.toUnitNum = 1;
        old.add(orphan);
        // The count stays at 20, so the restored row with unit 77 was not added.
        data.initDatabase(false, true, java.util.Locale.US, old);
        assertEquals(20, data.getConversionHistory().size());
    }
}
