package com.raltatia.datacollection.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the SDK's configuration from its source.
 */
public final class RemoteConfigDownloader {
    final URL source;
    final ConfigParser parser;

    public RemoteConfigDownloader(Context context, URL source, ConfigParser parser) {
        this.source = source;
        this.parser = parser;
    }

    /** The configuration fetched, or null when the fetch failed or gave none usable. */
    public String download() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) source.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Accept", "application/json; version=1.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return parser.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
