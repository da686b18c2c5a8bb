// Replacement of the AndroidVideoCache library (not served here): the app's Source read over HttpURLConnection.
package com.danikula.videocache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpUrlSource implements Source {
    private final String url;
    private HttpURLConnection connection;
    private InputStream input;
    private int length = -1;

    HttpUrlSource(String url) {
        this.url = url;
    }

    @Override
    public void open(int offset) throws ProxyCacheException {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new ProxyCacheException("Error opening " + url + ": HTTP " + code);
            }
            int contentLength = connection.getContentLength();
            length = contentLength < 0 ? -1 : (code == HttpURLConnection.HTTP_PARTIAL ? offset + contentLength : contentLength);
            input = connection.getInputStream();
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening " + url, e);
        }
    }

    @Override
    public int length() throws ProxyCacheException {
        if (connection == null) {
            throw new ProxyCacheException("Source " + url + " is not opened");
        }
        return length;
    }

    @Override
    public int read(byte[] buffer) throws ProxyCacheException {
        if (input == null) {
            throw new ProxyCacheException("Source " + url + " is not opened");
        }
        try {
            return input.read(buffer, 0, buffer.length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading " + url, e);
        }
    }

    @Override
    public void close() throws ProxyCacheException {
        if (connection != null) {
            connection.disconnect();
            connection = null;
            input = null;
        }
    }
}
