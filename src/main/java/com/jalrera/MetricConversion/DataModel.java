/*
 * Holds the app's shared data state for its screens and runs each database change off the main
 * thread. Each public write method starts a new AsyncTask that calls the DataController on a
 * background thread, turns any exception into a TASK_OUTCOME code, and posts that code on the main
 * thread to one LiveData that observers watch. initDataController must run before any task, and
 * initDb starts the one-time setup, which may first migrate an old install's files and database.
 * The two converters are created with the model and live as long as it does.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.common.util.ArrayUtils;
import com.jalrera.MetricConversion.db.DbConversionHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DataModel extends ViewModel {
    /**
     * Set once by initDb and never cleared, so its being non-null marks that initialization has
     * begun.
     */
    private InitTask FInitTask;
    /**
     * Null until initDataController runs. The tasks read it on a background thread, so that call
     * must come first; otherwise the resulting NullPointerException is caught as an Exception,
     * giving DATABASE_ERROR for the write tasks and OTHER_ERROR for InitTask.
     */
    private DataController FDataController = null;
    private MutableLiveData<Integer> FInitFinished;
    /**
     * Both the save and the delete history tasks post here, so an observer cannot tell which of
     * the two finished.
     */
    private MutableLiveData<Integer> FConversionHistoryChange;
    private MutableLiveData<Integer> FFavoritesChange;
    private MutableLiveData<Integer> FCurrenciesChange;
    private StandardConverter FStandardConverter;
    private CurrencyConverter FCurrencyConverter;
    /**
     * Filled from the init locale only after a successful InitTask, and before FInitFinished is
     * set, so observers of that LiveData already see the new value.
     */
    public String FLangTag = "";
    public Boolean FShowAppVersionNag = false;
    public long FLatestAppVersionNagUnixTime = 0;

    /**
     * Codes returned from each task's doInBackground and posted unchanged to the matching
     * LiveData; only SaveCurrenciesTask yields JSON_ERROR and only InitTask yields OTHER_ERROR.
     */
    public static final int TASK_OUTCOME_NO_ERROR = 0,
            TASK_OUTCOME_JSON_ERROR = 1, TASK_OUTCOME_DATABASE_ERROR = 2, TASK_OUTCOME_OTHER_ERROR = 3;

    /**
     * The LiveData objects start with no value, so observers are not called until a task posts its
     * first outcome.
     */
    public DataModel() {
        FInitFinished = new MutableLiveData<>();
        FConversionHistoryChange = new MutableLiveData<>();
        FFavoritesChange = new MutableLiveData<>();
        FCurrenciesChange = new MutableLiveData<>();
        FStandardConverter = new StandardConverter();
        FCurrencyConverter = new CurrencyConverter();

    }

    /**
     * Stores the application context because the ViewModel can outlive the activity that passes
     * one in; later calls keep the first controller.
     */
    public void initDataController(Context context) {
        if(FDataController == null) {
            FDataController = new DataController(context.getApplicationContext());
        }
    }

    public DataController getDataController() {
        return FDataController;
    }

    public StandardConverter getStandardConverter() {
        return FStandardConverter;
    }

    public CurrencyConverter getCurrencyConverter() {
        return FCurrencyConverter;
    }

    public MutableLiveData<Integer> getInitFinished() { return FInitFinished; }

    public MutableLiveData<Integer> getConversionHistoryChange() {
        return FConversionHistoryChange;
    }

    public MutableLiveData<Integer> getFavoritesChange() {
        return FFavoritesChange;
    }

    public MutableLiveData<Integer> getCurrenciesChange() {
        return FCurrenciesChange;
    }

    /**
     * Starts InitTask at most once per DataModel: FInitTask is assigned before execute, so a
     * second call while the task runs, or after it failed, does nothing.
     */
    public void initDb(Context context, boolean isInstallBatch, Locale locale) {
        if(!isInitStarted()) {
            FInitTask = new InitTask(context.getApplicationContext(), isInstallBatch, locale);
            FInitTask.execute();
        }
    }

    public boolean isInitStarted() {
        return FInitTask != null;
    }

    /**
     * Each write method starts a new AsyncTask and returns at once; the outcome arrives later
     * through the LiveData set in that task's onPostExecute. Arguments travel in varargs order, so
     * typePosition, fromIndex and toIndex become integers[0], [1] and [2] in the task.
     */
    public void saveConversionHistory(int typePosition, int fromIndex, int toIndex) {
        new SaveConversionHistoryTask().execute(typePosition, fromIndex, toIndex);
    }

    public void deleteConversionHistory(int conversionHistoryId) {
        new DeleteConversionHistoryTask().execute(conversionHistoryId);
    }

    public void saveFavorite(int typePosition, int fromIndex, int toIndex) {
        new SaveFavoriteTask().execute(typePosition, fromIndex, toIndex);
    }

    public void deleteFavorite(int favoriteId) {
        new DeleteFavoriteTask().execute(favoriteId);
    }

    public void saveCurrencies(JSONObject jsonObject) {
        new SaveCurrenciesTask().execute(jsonObject);
    }

    /**
     * Runs the save on a background thread and turns any exception into
     * TASK_OUTCOME_DATABASE_ERROR instead of letting it escape the task.
     */
    private class SaveConversionHistoryTask extends AsyncTask<Integer, Void, Integer> {

        public SaveConversionHistoryTask() { }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int returnValue = TASK_OUTCOME_NO_ERROR;

            try {
                FDataController.saveConversionHistoryTransaction(integers[0], integers[1], integers[2]);
            }
            catch (Exception e) {
                returnValue = TASK_OUTCOME_DATABASE_ERROR;
            }

            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // onPostExecute runs on the main thread, which is where setValue must be called.
            FConversionHistoryChange.setValue(integer);
        }
    }

    private class DeleteConversionHistoryTask extends AsyncTask<Integer, Void, Integer> {

        public DeleteConversionHistoryTask() { }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int returnValue = TASK_OUTCOME_NO_ERROR;

            try {
                FDataController.deleteConversionHistoryTransaction(integers[0]);
            }
            catch (Exception e) {
                returnValue = TASK_OUTCOME_DATABASE_ERROR;
            }

            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            FConversionHistoryChange.setValue(integer);
        }
    }

    private class SaveFavoriteTask extends AsyncTask<Integer, Void, Integer> {

        public SaveFavoriteTask() { }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int returnValue = TASK_OUTCOME_NO_ERROR;

            try {
                FDataController.saveFavoriteTransaction(integers[0], integers[1], integers[2]);
            }
            catch (Exception e) {
                returnValue = TASK_OUTCOME_DATABASE_ERROR;
            }

            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // Save and delete of favorites share FFavoritesChange, as the history tasks share
            // FConversionHistoryChange.
            FFavoritesChange.setValue(integer);
        }
    }

    private class DeleteFavoriteTask extends AsyncTask<Integer, Void, Integer> {

        public DeleteFavoriteTask() { }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int returnValue = TASK_OUTCOME_NO_ERROR;

            try {
                FDataController.deleteFavoriteTransaction(integers[0]);
            }
            catch (Exception e) {
                returnValue = TASK_OUTCOME_DATABASE_ERROR;
            }

            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            FFavoritesChange.setValue(integer);
        }
    }

    private class SaveCurrenciesTask extends AsyncTask<JSONObject, Void, Integer> {

        public SaveCurrenciesTask() { }

        @Override
        protected Integer doInBackground(JSONObject... jsonObjects) {
            int returnValue = TASK_OUTCOME_NO_ERROR;

            try {
                FDataController.saveCurrenciesTransaction(jsonObjects[0]);
            } catch (JSONException e) {
                returnValue = TASK_OUTCOME_JSON_ERROR;
            }
            catch (Exception e) {
                returnValue = TASK_OUTCOME_DATABASE_ERROR;
            }

            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            FCurrenciesChange.setValue(integer);
        }
    }

    private class InitTask extends AsyncTask<Integer, Void, Integer> {

        private Context FContext;
        private boolean FIsInstallBatch;
        private Locale FLocale;

        public InitTask(Context context, boolean isInstallBatch, Locale locale) {
            FContext = context.getApplicationContext();
            FIsInstallBatch = isInstallBatch;
            FLocale = locale;
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int returnValue = TASK_OUTCOME_NO_ERROR;

            try {
                // Stays null unless an old install is found and its metric.sqlite yields history;
                // initDatabase receives it either way.
                ArrayList<DbConversionHistory> migratedConversionHistory = null;

                if(FIsInstallBatch) {
                    try {
                        File rootFolder = FContext.getFilesDir();

                        //Migrate data from an old install if needed
                        if(rootFolder.exists()) {
                            //Check if we're dealing with an old install
                            File file = new File(rootFolder.getPath() + File.separator + "1.json");
                            // 1.json marks an old install. migrateFiles runs first, and because
                            // its list holds neither metric.sqlite nor metricsync.sqlite,
                            // migrateDb still finds those files afterwards.
                            if(file.exists()) {
                                migrateFiles(rootFolder);
                                migratedConversionHistory = migrateDb(rootFolder);
                            }
                        }
                    }
                    catch (Exception e) {
                        //If migration error occurs, install without migrating files
                    }
                }

                // Runs whether or not migration succeeded; if migrateDb threw,
                // migratedConversionHistory is still null here.
                FDataController.initDatabase(false, FIsInstallBatch, FLocale, migratedConversionHistory);
            }
            catch (SQLiteException e) {
                // SQLiteException is caught before the general Exception, so database failures are
                // told apart from any other failure, including a null FDataController.
                returnValue = TASK_OUTCOME_DATABASE_ERROR;
            }
            catch (Exception e) {
                returnValue = TASK_OUTCOME_OTHER_ERROR;
            }

            return returnValue;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // FLangTag changes only on success; a failed init leaves its earlier value.
            if(integer == TASK_OUTCOME_NO_ERROR) {
                FLangTag = LocaleHelper.getRawLangTag(FLocale);
            }

            FInitFinished.setValue(integer);
        }

        //Delete files left over by an old install
        private void migrateFiles(File rootFolder) {
            // Only direct children of rootFolder whose names are in this list are deleted; other
            // files, including the sqlite databases, are left for migrateDb.
            final String[] files = new String[] {"1.json", "androidlocales.txt", "languages.json",
                    "CreateMetricData.sql", "CreateMetricSyncData.sql", "batches.zip",
                    "downarrow.png", "uparrow.png", "failedadvert.png", "listitemacc.png",
                    "refresh.png", "swap.png", "power.png", "angles-blue.png", "area-blue.png",
                    "currency-blue.png", "health-blue.png", "length-blue.png", "pressure-blue.png",
                    "speed-blue.png", "temperature-blue.png", "time-blue.png", "volume-blue.png",
                    "weight-blue.png"};

            if (!rootFolder.exists()) return;

            //Check if we're actually dealing with an old install before deleting files
            File f = new File(rootFolder.getPath() + File.separator + "1.json");

            // Repeats the caller's 1.json check, so nothing is deleted in a folder that is not an
            // old install; 1.json itself is deleted in the loop.
            if(f.exists()) {
                File[] children = rootFolder.listFiles();

                for (int i = 0; i < children.length; i++) {
                    if (ArrayUtils.contains(files, children[i].getName())) {
                        children[i].delete();
                    }
                }
            }
        }

        /**
         * Returns the conversion history read from an old metric.sqlite, or null when the folder
         * or that database is missing. An exception from reading reaches InitTask, which then
         * installs without history; the database file is deleted in both cases.
         */
        private ArrayList<DbConversionHistory> migrateDb(File rootFolder) throws Exception {
            if (!rootFolder.exists()) return null;

            //Delete old metricsync.sqlite
            String metricSyncDatabasePath = rootFolder.getPath() + File.separator + "metricsync.sqlite";

            File metricSyncDatabase = new File(metricSyncDatabasePath);

            // metricsync.sqlite is deleted without being read.
            if (metricSyncDatabase.exists()) {
               metricSyncDatabase.delete();
            }

            //If metric.sqlite exists, retrieve data and then delete the database
            String metricDatabasePath = rootFolder.getPath() + File.separator + "metric.sqlite";

            File metricDatabase = new File(metricDatabasePath);

            if (metricDatabase.exists()) {
                MigrationDataController dataController = new MigrationDataController(FContext, metricDatabasePath);
                ArrayList<DbConversionHistory> conversionHistory;
                // The database is closed before being deleted so no open handle remains on the
                // file, also when reading it fails.
                try {
                    conversionHistory = dataController.getConversionHistory();
                } finally {
                    dataController.closeDatabase();
                    metricDatabase.delete();
                }

                return conversionHistory;
            }

            return null;
        }
    }
}
