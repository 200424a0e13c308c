package com.raltatia.datacollection;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;

import c.q;
import c.x;
import c.y;

import com.raltatia.datacollection.network.NetworkClassifier;
import com.raltatia.datacollection.measurements.location.LocationProvider;
import com.raltatia.datacollection.measurements.device.DeviceInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {
  private static final String TAG = Config.class.getSimpleName();
  private static JSONObject DEFAULT_CONFIG;
  private static ServerSelectionMethod cachedServerSelectionMethod = null;
  private static int configResId = R.raw.default_config;

  static {
    // Must run before any invokeNative call; if the library cannot load, class initialisation
    // fails with UnsatisfiedLinkError.
    System.loadLibrary("native-lib");
  }

  static {
    try {
      // Used as testConfig when the loaded speedtest section has no test_config. Its thresholds
      // match the hardcoded defaults in getLatencyThreshold. A parse failure is swallowed and
      // leaves this field null.
      DEFAULT_CONFIG = new JSONObject("{\n" +
							  "    \"download_servers\": [\n" +
							  "      {\n" +
							  "        \"endpoint\": \"http://files-one.example/data.zip\",\n" +
							  "        \"name\": \"google storage\"\n" +
							  "      },\n" +
							  "      {\n" +
							  "        \"endpoint\": \"http://files-two.example/data.zip\",\n" +
							  "        \"name\": \"cloudfront\"\n" +
							  "      },\n" +
							  "      {\n" +
							  "        \"endpoint\": \"http://files-three.example/data.zip\",\n" +
							  "        \"name\": \"akamai\"\n" +
							  "      }\n" +
							  "    ],\n" +
							  "    \"upload_servers\": [\n" +
							  "      {\n" +
							  "        \"endpoint\": \"http://upload.example\",\n" +
							  "        \"name\": \"cloudfront\"\n" +
							  "      }\n" +
							  "    ],\n" +
							  "    \"server_selection_latency_threshold\": 90,\n" +
							  "    \"server_selection_latency_threshold_2gp\": 415,\n" +
							  "    \"server_selection_latency_threshold_3g\": 95,\n" +
							  "    \"server_selection_latency_threshold_3gp\": 80,\n" +
							  "    \"latency_servers\": [\n" +
							  "      {\n" +
							  "        \"id\": 0,\n" +
							  "        \"endpoint\": \"http://google.com\",\n" +
							  "        \"name\": \"google.com\"\n" +
							  "      },\n" +
							  "      {\n" +
							  "        \"id\": 1,\n" +
							  "        \"endpoint\": \"https://www.facebook.com\",\n" +
							  "        \"name\": \"facebook.com\"\n" +
							  "      },\n" +
							  "      {\n" +
							  "        \"id\": 2,\n" +
							  "        \"endpoint\": \"http://files-one.example/data.zip\",\n" +
							  "        \"name\": \"google storage\"\n" +
							  "      },\n" +
							  "      {\n" +
							  "        \"id\": 3,\n" +
							  "        \"endpoint\": \"http://files-two.example/data.zip\",\n" +
							  "        \"name\": \"cloudfront\"\n" +
							  "      },\n" +
							  "      {\n" +
							  "        \"id\": 4,\n" +
							  "        \"endpoint\": \"http://files-three.example/data.zip\",\n" +
							  "        \"name\": \"akamai\"\n" +
							  "      }\n" +
							  "    ],\n" +
							  "    \"server_selection_latency_threshold_4g\": 50,\n" +
							  "    \"server_selection_latency_threshold_2g\": 415,\n" +
							  "    \"server_selection_method\": \"max_latency_threshold\"\n" +
							  "  }}");
    } catch (JSONException e) {
    } catch (Exception e) {
    }
  }

  private static volatile JSONObject testConfig;
  private static volatile JSONObject speedtestConfig;

  private static volatile JSONObject backgroundConfig;

  private static volatile JSONObject contentConfig;
  private static long lastRefreshMillis = 0;

  private static native String invokeNative5();

  private static native String invokeNative6();

  private static native String invokeNative7();

  private static native String invokeNative8();

  private static native String invokeNative9();

  private static native String invokeNative10();

  private static native String invokeNative11();

  private static native String invokeNative12();

  /**
   * The output file is opened only after a valid response body has been read, so a failed
   * download leaves the previously saved file in place.
   */
  private static void downloadRemoteConfig() {
    try {
      q.a_2 urlBuilder = q
          .d("https://config-api.example/config/back/").h();
      String networkId = "";
      TelephonyManager manager = ((TelephonyManager) AppContext.context
          .getSystemService(Context.TELEPHONY_SERVICE));
      if (manager != null) {
        // getNetworkOperator() is empty while the device is not registered on a network, so the
        // SIM operator is used instead; both null gives "".
        networkId = manager.getNetworkOperator();
        if (networkId == null || networkId.equals(""))
          networkId = manager.getSimOperator();
        if (networkId == null)
          networkId = "";
      }
      urlBuilder = urlBuilder.a("networkId", networkId);
      String networkSimId = "";
      TelephonyManager telephonyManager = (TelephonyManager) AppContext.context
          .getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyManager != null) {
        networkSimId = telephonyManager.getSimOperator();
        if (networkSimId == null || networkSimId.equals(""))
          networkSimId = telephonyManager.getSimOperator();
        if (networkSimId == null)
          networkSimId = "";
      }
      urlBuilder = urlBuilder
          .a("networkSimId", networkSimId)
          .a(
              DeviceInfo.DeviceInfoField.DEVICE_ID.name().toLowerCase(),
              DeviceInfo
                  .getValue(DeviceInfo.DeviceInfoField.DEVICE_ID))
          .a(
              DeviceInfo.DeviceInfoField.MODEL.name()
                  .toLowerCase(),
              DeviceInfo
                  .getValue(DeviceInfo.DeviceInfoField.MODEL));
      Location location = LocationProvider.getLastLocation();
      if (location != null) {
        // Rounds to at most four decimals and drops trailing zeros, e.g. 51.507351 becomes
        // "51.5074" and 12.50 becomes "12.5". The separator is always a dot.
        DecimalFormat decimalFormat = new DecimalFormat("#.####",
            DecimalFormatSymbols.getInstance(Locale.US));
        urlBuilder.a("lat",
            decimalFormat.format(location.getLatitude())).a("lng",
            decimalFormat.format(location.getLongitude()));
      }
      q url = urlBuilder.b();
      String sdk = "app";
      String env = "staging";
      // With sdk fixed to "app" and env to "staging", this always resolves to invokeNative8(), and
      // getClientId() to invokeNative6(). Both ternaries must keep the same sdk/env pair so the id
      // and secret match.
      String clientSecret = sdk.equals("sdk") ? ("release".equals(env) ? invokeNative11()
              : invokeNative12())
              : ("release".equals(env) ? invokeNative7()
              : invokeNative8());
      x request = new x.a_2().a(url).b("X-CLIENT-ID", getClientId())
          .b("X-CLIENT-SECRET", clientSecret)
          .b("Accept", "application/json; version=1.0")
          .a("GET", (y) null).a();
      byte[] body = AppContext.getHttpClient().a(request).a().g.e();
      if (isContentInvalid(new String(body, "UTF-8"))) {
        return;
      }
      FileOutputStream outputStream = AppContext.context.openFileOutput(
          "default_config.json", Context.MODE_PRIVATE);
      try {
        outputStream.write(body);
      } finally {
        outputStream.close();
      }
      Object[] objArr = new Object[1];
      objArr[0] = "Saved remote config successfully";
    } catch (FileNotFoundException e) {
    } catch (IOException e) {
    } catch (Exception e) {
    }
  }

  private static synchronized void loadConfigIfNeeded() {
    // Reloads whenever either section is null or has fewer than 3 keys. A config whose speedtest
    // section is empty or small is therefore re-read from storage on every getter call.
    if (speedtestConfig == null || speedtestConfig.length() < 3
        || testConfig == null || testConfig.length() < 3) {
      try {
        // Failures are swallowed. Sections still null make the getters fall through to their
        // defaults, because getIntOrDefault catches the resulting NullPointerException.
        loadConfigFromStorage();
      } catch (IOException | JSONException e) {
      } catch (Exception e) {
      }
    } else {
      Object[] objArr = new Object[1];
      objArr[0] = "Already has remote config successfully";
    }
  }

  /**
   * Decodes UTF-8 in 1024-char chunks and always closes the stream. A read error is swallowed, so
   * the text read so far is returned.
   */
  private static String readStream(InputStream stream) throws IOException {
    Writer writer = new StringWriter();
    char[] buffer = new char[1024];
    try {
      Reader reader = new BufferedReader(new InputStreamReader(stream,
          "UTF-8"));
      int c;
      while ((c = reader.read(buffer)) != -1) {
        writer.write(buffer, 0, c);
      }
    } catch (UnsupportedEncodingException e) {
      // This shouldn't happen...UTF-8 is everywhere right?
    } catch (IOException e) {
    } catch (Exception e) {
    } finally {
      stream.close();
    }
    return writer.toString();
  }

  /**
   * Invalid when the text is not JSON, has no "content" object, or that object serialises to fewer
   * than 10 chars; e.g. "{}" (2 chars) is invalid.
   */
  private static boolean isContentInvalid(String contentString) {
    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(contentString).getJSONObject("content");
    } catch (JSONException e) {
      return true;
    }

    String content = jsonObject.toString();

    return !(content != null && content.length() >= 10);

  }

  /**
   * The source is chosen in this order: the downloaded file if at least 10 bytes are available,
   * otherwise the bundled raw resource; a downloaded file whose content fails isContentInvalid is
   * also replaced by the bundled one. The bundled text is never validated, and if it is not JSON
   * the JSONException reaches the caller.
   */
  private static synchronized void loadConfigFromStorage() throws IOException, JSONException {
    InputStream configStream = null;
    String configString;
    boolean isObtainedFromCache = false;
    try {
      configStream = AppContext.context.openFileInput("default_config.json");
      isObtainedFromCache = true;
      if (isObtainedFromCache) {
        Object[] objArr = new Object[1];
        objArr[0] = "Read remote config successfully";
      }

      if (configStream.available() < 10) {
        Object[] objArr = new Object[1];
        objArr[0] = "Downloaded config too small, fall back to default";
        isObtainedFromCache = false;
        configStream.close();
      }
    } catch (IOException exception) {
      Object[] objArr = new Object[2];
      objArr[0] = "No file downloaded from remote config, fall back to default";
      objArr[1] = exception;
      isObtainedFromCache = false;
    } catch (Exception exception) {
      Object[] objArr = new Object[2];
      objArr[0] = "Unknown error reading remote config, fallback to default";
      objArr[1] = exception;
      isObtainedFromCache = false;
    }

    // Use the bundled default config when no usable downloaded file is available
    if (isObtainedFromCache) {
      configString = readStream(configStream);
    } else {
      configString = readStream(AppContext.context.getResources().openRawResource(
          configResId));
    }

    // An invalid downloaded config is replaced by the bundled default
    if (isContentInvalid(configString) && isObtainedFromCache) {
      configString = readStream(AppContext.context.getResources().openRawResource(
          configResId));
      Object[] objArr = new Object[1];
      objArr[0] = "Config retrieved from remote was invalid, use cached";
    }

    // Throws before any field is assigned, so on unparseable text the previously loaded sections
    // stay in place.
    JSONObject jsonConfig = new JSONObject(configString);
    try {
      contentConfig = jsonConfig.getJSONObject("content");
    } catch (JSONException e) {
      contentConfig = new JSONObject();
    } catch (Exception e) {
      contentConfig = new JSONObject();
    }

    try {
      // testConfig is reassigned only when config.speedtest exists. It falls back to
      // DEFAULT_CONFIG only when speedtest lacks test_config; if speedtest itself is missing,
      // testConfig keeps its earlier value, possibly null.
      speedtestConfig = contentConfig.getJSONObject("config")
          .getJSONObject("speedtest");
      try {
        testConfig = speedtestConfig.getJSONObject("test_config");
      } catch (JSONException e) {
        testConfig = DEFAULT_CONFIG;
      } catch (Exception e) {
        testConfig = DEFAULT_CONFIG;
      }
    } catch (JSONException e) {
      speedtestConfig = new JSONObject();
    } catch (Exception e) {
      speedtestConfig = new JSONObject();
    }

    try {
      backgroundConfig = contentConfig.getJSONObject("config")
          .getJSONObject("background");
    } catch (JSONException e) {
      backgroundConfig = new JSONObject();
    } catch (Exception e) {
      backgroundConfig = new JSONObject();
    }
  }

  public static void refreshConfigIfStale() {
    long now = System.currentTimeMillis();
    // Refreshes at most once per 3,600,000 ms (one hour). lastRefreshMillis starts at 0, so the
    // first call always refreshes. The timestamp is set before the thread starts, so calls made
    // while a refresh is running do not start another.
    if ((lastRefreshMillis + 3600 * 1000) <= now) {
      lastRefreshMillis = now;

      // Android forbids network access on the main thread. Downloading and then loading on the
      // same thread ensures the load reads the newly written file.
      new Thread(new Runnable() {
        @Override
        public void run() {
          // refresh config file
          downloadRemoteConfig();

          // load the config file
          // and this happens on a background thread
          try {
            loadConfigFromStorage();
          } catch (IOException inputOutpuEx) {
          } catch (JSONException inputOutpuEx) {
          } catch (Exception notExpected) {
          }
        }
      }
      ).start();
    }
  }

  public static String getUploadServerEndpoint() {
    loadConfigIfNeeded();
    String retval = "http://upload.example"; // provide safeish default
    try {
      // Only the first upload server is used. If that entry lacks "name" or "endpoint",
      // ServerEntry leaves endpoint null and null is returned instead of the default.
      JSONArray servers = testConfig.getJSONArray("upload_servers");
      ServerEntry server = new ServerEntry(servers.getJSONObject(0));
      retval = server.endpoint;
    } catch (JSONException e) {
    } catch (Exception e) {
    }
    return retval;
  }

  /**
   * Internal method to get an int from the json object
   * @return the value in the json object if it exists, the defaultVal otherwise
   */
  private static int getIntOrDefault(JSONObject obj, String key, int defaultVal) {
    int retval = defaultVal;
    try {
      int configExists = obj.getInt(key);
      Object[] objArr = new Object[1];
      objArr[0] = "Val is " + configExists;
      retval = configExists;
    } catch (Exception jsonException) {
      Object[] objArr = new Object[2];
      objArr[0] = "Json was not available for ";
      objArr[1] = key;
    }

    return retval;
  }

  /**
   * Internal method to get a boolean from the json object
   * @return the value in the json object if it exists, true otherwise
   */
  private static boolean getBooleanOrTrue(JSONObject obj, String key) {
    boolean retval = true;
    try {
      boolean configExists = obj.getBoolean(key);
      Object[] objArr = new Object[1];
      objArr[0] = "Val is " + configExists;
      retval = configExists;
    } catch (Exception jsonException) {
      Object[] objArr = new Object[2];
      objArr[0] = "Json was not available for ";
      objArr[1] = key;
    }

    return retval;
  }

  /**
   * Get the metadata id from the config.
   *
   * @return Config value
   */
  public static int getMetaId() {
    loadConfigIfNeeded();
    int defaultValue = 6969;
    // Reads the top-level content section. loadConfigIfNeeded checks only the speedtest sections,
    // so this is not reloaded on its own account.
    return getIntOrDefault(contentConfig, "metaId", defaultValue);
  }

  public static int getPingTimeout() {
    loadConfigIfNeeded();
    int defaultValue = 3000;
    return getIntOrDefault(speedtestConfig, "ping_timeout", defaultValue);
  }

  public static int getDownloadThreads() {
    loadConfigIfNeeded();
    int defaultValue = 4;
    return getIntOrDefault(speedtestConfig, "download_threads", defaultValue);
  }

  public static int getUploadThreads() {
    loadConfigIfNeeded();
    int defaultValue = 2;
    return getIntOrDefault(speedtestConfig, "upload_threads", defaultValue);
  }

  public static int getDownloadDurationBg() {
    loadConfigIfNeeded();
    int defaultValue = 5000;
    return getIntOrDefault(speedtestConfig, "download_duration_bg", defaultValue);
  }

  public static int getDownloadDurationFg() {
    loadConfigIfNeeded();
    int defaultValue = 10000;
    return getIntOrDefault(speedtestConfig, "download_duration_fg", defaultValue);
  }

  public static int getUploadDurationBg() {
    loadConfigIfNeeded();
    int defaultValue = 5000;
    return getIntOrDefault(speedtestConfig, "upload_duration_bg", defaultValue);
  }


  public static int getUploadDurationFg() {
    loadConfigIfNeeded();
    int defaultValue = 10000;
    return getIntOrDefault(speedtestConfig, "upload_duration_fg", defaultValue);
  }

  public static int getDownloadTimeout() {
    loadConfigIfNeeded();
    int defaultValue = 5000;
    return getIntOrDefault(speedtestConfig, "download_timeout", defaultValue);
  }

  public static int getUploadTimeout() {
    loadConfigIfNeeded();
    int defaultValue = 5000;
    return getIntOrDefault(speedtestConfig, "upload_timeout", defaultValue);
  }

  /* Background specific configs */

  public static int getTargetDtDeltaInterval() {
    loadConfigIfNeeded();
    int defaultValue = 400;
    return getIntOrDefault(backgroundConfig, "target_dt_delta_interval", defaultValue);
  }

  public static int getCoreDelayFastest() {
    loadConfigIfNeeded();
    int defaultValue = 1000;
    return getIntOrDefault(backgroundConfig, "core_delay_fastest", defaultValue);
  }

  public static int getCorePeriodFastest() {
    loadConfigIfNeeded();
    int defaultValue = 3000;
    return getIntOrDefault(backgroundConfig, "core_period_fastest", defaultValue);
  }

  public static int getCoreDelayFaster() {
    loadConfigIfNeeded();
    int defaultValue = 1000;
    return getIntOrDefault(backgroundConfig, "core_delay_faster", defaultValue);
  }

  public static int getCorePeriodFaster() {
    loadConfigIfNeeded();
    int defaultValue = 7500;
    return getIntOrDefault(backgroundConfig, "core_period_faster", defaultValue);
  }

  public static int getCoreDelayStandard() {
    loadConfigIfNeeded();
    int defaultValue = 1000;
    return getIntOrDefault(backgroundConfig, "core_delay_standard", defaultValue);
  }

  public static int getCorePeriodStandard() {
    loadConfigIfNeeded();
    int defaultValue = 15000;
    return getIntOrDefault(backgroundConfig, "core_period_standard", defaultValue);
  }

  public static int getCoreDelaySlower() {
    loadConfigIfNeeded();
    int defaultValue = 2000;
    return getIntOrDefault(backgroundConfig, "core_delay_slower", defaultValue);
  }

  public static int getCorePeriodSlower() {
    loadConfigIfNeeded();
    int defaultValue = 40000;
    return getIntOrDefault(backgroundConfig, "core_period_slower", defaultValue);
  }

  public static int getSpeedCellDelay() {
    loadConfigIfNeeded();
    // 86,400,000 ms is one day; the five-day values below are 432,000,000 ms. An int holds at most
    // 2,147,483,647 ms, about 24.8 days, so larger defaults would overflow.
    int defaultValue = 1 * 24 * 60 * 60 * 1000;
    return getIntOrDefault(backgroundConfig, "speed_cell_delay", defaultValue);
  }

  public static int getSpeedCellPeriod() {
    loadConfigIfNeeded();
    int defaultValue = 5 * 24 * 60 * 60 * 1000;
    return getIntOrDefault(backgroundConfig, "speed_cell_period", defaultValue);
  }

  public static int getSpeedWifiDelay() {
    loadConfigIfNeeded();
    int defaultValue = 5 * 24 * 60 * 60 * 1000;
    return getIntOrDefault(backgroundConfig, "speed_wifi_delay", defaultValue);
  }

  public static int getSpeedWifiPeriod() {
    loadConfigIfNeeded();
    int defaultValue = 5 * 24 * 60 * 60 * 1000;
    return getIntOrDefault(backgroundConfig, "speed_wifi_period", defaultValue);
  }

  public static boolean isCoreEnabled() {
    loadConfigIfNeeded();
    return getBooleanOrTrue(backgroundConfig, "core_enabled");
  }

  public static boolean isSpeedCellEnabled() {
    loadConfigIfNeeded();
    return getBooleanOrTrue(backgroundConfig, "speed_cell_enabled");
  }

  public static boolean isSpeedWifiEnabled() {
    loadConfigIfNeeded();
    return getBooleanOrTrue(backgroundConfig, "speed_wifi_enabled");
  }

  /**
   * This sets the default number of pings to make to determine latency
   */
  public static int getNumPings() {
    loadConfigIfNeeded();
    int defaultValue = 5;
    return getIntOrDefault(speedtestConfig, "num_pings", defaultValue);
  }

  /**
   * The ping wait time from the speedtest config
   */
  public static int getPingWaitTime() {
    loadConfigIfNeeded();
    int defaultValue = 50;
    return getIntOrDefault(speedtestConfig, "ping_wait_time", defaultValue);
  }

  public static int getPingMaxDuration() {
    loadConfigIfNeeded();
    int defaultValue = 10000;
    return getIntOrDefault(speedtestConfig, "ping_max_duration", defaultValue);
  }

  // the max time to wait in milliseconds before determining whether a server is a fit for our test
  public static int getLatencyThreshold(int networkType) {
    loadConfigIfNeeded();
    // Group the telephony network type into a network class
    int networkClass;
    // networkType is a TelephonyManager NETWORK_TYPE_* code, e.g. 13 is LTE. Any code not listed,
    // including newer ones above 15, uses the generic threshold.
    switch (networkType) {
      case 0:
        networkClass = NetworkClassifier.NetworkType.UNKNOWN;
        break;
      case 1:
      case 4:
      case 7:
      case 11:
        networkClass = NetworkClassifier.NetworkType.TWO_G;
        break;
      case 2:
        networkClass = NetworkClassifier.NetworkType.TWO_G_PLUS;
        break;
      case 3:
      case 5:
      case 6:
        networkClass = NetworkClassifier.NetworkType.THREE_G;
        break;
      case 8:
      case 9:
      case 10:
      case 12:
      case 14:
      case 15:
        networkClass = NetworkClassifier.NetworkType.THREE_G_PLUS;
        break;
      case 13:
        networkClass = NetworkClassifier.NetworkType.FOUR_G;
        break;
      default:
        networkClass = NetworkClassifier.NetworkType.UNKNOWN;
        break;
    }

    // Each default mirrors the value in DEFAULT_CONFIG, so a missing key behaves the same as the
    // built-in config.
    int defaultVal = 90;
    if (networkClass == NetworkClassifier.NetworkType.UNKNOWN) {
      return getIntOrDefault(testConfig,
          "server_selection_latency_threshold", defaultVal);
    } else if (networkClass == NetworkClassifier.NetworkType.TWO_G) {
      defaultVal = 415;
      return getIntOrDefault(testConfig,
          "server_selection_latency_threshold_2g", defaultVal);
    } else if (networkClass == NetworkClassifier.NetworkType.TWO_G_PLUS) {
      defaultVal = 415;
      return getIntOrDefault(testConfig,
          "server_selection_latency_threshold_2gp", defaultVal);
    } else if (networkClass == NetworkClassifier.NetworkType.THREE_G) {
      defaultVal = 95;
      return getIntOrDefault(testConfig,
          "server_selection_latency_threshold_3g", defaultVal);
    } else if (networkClass == NetworkClassifier.NetworkType.THREE_G_PLUS) {
      defaultVal = 80;
      return getIntOrDefault(testConfig,
          "server_selection_latency_threshold_3gp", defaultVal);
    } else if (networkClass == NetworkClassifier.NetworkType.FOUR_G) {
      defaultVal = 50;
      return getIntOrDefault(testConfig,
          "server_selection_latency_threshold_4g", defaultVal);
    }
    return defaultVal;
  }

  /**
   * Returns the latency servers from the config followed by the download servers.
   *
   * If using the MAX_LATENCY_THRESHOLD method, at most 5 minus the number of
   * download servers latency servers are taken, else at most 5.
   *
   * @return latency servers + download servers
   */
  public static List<ServerEntry> getLatencyServers() {
    loadConfigIfNeeded();
    int maxSelectedServers = 5;
    int downloadServersIfUsed = 0;
    // Only this method reserves slots for download servers. With 3 download servers, at most 2
    // latency servers are taken, giving 5 entries. Otherwise up to 5 latency servers are taken and
    // the download servers are still appended, so the list can exceed 5.
    if (getServerSelectionMethod() == ServerSelectionMethod.MAX_LATENCY_THRESHOLD) {
      downloadServersIfUsed = getDownloadServers().size();
    }

    List<ServerEntry> serverList = new ArrayList<>();
    try {
      JSONArray jsonArray = testConfig.getJSONArray("latency_servers");
      // If there are 5 or more download servers the limit is zero or negative and no latency
      // servers are taken.
      int length = Math.min(jsonArray.length(), maxSelectedServers - downloadServersIfUsed);
      for (int i = 0; i < length; i++) {
        serverList.add(new ServerEntry(jsonArray.getJSONObject(i)));
      }

      for (ServerEntry serverEntry: getDownloadServers()) {
        serverList.add(serverEntry);
      }
    } catch (JSONException e) {
    } catch (Exception notExpected) {
    }

    return serverList;
  }

  private static List<ServerEntry> getDownloadServers() {
    loadConfigIfNeeded();
    List<ServerEntry> serverList = new ArrayList<>();
    try {
      JSONArray jsonArray = testConfig.getJSONArray("download_servers");
      for (int i = 0; i < jsonArray.length(); i++) {
        serverList.add(new ServerEntry(jsonArray.getJSONObject(i)));
      }
    } catch (JSONException e) {
    } catch (Exception notExpected) {
    }
    return serverList;
  }

  public static ServerSelectionMethod getServerSelectionMethod() {
    loadConfigIfNeeded();
    // Returned only if set; otherwise the method is parsed on every call.
    if (cachedServerSelectionMethod != null) {
      return cachedServerSelectionMethod;
    }

    ServerSelectionMethod serverSelectionMethod = ServerSelectionMethod.UNKNOWN;
    try {
      String methodStr = testConfig
          .getString("server_selection_method");
      // Matches the upper-cased string to an enum name, e.g. "max_latency_threshold" gives
      // MAX_LATENCY_THRESHOLD. Any other value, a missing key or a null testConfig gives UNKNOWN.
      serverSelectionMethod = ServerSelectionMethod
          .valueOf(methodStr.toUpperCase());
    } catch (JSONException e) {
    } catch (IllegalArgumentException e) {
      Object[] objArr = new Object[1];
      objArr[0] = "Unknown server selection method";
    } catch (Exception e) {
    }

    return serverSelectionMethod;
  }

  public static String getClientId() {
    String sdk = "app";
    String env = "staging";
    return sdk.equals("sdk") ? ("release".equals(env) ? invokeNative9()
            : invokeNative10())
            : ("release".equals(env) ? invokeNative5()
            : invokeNative6());
  }

  public enum ServerSelectionMethod {
    MAX_LATENCY_THRESHOLD, UNKNOWN
  }

  public static final class ServerEntry {
    public String name;
    public String endpoint;

    ServerEntry(JSONObject serverObject) {
      try {
        // "name" is read first, so an entry missing "name" leaves endpoint null even if "endpoint"
        // is present.
        this.name = serverObject.getString("name");
        this.endpoint = serverObject.getString("endpoint");
      } catch (JSONException e) {
      } catch (Exception notExpected) {
      }
    }
  }
}
