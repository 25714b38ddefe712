package com.jalrera.MetricConversion;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows an About page in a WebView, preferring the online page and falling back to the bundled
 * asset page when there is no allowed network or the online load fails.
 */
public class AboutFragment extends Fragment {
    private WebView FWebView = null;

    private String FAboutUrl = null;

    public static String ABOUT_URL = "https://www.measureapp.example/aboutapp.htm";
    public static String ABOUT_URL_STATIC = "file:///android_asset/about.htm";

    public AboutFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        FWebView = view.findViewById(R.id.webview);
        // Every navigation is handled here and true is returned, so links stay inside this WebView
        // rather than opening an external browser; only mailto links leave the app.
        FWebView.setWebViewClient(new WebViewClient() {
            // Older string-based callback, used by platform versions before the request-based
            // overload below exists.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    Intent emailSelector = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    // ACTION_SENDTO with the mailto URI lets the user pick an email app; with
                    // none installed the link does nothing.
                    try {
                        startActivity(emailSelector);
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    // Let the webview open the url
                    view.loadUrl(url);
                }
                return true;        // Indicate we've dealt with the URL.
            }


            // Request-based overload, only called from Android N onward; it keeps the same
            // handling as the string version.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                if (url.toString().startsWith("mailto:")) {
                    Intent emailSelector = new Intent(Intent.ACTION_SENDTO, url);
                    try {
                        startActivity(emailSelector);
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    // Let the webview open the url
                    view.loadUrl(url.toString());
                }
                return true;        // Indicate we've dealt with the URL.
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only an error loading the page itself switches to the asset page; a failed
                // sub-resource, such as an image, leaves the page as it is.
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) return;

                // If the online URL doesn't load, then use a static one from the assets folder
                FAboutUrl = ABOUT_URL_STATIC;
                // The asset page is local, so this fallback is not expected to fail and re-enter
                // this handler.
                FWebView.loadUrl(FAboutUrl);
            }
        });


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If there is a network connection, then use an online URL to show the About page
        // - otherwise, just use a static HTML About page from the app assets folder
        Config config = Config.getInstance();
        NetworkDetect network = NetworkDetect.getInstance();
        BooleanWrapper networkEnabled = new BooleanWrapper();

        // The network check uses the user's WiFi, mobile, metered and roaming settings;
        // networkEnabled is filled in but not read here.
        if (network.isNetworkConnected(config.getNetworkSettings(), networkEnabled)) {
            FAboutUrl = ABOUT_URL;
        } else {
            FAboutUrl = ABOUT_URL_STATIC;
        }
        // Runs after onCreateView, so FWebView is already set here.
        FWebView.loadUrl(FAboutUrl);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only do this if the fragment is actually visible (on screen)
        if (!getUserVisibleHint())
            return;
        if (FWebView == null)
            return;

        FWebView.onResume();

        // If there is a network connection and currently showing the static HTML About page,
        // then switch to using the online About page instead.
        if (FAboutUrl.equals(ABOUT_URL_STATIC)) {
            Config config = Config.getInstance();
            NetworkDetect network = NetworkDetect.getInstance();
            BooleanWrapper networkEnabled = new BooleanWrapper();

            if (network.isNetworkConnected(config.getNetworkSettings(), networkEnabled)) {
                FAboutUrl = ABOUT_URL;
                // Upgrades to the online page once a network becomes available, but never swaps
                // online back to static.
                FWebView.loadUrl(FAboutUrl);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (FWebView != null) {
            FWebView.onPause();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes call onResume/onPause directly, so the WebView is paused and resumed
        // as pages swap even without a lifecycle change.
        super.setUserVisibleHint(isVisibleToUser);

        // Only carry out the resume actions if the page is being switched to
        if (isVisibleToUser && isResumed()) {
            // isResumed() keeps onResume from running before the view and FAboutUrl exist.
            onResume();
        } else {
            onPause();
        }
    }

    /**
     * Steps back through WebView history; it does nothing when there is no history, so the caller
     * must handle leaving the page.
     */
    public void onBackPressed() {
        if (FWebView != null) {
            if (FWebView.canGoBack()) {
                FWebView.goBack();
            }
        }
    }
}
