/*
 * Starts the app through AppTestBase, prints the tab titles and the text of each row in the types
 * list, then draws the whole window into a PNG. The native graphics mode makes drawing produce
 * real pixels. The qualifiers fix a 360 by 640 dp screen at extra-high density, so the picture has
 * the same size on every run.
 */
package com.jalrera.MetricConversion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (the README's start command), prints what the main screen
 * shows and writes a picture of it to target/app-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {
    @Test
    public void run() throws Exception {
        MainActivity main = start();

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        StringBuilder out = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++)
            out.append(" [").append(tabs.getTabAt(i).getText()).append("]");
        ListFragment types = (ListFragment) child("types_fragment");
        ListAdapter adapter = types.getListView().getAdapter();
        out.append("\nTypes:");
        for (int i = 0; i < adapter.getCount(); i++) {
            // Asks the adapter for each row with no view to reuse, so every row is built fresh and
            // read through its type_row_text view.
            View row = adapter.getView(i, null, types.getListView());
            out.append("\n  ").append(((TextView) row.findViewById(R.id.type_row_text)).getText());
        }
        System.out.println(out);

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so target must already exist.
        try (FileOutputStream file = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("Picture of the screen: target/app-start.png");
    }
}
