/*
 * Runs the tabbed main screen and passes work between its fragments, a headless TaskFragment that
 * runs HTTP fetches, the DataModel view model and the Config singleton. onCreate sets up the model
 * and restarts the app if the default locale no longer gives the configured tag. It then adds
 * observers and tabs, and starts the version and currency fetches only when the task fragment is
 * first created. Fetch results arrive through onHttpFinished and are parsed into Config and the
 * model. The currencies observer then saves the timestamps and shows a toast. History, favorite
 * and deep-link callbacks all steer the Convert tab at position 0.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.tabs.TabLayout;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
							implements
								TaskFragment.HttpCallback,
								FavoritesFragment.OnItemSelectedListener,
								HistoryFragment.OnItemSelectedListener,
								ConvertFragment.OnCurrencySelectedListener,
								ConversionBaseFragment.RateAppCallback {

	public final static int SHOW_RATE_APP_MIN_RUN_COUNT = 10; // Nag at least 10 runs after last dialog canceled

	/**
	 * View model that outlives configuration changes. It holds the data controller plus the
	 * app-version nag flag and the last nag time, so those two last only as long as the model.
	 */
	private DataModel FDataModel;
	/**
	 * Headless fragment kept under the tag "tasks"; every HTTP fetch in this class goes through
	 * it.
	 */
	private TaskFragment FTaskFragment;
	private Toolbar FToolbar;
	
	/**
	 * Endpoints and timing limits are not final; they get their values in the static initializer
	 * below.
	 */
	public static String ABOUT_URL;
	public static String APP_VERSIONS_URL;
	public static String CURRENCY_URL;
    public static int CURRENCIES_EXPIRE_PERIOD_SECS;
    public static long LATEST_APP_VERSION_NAG_PERIOD_SECONDS;

    static {
	    ABOUT_URL = "https://www.unitsapp.example/aboutapp.htm";
	    APP_VERSIONS_URL = "https://www.unitsapp.example/app/app-versions.json";
	    CURRENCY_URL = "https://www.unitsapp.example/util/currs-json.json";

		CURRENCIES_EXPIRE_PERIOD_SECS = 300; // 5 mins
	    LATEST_APP_VERSION_NAG_PERIOD_SECONDS = 900; // 15 mins
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		FToolbar = findViewById(R.id.toolbar);
		FToolbar.setTitle(""); // Remove app name from corner
		setSupportActionBar(FToolbar);

		// Keep the on-screen keyboard hidden when the window first appears
		Window window = getWindow();
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

		// Initialize data model
		final Config config = Config.getInstance();
	    FDataModel = ViewModelProviders.of(this).get(DataModel.class);
	    if (FDataModel.getDataController() == null) { // Initialize data controller and reset model when the view model is new
		    FDataModel.initDataController(getApplicationContext());

		    // Check if app version nag should ever be shown
		    String currentAppVersion = ((MetricApplication) getApplication()).getAppVersion();
		    String latestAppVersion = config.getLatestAppVersion();
		    // An empty stored version means none has been recorded yet. Storing the running
		    // version makes the comparison below equal, so the flag stays false.
		    if (latestAppVersion.isEmpty()) {
			    // Don't nag on first-ever run
			    latestAppVersion = currentAppVersion;
			    config.setLatestAppVersion(currentAppVersion);
			    config.updateFile();
		    }
		    FDataModel.FShowAppVersionNag = currentAppVersion.equals(latestAppVersion) ? false : true;
		    FDataModel.FLatestAppVersionNagUnixTime = 0;
	    }

		// Check if app needs to be restarted because the locale changed
		Locale locale = Locale.getDefault();
		String allowedLangTag = config.getLangTag();
		String langTag = LocaleHelper.getRawLangTag(locale);
		// On a mismatch, e.g. config holds "en" while the device now yields "de-DE", the app
		// relaunches through SplashActivity. restartApp also ends the process, so nothing below
		// runs in that case.
		if (!allowedLangTag.equals(langTag)) {
			restartApp();
			return;
		}

		// Set observers:
		// - ConversionHistoryChange
		// - FavoritesChange
		// - CurrenciesChange triggered when status of fetching currencies changes
	    Observer<Integer> conversionHistoryObserver = new Observer<Integer>() {
		    @Override
		    public void onChanged(@Nullable Integer count) {
			    // Nothing to do
		    }
	    };

	    Observer<Integer> favoritesObserver = new Observer<Integer>() {
	    	@Override
		    public void onChanged(@Nullable Integer integer) {
			    // Nothing to do
		    }
	    };

	    Observer<Integer> currenciesObserver = new Observer<Integer>() {
		    @Override
		    public void onChanged(@Nullable Integer event) {

				int stringId = R.string.currencies_error;
				// Any other outcome shows the generic error toast.
				switch (event) {
					case DataModel.TASK_OUTCOME_NO_ERROR:
						// Store fetched currency timestamps and save config
						Config config = Config.getInstance();
						// Copies the timestamps that handleFetchCurrenciesResponse left in
						// Config's public fields through the setters, then writes the file. So
						// they are stored only on a no-error outcome.
						config.setCurrencyMainDateTime(config.FCurrencyMainDateTime);
						config.setCurrencyLastFetchedDateTime(config.FCurrencyLastFetchedDateTime);
						config.updateFile();
						stringId = R.string.currencies_ready;
						break;
					case DataModel.TASK_OUTCOME_JSON_ERROR: // try later
						stringId = R.string.currencies_error_try_later;
						break;
				}
				showToastRes(stringId, Toast.LENGTH_SHORT);

			}
	    };

	    FDataModel.getConversionHistoryChange().observe(this, conversionHistoryObserver);
	    FDataModel.getFavoritesChange().observe(this, favoritesObserver);
	    FDataModel.getCurrenciesChange().observe(this, currenciesObserver);

		ViewPagerNoScroll viewPager = findViewById(R.id.tab_pager);
		viewPager.setOffscreenPageLimit(1);
		final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), this);
		viewPager.setAdapter(adapter);

		TabLayout tabLayout = findViewById(R.id.tab_layout);
		tabLayout.setupWithViewPager(viewPager);
		// Selecting or reselecting the Convert tab (position 0) sends that fragment back to its
		// type list, but only if the adapter returns a fragment.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (tab.getPosition() == 0) {
					ConvertFragment fragment = (ConvertFragment) adapter.getFragment(0);
					if (fragment != null) {
						fragment.navigateToTypes();
					}
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				if (tab.getPosition() == 0) {
					ConvertFragment fragment = (ConvertFragment) adapter.getFragment(0);
					if (fragment != null) {
						fragment.navigateToTypes();
					}
				}
			}
		});

	    // Create/retrieve task fragment
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    // Looking up by tag first reuses a task fragment that is still attached after recreation
	    // instead of adding a second one.
	    FTaskFragment = (TaskFragment) fragmentManager.findFragmentByTag("tasks");
	    if (FTaskFragment == null) { // Added without back stack
		    FTaskFragment = new TaskFragment();
		    // commitNow attaches the fragment at once, before getAppVersions and fetchCurrencies
		    // call into it.
		    fragmentManager.beginTransaction().add(FTaskFragment, "tasks").commitNow();

		    // Start AppVersion and Currency fetching only when the task fragment is first created
	      	getAppVersions();
		    if (haveCurrenciesExpired()) {
			    fetchCurrencies();
		    }
	    }

		// The launching intent is handled on every create, so a recreated activity applies its
		// deep link again.
		handleIntent(getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options, menu);
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

 	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a nag can also appear when the user comes back after the nag
		// period has passed.
		checkAppVersionNag();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
        // The task fragment is retained across a rotation, so its fetches go on unless the
        // activity is really closing.
        if (FTaskFragment != null && isFinishing()) {
            FTaskFragment.cancelGetAppVersions();
            FTaskFragment.cancelFetchCurrencies();
        }
	}
	
	@Override
	public void onBackPressed() {
		// Only the Convert tab (index 0) and the About tab (index 3) react to Back. On the other
		// tabs Back does nothing, and it never finishes the activity from here.
		ViewPagerNoScroll viewPager = findViewById(R.id.tab_pager);
		int index = viewPager.getCurrentItem();
		TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
		if (index == 0) {
			ConvertFragment fragment = (ConvertFragment) adapter.getFragment(0);
			fragment.onBackPressed();
		} else if (index == 3) {
			AboutFragment fragment = (AboutFragment) adapter.getFragment(3);
			fragment.onBackPressed();
		}
		// Super-class implementation intentionally not called
	}

	@Override
	public void onHttpFinished(TaskFragment.HttpCallbackType taskType, int responseStatus, String response) {
		// Dispatches on the task type; each handler gets the HTTP status and the raw response
		// body.
		switch(taskType) {
			case HttpCallback_GetAppVersions:
				handleGetAppVersionsResponse(responseStatus, response);
				break;
			case HttpCallback_FetchCurrencies:
				handleFetchCurrenciesResponse(responseStatus, response);
				break;
		}
	}

    public void handleGetAppVersionsResponse(int responseStatus, String response) {
        if (responseStatus != HttpURLConnection.HTTP_OK) {
	        return;
        }
        try {
            MetricApplication application = (MetricApplication) getApplication();
            String currentAppVersion = application.getAppVersion();

            String latestAppVersion;
            JSONObject jsonRoot = new JSONObject(response);
            JSONArray jsonVersions = jsonRoot.getJSONArray("versions");
            for (int i=0; i<jsonVersions.length(); i++) {
                latestAppVersion = jsonVersions.getString(i);
                if (latestAppVersion.startsWith(MetricApplication.APP_VERSION_PLATFORM_PREFIX)) {
                    if (!currentAppVersion.equals(latestAppVersion)) {
	                    Config config = Config.getInstance();
	                    config.setLatestAppVersion(latestAppVersion);
	                    config.updateFile();
	                    break;
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

	/**
	 * Status 0 shows the generic error, and any status other than 0 or 200 shows the try-later
	 * toast. On a 200, stringId becomes 0 only if parsing and saving succeed, which suppresses the
	 * toast here. A JSON error keeps the try-later message.
	 */
	public void handleFetchCurrenciesResponse(int responseStatus, String response) {
		int stringId = R.string.currencies_error_try_later;
		switch (responseStatus) {
			case 0:
				stringId = R.string.currencies_error;
				break;
			case HttpURLConnection.HTTP_OK:
				try {
					JSONObject jsonRoot = new JSONObject(response);
					JSONObject jsonTimestamp = jsonRoot.getJSONObject("timestamp");

					// Set currency timestamps from the response
					Config config = Config.getInstance();
					config.FCurrencyMainDateTime = jsonTimestamp.getLong("maincurrencieslastupdated");
					// The fetch time is kept in epoch seconds, the same unit haveCurrenciesExpired
					// compares against.
					config.FCurrencyLastFetchedDateTime = System.currentTimeMillis() / 1000;

					FDataModel.saveCurrencies(jsonRoot);

					stringId = 0;

				} catch (JSONException e) {
				}
				break;
		}
		if (stringId != 0) {
			showToastRes(stringId, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onHistorySelected(int typeId, int fromId, int toId) {
		ViewPagerNoScroll viewPager = findViewById(R.id.tab_pager);
		viewPager.setCurrentItem(0, false);
		TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
		ConvertFragment fragment = (ConvertFragment) adapter.getFragment(0);
		fragment.navigateToConversion(typeId, fromId, toId);
	}

	@Override
	public void onFavoriteSelected(int typeId, int fromId, int toId) {
		ViewPagerNoScroll viewPager = findViewById(R.id.tab_pager);
		viewPager.setCurrentItem(0, false);
		TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
		ConvertFragment fragment = (ConvertFragment) adapter.getFragment(0);
		fragment.navigateToConversion(typeId, fromId, toId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.settings:
				startActivity(new Intent(this, SettingsActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/*
	 * Methods for currency conversion views
	 */

	@Override
	public boolean onCurrencySelected() {
		// Returns whether currencies were ever fetched, judged by a nonzero last-fetch time. A
		// fetch starts only if data is missing or expired and the task fragment is ready. The
		// toast shows only if fetchCurrencies reports that the request started. E.g. data fetched
		// 400 s ago with a 300 s period gives the "old, fetching" message.
		Config config = Config.getInstance();
		int stringId = -1;
		boolean haveCurrencies = false;
		if (config.getCurrencyLastFetchedDateTime() != 0) {
			haveCurrencies = true;
			if (haveCurrenciesExpired()) {
				stringId = R.string.currencies_old_fetching;
			} else {
				stringId = -1;
			}
		} else {
			stringId = R.string.currencies_fetching;
		}
		if ((stringId != -1) && FTaskFragment.isFetchCurrenciesTaskReady()) {
			if (fetchCurrencies()) {
				showToastRes(stringId, Toast.LENGTH_SHORT);
			}
		}
		return haveCurrencies;
	}

	public boolean haveCurrenciesExpired() {
		Config config = Config.getInstance();
		long lastFetchedTime = config.getCurrencyLastFetchedDateTime();
		// A never-fetched time of 0 gives seconds since the epoch, so that case always counts as
		// expired. A fetch 299 s ago is still fresh; one 300 s ago is expired.
		final long secondsSinceFetched = (System.currentTimeMillis() / 1000) - lastFetchedTime;
		return (secondsSinceFetched >= CURRENCIES_EXPIRE_PERIOD_SECS);
	}

	public boolean fetchCurrencies() {
		Config config = Config.getInstance();
		NetworkDetect networkDetect = NetworkDetect.getInstance();
		boolean allowNetworkConnection;
		BooleanWrapper networkEnabled = new BooleanWrapper();
		// The wrapper tells the failure cases apart. It is false when the settings forbid the
		// active Wi-Fi or mobile network and true otherwise, which picks the toast text below.
		allowNetworkConnection = networkDetect.isNetworkConnected(config.getNetworkSettings(), networkEnabled);
		if (allowNetworkConnection) {
			// Returns whatever the task fragment reports about starting the request.
			return FTaskFragment.fetchCurrencies(CURRENCY_URL);
		} else {
			showToastRes((networkEnabled.n ? R.string.currencies_network_connection_error : R.string.currencies_network_disabled_error), Toast.LENGTH_SHORT);
			return false;
		}
	}

    public void showToastRes(int stringId, int duration) {
        String message = getString(stringId);
        // A string resource that resolves to empty shows no toast.
        if (!message.equals("")) {
            Toast toast = Toast.makeText(this, message, duration);
            toast.show();
        }
    }

    /**
     * Unlike fetchCurrencies, a missing or disallowed network here just returns false with no
     * toast.
     */
    public boolean getAppVersions() {
        Config config = Config.getInstance();
        NetworkDetect networkDetect = NetworkDetect.getInstance();
        boolean allowNetworkConnection;
	    BooleanWrapper networkEnabled = new BooleanWrapper();
        allowNetworkConnection = networkDetect.isNetworkConnected(config.getNetworkSettings(), networkEnabled);
        
        if (allowNetworkConnection) {
            return FTaskFragment.getAppVersions(APP_VERSIONS_URL);
        }
        return false;
    }

    /**
     * Shows the new-version toast at most once per nag period. The flag and the time live in the
     * view model, so both reset when onCreate makes a new model.
     */
    public void checkAppVersionNag() {
		Config config = Config.getInstance();

        // Show nag if new version detected and the last one has not ever been nagged about OR it
        // has been nagged about but sufficient time has passed since the last nag
        MetricApplication application = (MetricApplication) getApplication();
        String currentAppVersion = application.getAppVersion();
        String latestAppVersion = config.getLatestAppVersion();
        boolean nagForNewAppVersion = FDataModel.FShowAppVersionNag;

        boolean newAppVersionDetected = currentAppVersion.equals(latestAppVersion) ? false : true;
        if (!nagForNewAppVersion && newAppVersionDetected) {
            long now = System.currentTimeMillis() / 1000;
	        long lastNagTime = FDataModel.FLatestAppVersionNagUnixTime;
            // E.g. last nag at 1000 s and now 1900 s: 900 >= 900, so the flag is set again; at
            // 1899 s it is not.
            if (now - lastNagTime >= MainActivity.LATEST_APP_VERSION_NAG_PERIOD_SECONDS) {
            	// Show nag about already-ignored release if enough time has passed since last
	            FDataModel.FShowAppVersionNag = true;
            }
        }
        // Showing the nag records the time and clears the flag, which starts a new waiting period.
        if (FDataModel.FShowAppVersionNag) {
	        FDataModel.FLatestAppVersionNagUnixTime = System.currentTimeMillis() / 1000;
	        FDataModel.FShowAppVersionNag = false;
            showToastRes(R.string.new_app_version, Toast.LENGTH_SHORT);
        }
    }

	@Override
	public void updateRateAppRunCount() {
		Config config = Config.getInstance();
		config.setRateAppRunCount(config.getRateAppRunCount()+1);
		config.updateFile();
	}

	@Override
	public boolean canRateApp() {
		boolean canRate = false;
		Config config = Config.getInstance();

		NetworkDetect networkDetect = NetworkDetect.getInstance();
		boolean networkConnected = networkDetect.isNetworkConnected(config.getNetworkSettings(), new BooleanWrapper());
		if (networkConnected) {
			switch (config.getRateAppStatus()) {
				case RateApp_NotYetRated:
					canRate = (config.getRateAppRunCount() >= SHOW_RATE_APP_MIN_RUN_COUNT);
					break;
			}
		}
		return canRate;
	}

	@Override
	public boolean rateAppNow() {
		Config config = Config.getInstance();
		NetworkDetect networkDetect = NetworkDetect.getInstance();
		BooleanWrapper networkEnabled = new BooleanWrapper();
		boolean allowNetworkConnection = networkDetect.isNetworkConnected(config.getNetworkSettings(), networkEnabled);
		if (allowNetworkConnection) {
			// The rated status is saved only if the store activity launched. A failed launch
			// returns false and leaves the status unchanged.
			if (launchMarketplace()) {
				config.setRateAppStatus(Config.RateAppStatus.RateApp_Rated);
				config.updateFile();
				return true;
			}
		} else {
			showToastRes((networkEnabled.n ? R.string.rate_app_network_connection_error : R.string.rate_app_network_disabled_error), Toast.LENGTH_SHORT);
		}

		return false;
	}

	@Override
	public void rateAppLater() {
		Config config = Config.getInstance();
		// With the count back at zero, SHOW_RATE_APP_MIN_RUN_COUNT more increments are needed
		// before canRateApp allows the dialog again.
		config.setRateAppRunCount(0);
		config.updateFile();
	}

	@Override
	public void rateAppNever() {
		Config config = Config.getInstance();
		// From now on canRateApp always returns false, since only the not-yet-rated status can
		// allow rating.
		config.setRateAppStatus(Config.RateAppStatus.RateApp_Never);
		config.updateFile();
	}

	/**
	 * Starts SplashActivity in a new task, finishes this activity and then exits the whole
	 * process, so code after a call to this does not run.
	 */
	public void restartApp() {
		Intent restartIntent = new Intent(this, SplashActivity.class);
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(restartIntent);
		finish();
		Runtime.getRuntime().exit(0);
	}

	protected boolean launchMarketplace() {
		// startActivity throws when no app handles the market URI; the catch turns that into a
		// false result.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		boolean successfullyLaunched = true;
		try {
			startActivity(goToMarket);
		} catch (Exception e) {
			successfullyLaunched = false;
		}
		return successfullyLaunched;
	}
	
	/**
	 * Acts only on ACTION_VIEW intents with a data URI. The query parameters type, from and to are
	 * parsed as integer ids, and a missing one stays 0. A non-numeric value makes Integer.valueOf
	 * throw, and the intent is then ignored. E.g. ?type=3&from=5&to=9 with no type 3 sends 0, 0, 0
	 * to navigateToConversion.
	 */
	public void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
		final Uri data = intent.getData();
		if (action == null || !action.equals(Intent.ACTION_VIEW) || data == null) {
			return;
		}

		int typeId = 0;
		int fromId = 0;
		int toId = 0;
		
		try {
			String _typeId = data.getQueryParameter("type");
			String _fromId = data.getQueryParameter("from");
			String _toId = data.getQueryParameter("to");
			
			if (_typeId != null) {
				typeId = Integer.valueOf(_typeId);
			}
			if (_fromId != null) {
				fromId = Integer.valueOf(_fromId);
			}
			if (_toId!= null) {
				toId = Integer.valueOf(_toId);
			}
			
			DataController dataController = FDataModel.getDataController();
			// An unknown type clears all three ids; an unknown from-unit or to-unit clears the
			// to-unit.
			if (typeId != 0) {
				if (dataController.getType(typeId) == null) {
					typeId = 0;
					fromId = 0;
					toId = 0;
				}
			}
			if (fromId != 0) {
				if (dataController.getUnit(typeId, fromId) == null) {
					toId = 0;
				}
			}
			if (toId != 0) {
				if (dataController.getUnit(typeId, toId) == null) {
					toId = 0;
				}
			}

		} catch (Exception e) {
			return;
		}
		
		ViewPagerNoScroll viewPager = findViewById(R.id.tab_pager);
		if (viewPager != null) {
			viewPager.setCurrentItem(0, false);
			TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
			if (adapter != null) {
				// Posted, so that on a start the pager has made the Convert tab's fragment first
				final int type = typeId, from = fromId, to = toId;
				viewPager.post(new Runnable() {
					public void run() {
						ConvertFragment fragment = (ConvertFragment) adapter.getFragment(0);
						if (fragment != null) fragment.navigateToConversion(type, from, to);
					}
				});
			}
		}
	}

	public void hideSoftInput() {
		// Does nothing when no view has focus, since the window token comes from the focused view.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
