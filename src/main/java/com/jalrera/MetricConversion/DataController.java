/*
 * Wraps one writable SQLite database for a unit-conversion app and sends reads and writes through
 * the Db*Repo helpers. The Context constructor opens the database, and initDatabase then builds
 * the seven tables from a raw SQL script when any is missing and loads a locale-specific batch of
 * types, units, factors and imp factors from a JSON raw resource. Reloading the batch also removes
 * history entries and favorites whose units no longer exist. History and favorites are keyed by
 * (typeNum, fromUnitNum, toUnitNum) and stamped with Unix seconds, and each save, delete or
 * currency replace runs in its own transaction.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrera.MetricConversion.db.DbConversionHistory;
import com.jalrera.MetricConversion.db.DbConversionHistoryRepo;
import com.jalrera.MetricConversion.db.DbCurrency;
import com.jalrera.MetricConversion.db.DbCurrencyRepo;
import com.jalrera.MetricConversion.db.DbFactor;
import com.jalrera.MetricConversion.db.DbFactorRepo;
import com.jalrera.MetricConversion.db.DbFavorite;
import com.jalrera.MetricConversion.db.DbFavoriteRepo;
import com.jalrera.MetricConversion.db.DbImpFactor;
import com.jalrera.MetricConversion.db.DbImpFactorRepo;
import com.jalrera.MetricConversion.db.DbType;
import com.jalrera.MetricConversion.db.DbTypeRepo;
import com.jalrera.MetricConversion.db.DbUnit;
import com.jalrera.MetricConversion.db.DbUnitRepo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataController {
    /**
     * Application context, used to open raw resources and to derive locale-specific contexts in
     * installBatchForLocale.
     */
    protected Context FContext = null;
    private DbOpenHelper FDbHelper = null;
    /**
     * The single open handle shared by every method; it stays open until closeDatabase is called.
     */
    protected SQLiteDatabase FDatabase = null;

    /**
     * Leaves every field null, so any database method on an instance built this way throws
     * NullPointerException.
     */
    public DataController() { }

    public DataController(Context context)
    {
        // Keeping the application context rather than the caller's context avoids holding a
        // short-lived activity alive through this object.
        this.FContext = context.getApplicationContext();
        this.FDbHelper = new DbOpenHelper(this.FContext);
        // Opened once here; every later call reuses this handle instead of asking the helper
        // again.
        this.FDatabase = this.FDbHelper.getWritableDatabase();
    }

    /**
     * After this call the handle is closed, and any further query or transaction on this instance
     * fails.
     */
    public void closeDatabase() { this.FDatabase.close(); }

    /**
     * Static and given the database explicitly, so it can run a script against any open database,
     * not only this instance's handle.
     */
    public static void executeSqlScript(Context context, SQLiteDatabase db, int resourceId) throws Exception {

        InputStream inputStream = context.getResources().openRawResource(resourceId);

        char[] buffer = new char[1024];
        int count;
        StringBuilder fileText = new StringBuilder();

        try (Reader in = new InputStreamReader(inputStream, "UTF-8")) {
            // read returns -1 at end of stream, which ends the loop; a read of 0 characters
            // appends nothing.
            while ((count = in.read(buffer, 0, buffer.length)) >= 0) {
                fileText.append(buffer, 0, count);
            }
        }

        String script = fileText.toString();
        // Windows line breaks become spaces so a statement spread over several lines stays one
        // statement; bare newlines remain and SQLite treats them as whitespace.
        script = script.replace("\r\n", " ");
        // Semicolons are the only statement separator, so the script may use them only to end
        // statements.
        String[] scriptArray = script.split(";");
        for (String scriptLine : scriptArray) {
            scriptLine = scriptLine.trim();
            // Blank pieces are skipped; for example "CREATE TABLE A(x);\r\nCREATE TABLE B(y);"
            // splits into three pieces, and the last is empty after trim.
            if (!scriptLine.equals("")) { db.execSQL(scriptLine);  }
        }
    }

    /**
     * The two flags force work; when false, the current state of the database decides whether the
     * work is still needed.
     */
    public void initDatabase(boolean createDatabase,
                                boolean installBatch,
                                Locale locale,
                                ArrayList<DbConversionHistory> conversionHistory) throws Exception {
        // Any missing table forces the creation script, covering a database left half-built.
        if (!createDatabase) { if (!isCreated()) { createDatabase = true; } }
        // New tables start empty, so creating always implies loading the batch; an empty batch
        // table also forces it. Example: both flags false, all tables present, Units empty, so
        // installBatch becomes true.
        if (!installBatch) { if (createDatabase || !isBatchInstalled()) { installBatch = true; } }

        // Nothing to do, so no transaction is opened.
        if (!createDatabase && !installBatch) { return; }

        // Schema, history and batch all commit together; an exception skips
        // setTransactionSuccessful and endTransaction rolls everything back.
        this.FDatabase.beginTransaction();
        try
        {
            if (createDatabase) { this.createDatabase(R.raw.createmetricdata); }
            if (installBatch) {
               // The given history is inserted before the batch load so that the orphan cleanup
               // inside installBatchForLocale removes entries whose units the new batch lacks;
               // null or empty lists skip the insert.
               if (conversionHistory != null) {
                   if (conversionHistory.size() > 0) { DbConversionHistoryRepo.insertItems(this.FDatabase, conversionHistory); }
               }
               this.installBatchForLocale(locale);
            }
            this.FDatabase.setTransactionSuccessful();
        }
        finally { this.FDatabase.endTransaction(); }
    }

    /**
     * Looks the name up in sqlite_master with a bound parameter; any returned row means the table
     * exists.
     */
    public boolean isTablePresent(String tableName) {
        boolean result = false;
        Cursor cur = this.FDatabase.rawQuery("SELECT name FROM sqlite_master where type = 'table' and name= ?", new String[]{tableName});
        if (cur != null) {
            try {
                int rowCount = cur.getCount();
                result = rowCount > 0;
            }
            finally { cur.close(); }
        }
        return result;
    }

    /**
     * tableName is joined into the SQL text rather than bound, so it must be an existing table
     * name; COUNT(*) yields one row, 0 for an empty table.
     */
    public int getItemCount(String tableName) {
        int rowCount = 0;
        String sql = "SELECT COUNT(*) AS itemCount " +
                " FROM " + tableName;
        Cursor cur = this.FDatabase.rawQuery(sql, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) { rowCount = cur.getInt(0); }
            }
            finally { cur.close(); }
        }
        return rowCount;
    }

    // Check to make sure all seven tables exist, in case the user killed the app while creating the
    // database originally.  If any do not exist then the tables are re-created.
    public boolean isCreated() {
        if (!this.isTablePresent("Types")) { return false; }
        if (!this.isTablePresent("Units")) { return false; }
        if (!this.isTablePresent("Factors")) { return false; }
        if (!this.isTablePresent("ImpFactors")) { return false; }
        if (!this.isTablePresent("Currencies")) { return false; }
        if (!this.isTablePresent("ConversionHistory")) { return false; }
        if (!this.isTablePresent("Favorites")) { return false; }
        return true;
    }

    /**
     * Only the four batch tables are checked; currencies, history and favorites may be empty. The
     * tables must already exist, since counting a missing table throws.
     */
    public boolean isBatchInstalled() {
        if (this.getItemCount("Types") == 0) { return false; }
        if (this.getItemCount("Units") == 0) { return false; }
        if (this.getItemCount("Factors") == 0) { return false; }
        if (this.getItemCount("ImpFactors") == 0) { return false; }
        return true;
    }

    private void createDatabase(int scriptRes) throws Exception {
        executeSqlScript(this.FContext, this.FDatabase, scriptRes);
    }

    /**
     * When called from initDatabase, the deletes and inserts here run inside that caller's
     * transaction, so a failure restores the old batch.
     */
    public void installBatchForLocale(Locale locale) throws IOException, JSONException, Exception {
        // delete all existing 'batch' data
        DbTypeRepo.deleteAllItems(this.FDatabase);
        DbUnitRepo.deleteAllItems(this.FDatabase);
        DbFactorRepo.deleteAllItems(this.FDatabase);
        DbImpFactorRepo.deleteAllItems(this.FDatabase);

        // create a new context for the requested locale
        Configuration localeConfig = new Configuration(this.FContext.getResources().getConfiguration());
        // The copied Configuration leaves the app's own configuration untouched; the derived
        // context resolves R.raw.batch for the requested locale.
        localeConfig.setLocale(locale);
        Context localeContext = this.FContext.createConfigurationContext(localeConfig);

        // get batch (JSON format) from the resources of the locale-specific context
        JSONObject jsonObject = parseJSONResource(localeContext, R.raw.batch);

        // insert new 'batch' data
        JSONArray jsonArray = jsonObject.getJSONArray("types");
        // Each getJSONArray throws JSONException when its key is missing, after the old batch rows
        // have already been deleted.
        DbTypeRepo.insertItemsFromJSON(this.FDatabase, jsonArray);
        jsonArray = jsonObject.getJSONArray("units");
        DbUnitRepo.insertItemsFromJSON(this.FDatabase, jsonArray);
        jsonArray = jsonObject.getJSONArray("factors");
        DbFactorRepo.insertItemsFromJSON(this.FDatabase, jsonArray);
        jsonArray = jsonObject.getJSONArray("impfactors");
        DbImpFactorRepo.insertItemsFromJSON(this.FDatabase, jsonArray);

        // delete orphaned history items (i.e. no parent in Units table)
        this.deleteOrphanedConversionHistory(this.FDatabase);

        // delete orphaned favorites (i.e. no parent in Units table)
        this.deleteOrphanedFavorites(this.FDatabase);
    }

    /**
     * readLine drops line terminators and the lines are joined with nothing between them; the
     * whole text must parse as one top-level JSON object.
     */
    private JSONObject parseJSONResource(Context context, int resourceId) throws IOException, JSONException
    {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        StringBuffer strBuffer = new StringBuffer();
        String line;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            while ((line = reader.readLine()) != null) { strBuffer.append(line); }
        }
        return new JSONObject(strBuffer.toString());
    }

    /**
     * These getters delegate straight to the repositories on the shared handle; units, factors and
     * imp factors are addressed by typeNum plus unit numbers.
     */
    public ArrayList<DbType> getTypes() { return DbTypeRepo.getItems(this.FDatabase); }

    public DbType getType(int typeNum) { return DbTypeRepo.getItem(this.FDatabase, typeNum); }

    public DbUnit getUnit(int typeNum, int unitNum) { return DbUnitRepo.getItem(this.FDatabase, typeNum, unitNum); }

    public ArrayList<DbUnit> getUnits(int typeNum, boolean includeCurrencies) {
        return DbUnitRepo.getItems(this.FDatabase, typeNum, includeCurrencies);
    }

    public DbFactor getFactor(int typeNum, int fromUnitNum) { return DbFactorRepo.getItem(this.FDatabase, typeNum, fromUnitNum); }

    public DbImpFactor getImpFactor(int typeNum, int unitNum1, int unitNum2) {
        return DbImpFactorRepo.getItem(this.FDatabase, typeNum, unitNum1, unitNum2);
    }

    public ArrayList<DbConversionHistory> getConversionHistory() { return DbConversionHistoryRepo.getItems(this.FDatabase); }

    /**
     * Inner joins drop entries whose units are missing, and rows come newest first. FROMUNIT and
     * TOUNIT in the format are replaced by unit names, e.g. "FROMUNIT to TOUNIT" becomes "Meter to
     * Foot".
     */
    public ArrayList<HistoryFragment.ConversionHistoryListItem> getConversionHistoryList(String listItemFormat) {
        String sql = "SELECT h.historyId, h.typeNum, h.fromUnitNum, h.toUnitNum, fu.unitName AS fromUnitName, tu.unitName AS toUnitName " +
                " FROM ConversionHistory AS h" +
                " JOIN Units AS fu ON h.typeNum = fu.typeNum AND h.fromUnitNum = fu.unitNum" +
                " JOIN Units AS tu ON h.typeNum = tu.typeNum AND h.toUnitNum = tu.unitNum" +
                " ORDER BY h.dateTime DESC";

        Cursor cur = this.FDatabase.rawQuery(sql, null);
        ArrayList<HistoryFragment.ConversionHistoryListItem> conversionHistoryList = new ArrayList<>();
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    int rowCount = cur.getCount();
                    int counter = 0;
                    // Bounded both by the row count and by isAfterLast, so the loop stops when
                    // either limit is reached.
                    while ((counter < rowCount) && (!cur.isAfterLast())) {
                        HistoryFragment.ConversionHistoryListItem item = new HistoryFragment.ConversionHistoryListItem();
                        item.historyId = cur.getInt(0);
                        item.typeNum = cur.getInt(1);
                        item.fromUnitNum = cur.getInt(2);
                        item.toUnitNum = cur.getInt(3);
                        item.itemText = listItemFormat.replace("FROMUNIT", cur.getString(4))
                                .replace("TOUNIT", cur.getString(5));
                        conversionHistoryList.add(item);
                        cur.moveToNext();
                        counter++;
                    }
                }
            }
            finally { cur.close(); }
        }
        return conversionHistoryList;
    }

    /**
     * Acts as an upsert: an existing triple only gets a new timestamp, which moves it to the top
     * of the newest-first list, while a new triple is inserted.
     */
    public void saveConversionHistoryTransaction(int typeNum, int fromUnitNum, int toUnitNum) {
        this.FDatabase.beginTransaction();
        try {
            // Unix time in seconds, the unit stored in dateTime.
            long dateTime = System.currentTimeMillis() / 1000L;
            DbConversionHistory conversionHistory =
                    DbConversionHistoryRepo.getItem(this.FDatabase, typeNum, fromUnitNum, toUnitNum);
            if (conversionHistory == null) {
                // The count is read only for a new triple, since refreshing a timestamp leaves the
                // number of entries unchanged.
                int itemCount = DbConversionHistoryRepo.getItemCount(this.FDatabase);
                // history holds at most MAX_ITEMS entries; drop the oldest before adding a new one
                if (itemCount == DbConversionHistoryRepo.MAX_ITEMS) {
                    DbConversionHistoryRepo.deleteOldestItem(this.FDatabase);
                }
                conversionHistory = new DbConversionHistory();
                conversionHistory.typeNum = typeNum;
                conversionHistory.fromUnitNum = fromUnitNum;
                conversionHistory.toUnitNum = toUnitNum;
                conversionHistory.dateTime = dateTime;
                DbConversionHistoryRepo.insertItem(this.FDatabase, conversionHistory);
            }
            else {
                DbConversionHistoryRepo.updateItemDateTime(this.FDatabase, conversionHistory.historyId, dateTime);
            }
            this.FDatabase.setTransactionSuccessful();
        }
        finally { this.FDatabase.endTransaction(); }
    }

    /**
     * Deletes by primary key inside its own transaction.
     */
    public void deleteConversionHistoryTransaction(int historyId) {
        this.FDatabase.beginTransaction();
        try {
            DbConversionHistoryRepo.deleteItem(this.FDatabase, historyId);
            this.FDatabase.setTransactionSuccessful();
        }
        finally { this.FDatabase.endTransaction(); }
    }

    /**
     * LEFT JOIN keeps every history row, and a null unitNum from fu or tu means that unit is gone.
     * Example: entry (type 3, from 5, to 7) with no Units row (3, 7) gives null in column 3, so
     * its id is collected.
     */
    public void deleteOrphanedConversionHistory(SQLiteDatabase db) {
        String sql = "SELECT h.historyId, h.typeNum, fu.unitNum AS fromUnitNum, tu.unitNum AS toUnitNum " +
                " FROM ConversionHistory AS h" +
                " LEFT JOIN Units AS fu ON h.typeNum = fu.typeNum AND h.fromUnitNum = fu.unitNum" +
                " LEFT JOIN Units AS tu ON h.typeNum = tu.typeNum AND h.toUnitNum = tu.unitNum" +
                " ORDER BY h.historyId";
        Cursor cur = db.rawQuery(sql, null);
        ArrayList<Integer> conversionHistoryIdList = new ArrayList<>();
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    int rowCount = cur.getCount();
                    int counter = 0;
                    while ((counter < rowCount) && (!cur.isAfterLast())) {
                        Integer itemData = cur.getInt(0);
                        boolean deleteItem = false;
                        // Column 1 comes from the history row itself, while columns 2 and 3 come
                        // from the joined Units rows; any null marks the row for deletion.
                        if (cur.isNull(1)) { deleteItem = true; }
                        else if (cur.isNull(2)) { deleteItem = true; }
                        else if (cur.isNull(3)) { deleteItem = true; }
                        if (deleteItem) { conversionHistoryIdList.add(itemData); }
                        cur.moveToNext();
                        counter++;
                    }
                }
            }
            finally { cur.close(); }
        }
        // Deletion runs after the cursor is closed and removes all collected ids in a single
        // repository call.
        if (conversionHistoryIdList.size() > 0) {
            DbConversionHistoryRepo.deleteItems(db, conversionHistoryIdList);
        }
    }

    public DbFavorite getFavorite(int typeNum, int fromUnitNum, int toUnitNum) {
        return DbFavoriteRepo.getItem(this.FDatabase, typeNum, fromUnitNum, toUnitNum);
    }

    /**
     * Same shape as the history list: inner joins hide favorites with missing units, the newest
     * come first, and the format placeholders are filled with unit names.
     */
    public ArrayList<FavoritesFragment.FavoritesListItem> getAllFavorites(String listItemFormat) {
        String sql = "SELECT f.favoriteId, f.typeNum, f.fromUnitNum, f.toUnitNum, fu.unitName AS fromUnitName, tu.unitName AS toUnitName " +
                " FROM Favorites AS f" +
                " JOIN Units AS fu ON f.typeNum = fu.typeNum AND f.fromUnitNum = fu.unitNum" +
                " JOIN Units AS tu ON f.typeNum = tu.typeNum AND f.toUnitNum = tu.unitNum" +
                " ORDER BY f.dateTime DESC";
        Cursor cur = this.FDatabase.rawQuery(sql, null);
        ArrayList<FavoritesFragment.FavoritesListItem> favoritesList = new ArrayList<>();
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    int rowCount = cur.getCount();
                    int counter = 0;
                    while ((counter < rowCount) && (!cur.isAfterLast())) {
                        FavoritesFragment.FavoritesListItem item = new FavoritesFragment.FavoritesListItem();
                        item.favoriteId = cur.getInt(0);
                        item.typeNum = cur.getInt(1);
                        item.fromUnitNum = cur.getInt(2);
                        item.toUnitNum = cur.getInt(3);
                        item.itemText = listItemFormat.replace("FROMUNIT", cur.getString(4))
                                .replace("TOUNIT", cur.getString(5));
                        favoritesList.add(item);
                        cur.moveToNext();
                        counter++;
                    }
                }
            }
            finally { cur.close(); }
        }
        return favoritesList;
    }

    /**
     * Like history, an existing triple only gets its timestamp refreshed, but favorites have no
     * item cap.
     */
    public void saveFavoriteTransaction(int typeNum, int fromUnitNum, int toUnitNum) {
        this.FDatabase.beginTransaction();
        try {
            long dateTime = System.currentTimeMillis() / 1000L;
            DbFavorite favorite =
                    DbFavoriteRepo.getItem(this.FDatabase, typeNum, fromUnitNum, toUnitNum);
            if (favorite == null) {
                favorite = new DbFavorite();
                favorite.typeNum = typeNum;
                favorite.fromUnitNum = fromUnitNum;
                favorite.toUnitNum = toUnitNum;
                favorite.dateTime = dateTime;
                DbFavoriteRepo.insertItem(this.FDatabase, favorite);
            }
            else {
                DbFavoriteRepo.updateItemDateTime(this.FDatabase, favorite.favoriteId, dateTime);
            }
            this.FDatabase.setTransactionSuccessful();
        }
        finally { this.FDatabase.endTransaction(); }
    }

    /**
     * Deletes one favorite by id inside its own transaction.
     */
    public void deleteFavoriteTransaction(int favoriteId) {
        this.FDatabase.beginTransaction();
        try {
            DbFavoriteRepo.deleteItem(this.FDatabase, favoriteId);
            this.FDatabase.setTransactionSuccessful();
        }
        finally { this.FDatabase.endTransaction(); }
    }

    /**
     * Same LEFT JOIN and null test as the history cleanup; row order does not change which ids are
     * collected.
     */
    public void deleteOrphanedFavorites(SQLiteDatabase db) {
        // delete orphaned favorites (i.e. no parent in Units table)
        String sql = "SELECT f.favoriteId, f.typeNum, fu.unitNum AS fromUnitNum, tu.unitNum AS toUnitNum " +
                " FROM Favorites AS f" +
                " LEFT JOIN Units AS fu ON f.typeNum = fu.typeNum AND f.fromUnitNum = fu.unitNum" +
                " LEFT JOIN Units AS tu ON f.typeNum = tu.typeNum AND f.toUnitNum = tu.unitNum" +
                " ORDER BY f.dateTime DESC";

        Cursor cur = db.rawQuery(sql, null);
        ArrayList<Integer> favoritesList = new ArrayList<>();
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    int rowCount = cur.getCount();
                    int counter = 0;
                    while ((counter < rowCount) && (!cur.isAfterLast())) {
                        Integer itemData = cur.getInt(0);
                        boolean deleteItem = false;
                        if (cur.isNull(1)) { deleteItem = true; }
                        else if (cur.isNull(2)) { deleteItem = true; }
                        else if (cur.isNull(3)) { deleteItem = true; }
                        if (deleteItem) { favoritesList.add(itemData); }
                        cur.moveToNext();
                        counter++;
                    }
                }
            }
            finally { cur.close(); }
        }

        if (favoritesList.size() > 0) {
            DbFavoriteRepo.deleteItems(db, favoritesList);
        }
    }

    /**
     * Looks up a stored currency by its id.
     */
    public DbCurrency getCurrency(int currencyId) { return DbCurrencyRepo.getItem(this.FDatabase, currencyId); }

    /**
     * The array is read before the transaction starts, so a missing "currencies" key throws
     * without touching stored rows; delete and insert then commit together or not at all.
     */
    public void saveCurrenciesTransaction(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray("currencies");
        this.FDatabase.beginTransaction();
        try {
           DbCurrencyRepo.deleteAllItems(this.FDatabase);
           DbCurrencyRepo.insertItemsFromJSON(this.FDatabase, jsonArray);
           this.FDatabase.setTransactionSuccessful();
        }
        finally { this.FDatabase.endTransaction(); }
    }
}
