/*
 * Sets up the app's singletons when the process starts. Network detection comes first, then
 * Config, which stores a random UUID as the app id on first run. Analytics is made last because it
 * takes that config and id. It also adds a default uncaught-exception handler that reports the
 * exception class as fatal and then passes on to the previous handler. A start event is sent on
 * every launch.
 */
package com.jalrera.MetricConversion;

import android.app.Application;

import java.util.UUID;

public class MetricApplication extends Application {
	
	public final static String ANALYTICS_EVENT_APP_FLOW = "app_flow";
	public final static String ANALYTICS_EVENT_CONVERSION = "conversion";

	/**
	 * handleGetAppVersionsResponse considers only version strings that start with this prefix.
	 */
	public final static String APP_VERSION_PLATFORM_PREFIX = "0.";

	private Thread.UncaughtExceptionHandler FUncaughtExceptionHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Initialize instances
		NetworkDetect.initInstance(this);
		Config config = Config.initInstance(this);
		String appGuid = config.getAppGuid();
		if (appGuid.equals("")) {
			appGuid = generateGuid();
			config.setAppGuid(appGuid);
			config.updateFile();
		}
		AppAnalytics analytics = AppAnalytics.initInstance(this, config, getAppVersion(), appGuid);

		// Uncaught exceptions
		FUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
		    @Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// Report the exception class to the tracker as a fatal one
				AppAnalytics analytics = AppAnalytics.getInstance();
				if (analytics != null) {
					analytics.sendException(ex.getClass().toString(), true);
				}
				// Call the original exception handler
				FUncaughtExceptionHandler.uncaughtException(thread, ex);
			}
		});
		
		// Start event for every application start
		analytics.sendEvent(ANALYTICS_EVENT_APP_FLOW, "start", "");
	}

	private String generateGuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
	}

    public String getAppVersion() {
        return "0.2.0.3"; // Hardcoded version name
    }


}
