/*
 * Acts as the startup screen: if Play Services are missing it shows an error dialog and quits,
 * otherwise it sets up ads, the Config singleton and a DataModel view model, then starts the
 * database init. The result arrives through the model's init-finished observable. On success it
 * saves a changed language tag, closes the database and opens MainActivity after one second; on
 * failure it shows an error dialog. onDestroy drops any pending launch.
 */
package com.jalrera.MetricConversion;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity
{
    private DataModel FDataModel;
    private Config    FConfig;
    /**
     * Posts the delayed launch on the main looper, since the activity is built on the main thread.
     */
    private final Handler FHandler = new Handler();

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        GoogleApiAvailabilityLight instApi = GoogleApiAvailabilityLight.getInstance();
        // Starts as the error message and is cleared to 0 only when the API exists and reports
        // SUCCESS, so 0 means no error.
        int                        msgID = R.string.play_services_error_closing;
        if ((instApi != null) &&
            (instApi.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS))
            msgID = 0;

        if (msgID != 0)
            showErrorAndQuit(msgID);
        else
        {
            // Runs only on first creation, so a recreated activity does not initialize ads again.
            if (savedInstanceState == null)
                MobileAds.initialize(this,
                    "ca-app-pub-0000000000000000~0000000000");

            FConfig = Config.getInstance();
            if (FConfig == null)
                FConfig = Config.initInstance(getApplicationContext());

            // The view model outlives recreation, so its data controller and init state are
            // created once and then reused.
            FDataModel = ViewModelProviders.of(this).get(DataModel.class);
            if (FDataModel.getDataController() == null)
                FDataModel.initDataController(getApplicationContext());

            final Observer<Integer> initObserver = new Observer<Integer>()
            {
                @Override
                public void onChanged(@Nullable Integer initResult)
                {
                    // A database error has its own message; any other failure gets the general
                    // init error.
                    if (initResult == DataModel.TASK_OUTCOME_NO_ERROR)
                    {
                        // The config file is rewritten only when the model's tag differs from the
                        // stored one.
                        if (!FConfig.getLangTag().equals(FDataModel.FLangTag))
                        {
                            FConfig.setLangTag(FDataModel.FLangTag);
                            FConfig.updateFile();
                        }

                        // The database is closed before the screen is left; finish() later keeps
                        // Back from returning to the splash.
                        FDataModel.getDataController().closeDatabase();
                        FHandler.postDelayed(new Runnable() {
                            public void run() {
                                startActivity(new Intent(SplashActivity.this,
                                    MainActivity.class));
                                finish();
                            }
                        }, 1000);
                    }
                    else
                    {
                        showErrorAndQuit((initResult == DataModel.TASK_OUTCOME_DATABASE_ERROR) ?
                            R.string.init_db_error_closing :
                            R.string.init_error_closing);
                    }
                }
            };
            // Results are delivered only while this activity's lifecycle is active.
            FDataModel.getInitFinished().observe(this, initObserver);

            // Starts init at most once per model; a recreated activity only waits for the
            // observer.
            if (!FDataModel.isInitStarted())
            {
                Locale currLocale  = Locale.getDefault();
                String currLangTag = LocaleHelper.getRawLangTag(currLocale);
                // True when the device locale's tag differs from the saved one, for example after
                // the system language changes.
                boolean newTag     = !FConfig.getLangTag().equals(currLangTag);
                FDataModel.initDb(this, newTag, currLocale);
            }
        }
    }

    // A recreated activity gets the init result again and opens MainActivity itself.
    @Override protected void onDestroy()
    {
        super.onDestroy();
        // Without this, the delayed Runnable could open MainActivity after this activity is gone.
        FHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Pressing OK finishes the activity; no other action is taken on the error.
     */
    public void showErrorAndQuit(int messageID)
    {
        (new AlertDialog.Builder(this))
            .setMessage(messageID)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            })
            .show();
    }
}
