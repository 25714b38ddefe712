package com.jalrera.MetricConversion;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.google.android.material.tabs.TabLayout;
import com.jalrera.MetricConversion.db.DbType;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void splashBuildsTheDatabaseAndOpensTheTabsWithTheTypes() {
        MainActivity main = start();

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Convert", tabs.getTabAt(0).getText().toString());
        assertEquals("About", tabs.getTabAt(3).getText().toString());

        ListView types = ((ListFragment) convert().getChildFragmentManager().findFragmentByTag("types_fragment")).getListView();
        assertEquals(10, types.getAdapter().getCount());
        assertEquals("Temperature", ((DbType) types.getAdapter().getItem(0)).typeName);
        assertEquals("Power", ((DbType) types.getAdapter().getItem(9)).typeName);
        // The tag of the locale the batch was installed for is stored
        assertEquals("en-US", com.jalrera.MetricConversion.Config.getInstance().getLangTag());
    }
}
