package com.raltatia.datacollection.configsource;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Where the SDK's configuration is fetched from for a request.
 */
public final class ConfigSourceFactory {
    static final String CONFIG_URL = "https://config-api.example/config/back/";

    private ConfigSourceFactory() {
    }

    public static URL create(ConfigRequest request) {
        StringBuilder url = new StringBuilder(CONFIG_URL);
        try {
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                url.append(url.length() == CONFIG_URL.length() ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            return new URL(url.toString());
        } catch (UnsupportedEncodingException | MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
