/*
 * Runs two kinds of HTTP GET in the background, app versions and currency data, with at most one
 * request of each kind in flight. Each result goes to the hosting activity through HttpCallback,
 * tagged with its HttpCallbackType. The fragment is retained, so running tasks survive activity
 * recreation. onAttach binds the callback to the new activity and onDetach clears it, so a result
 * that finishes while no activity is attached is dropped. Callers start work with getAppVersions
 * or fetchCurrencies, which return false while an earlier task of that kind has not finished.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TaskFragment extends Fragment {
  private GetAppVersionsTask FGetAppVersionsTask = null;
  private FetchCurrenciesTask FFetchCurrenciesTask = null;
  private HttpCallback FHttpCallback = null;
  public enum HttpCallbackType {
    HttpCallback_GetAppVersions,
    HttpCallback_FetchCurrencies
  }

  @SuppressWarnings("UnusedParameters")
  public interface HttpCallback {
    void onHttpFinished(HttpCallbackType callbackType, int responseCode, String responseStr);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement HttpCallback; failing at attach time surfaces the mistake
    // before any request runs.
    if (!(context instanceof HttpCallback)) {
      throw new RuntimeException(context.toString() + " must implement TaskFragment.HttpCallback");
    }
    FHttpCallback = (HttpCallback) context;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this instance, and with it the task fields, across configuration changes; only the
    // callback is rebound in onAttach.
    setRetainInstance(true);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // onPostExecute checks this for null, so results are not sent to an activity that has gone.
    FHttpCallback = null;
  }

  public boolean getAppVersions(String URLStr) {
    if (isGetAppVersionsTaskReady()) {
      FGetAppVersionsTask = new GetAppVersionsTask();
      // The thread pool executor lets the two request kinds run in parallel instead of queuing
      // behind each other on the default serial executor.
      FGetAppVersionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URLStr);
      return true;
    }
    else return false;
  }

  public void cancelGetAppVersions() {
    // Only a task that exists and has not finished is cancelled. cancel(false) does not interrupt
    // the thread; the read loop checks isCancelled between lines, and a cancelled AsyncTask does
    // not call onPostExecute, so no callback fires.
    if (!isGetAppVersionsTaskReady()) {
      if (FGetAppVersionsTask != null) FGetAppVersionsTask.cancel(false);
    }
  }

  public boolean isGetAppVersionsTaskReady() {
    return isTaskReady(FGetAppVersionsTask);
  }

  public boolean fetchCurrencies(String URLStr) {
    if (isFetchCurrenciesTaskReady()) {
      FFetchCurrenciesTask = new FetchCurrenciesTask();
      FFetchCurrenciesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URLStr);
      return true;
    }
    else return false;
  }

  public void cancelFetchCurrencies() {
    if (!isFetchCurrenciesTaskReady()) {
      if (FFetchCurrenciesTask != null) FFetchCurrenciesTask.cancel(false);
    }
  }

  public boolean isFetchCurrenciesTaskReady() {
    return isTaskReady(FFetchCurrenciesTask);
  }

  private boolean isTaskReady(AsyncTask task) {
    // Ready means no task has been started yet or the last one is FINISHED; PENDING and RUNNING
    // both count as busy.
    if (task != null) {
      return task.getStatus() == AsyncTask.Status.FINISHED;
    }
    else return true;
  }

  private class HttpRequestTask extends AsyncTask<String, Void, String> {
    public static final int CONNECT_TIMEOUT_MS = 5000;
    public static final int READ_TIMEOUT_MS = 5000;
    /**
     * Read by the subclasses' onPostExecute; 0 marks an attempt that produced no usable result.
     */
    protected int FResponseCode = 0;

    @Override
    protected String doInBackground(String... URLStr) {
      // With no URL the callback receives a null string with code 0, not an empty string.
      if (URLStr.length == 0) return null;
      String response = "";
      FResponseCode = 0;
      HttpURLConnection connection = null;
      InputStream inputStream = null;
      BufferedReader reader;
      try {
        URL url = new URL(URLStr[0]);
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);  // timeout
        connection.setReadTimeout(READ_TIMEOUT_MS);  // timeout
        connection.setRequestMethod("GET");
        // Sends the request and blocks until the status line arrives or the timeouts expire.
        FResponseCode = connection.getResponseCode();
        // Any other status leaves the body empty but still reports the real code, e.g. a 404
        // reaches the callback as (404, "").
        if (FResponseCode == HttpURLConnection.HTTP_OK) {
          inputStream = connection.getInputStream();
          StringBuffer buffer = new StringBuffer();
          reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
          String line;
          // readLine strips line terminators, so the body handed on has its lines joined with no
          // newlines.
          while ((line = reader.readLine()) != null) {
            if (!isCancelled()) buffer.append(line);
            else {
              FResponseCode = 0;
              break;
            }
          }
          // When the task was cancelled mid-read the code is 0, so the partial body is discarded.
          response = FResponseCode != 0 ? buffer.toString() : "";
        }
      }
      catch (Exception e) {
        // Any failure, such as a malformed URL, a timeout or an IO error, is reported as code 0
        // with an empty response.
        FResponseCode = 0;
      }
      finally {
        try {
          if (inputStream != null) inputStream.close();
        }
        catch (Exception e) {}
        if (connection != null) connection.disconnect();
      }
      return response;
    }
  }

  /**
   * Differs from FetchCurrenciesTask only in the callback type it reports; onPostExecute runs on
   * the main thread.
   */
  private class GetAppVersionsTask extends HttpRequestTask {
    @Override
    protected void onPostExecute(String result) {
      if (FHttpCallback != null) FHttpCallback.onHttpFinished(HttpCallbackType.HttpCallback_GetAppVersions,
                                                              FResponseCode, result);
    }
  }

  private class FetchCurrenciesTask extends HttpRequestTask {
    @Override
    protected void onPostExecute(String result) {
      if (FHttpCallback != null) FHttpCallback.onHttpFinished(HttpCallbackType.HttpCallback_FetchCurrencies,
                                                              FResponseCode, result);
    }
  }
}
