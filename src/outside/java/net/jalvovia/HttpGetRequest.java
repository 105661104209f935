/*
 * Sends a single HTTPS GET. The params map becomes a query string on the URL, the stored headers
 * are added, and the status code and UTF-8 body are returned as an HttpResponse. The stream and
 * connection are released in finally whether the request succeeds or throws.
 */
package net.jalvovia;

import nativecrash.Logger2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetRequest {

    private final String url;
    private final Map params;
    private final Map headers;

    public HttpGetRequest(String url, Map params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap();
    }

    /**
     * Joins the entries as key=value pairs separated by '&', in the map's iteration order, and
     * writes a null value as empty. For example, {a=1, b=null} gives a=1&b=.
     */
    private String buildQuery(Map params) {
        StringBuilder query = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        if (!it.hasNext()) {
            return "";
        }
        Map.Entry<String, String> entry = it.next();
        query.append(entry.getKey() + "=" + (entry.getValue() != null ? entry.getValue() : ""));

        while (it.hasNext()) {
            final Map.Entry<String, String> entry2 = it.next();
            query.append("&" + entry2.getKey() + "=" + (entry2.getValue() != null ? entry2.getValue() : ""));
        }

        return query.toString();
    }

    /**
     * h/p plus a=1 gives h/p?a=1, and both h/p?x=1 and h/p?x=1& give h/p?x=1&a=1. An empty query
     * leaves url unchanged.
     */
    private String appendQuery(String url, Map params) {
        String query = buildQuery(params);
        if (query.isEmpty()) {
            return url;
        } else if (url.contains("?")) {
            return url + (!url.endsWith("&") ? ("&" + query) : query);
        } else {
            return url + "?" + query;
        }
    }

    private String readStream(InputStream is) throws IOException {
        Reader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        char[] buffer = new char[8192];
        int bytesRead;
        StringBuilder text = new StringBuilder();

        while ((bytesRead = in.read(buffer)) != -1) {
            text.append(buffer, 0, bytesRead);
        }

        return text.toString();
    }

    /**
     * params must be non-null, and the URL must be https, or the cast throws ClassCastException.
     * getInputStream throws IOException for status 400 and above, so only successful responses are
     * returned.
     */
    public HttpResponse execute() throws IOException {
        HttpsURLConnection connection = null;
        InputStream in = null;
        try {
            String requestUrl = appendQuery(url, params);
            Logger2.getLogger().i("GET Request URL: " + requestUrl);

            URL url = new URL(requestUrl);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");

            // Headers are added before connect because request properties cannot change once the
            // connection is made.
            for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) headers.entrySet()) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }

            connection.connect();

            int code = connection.getResponseCode();

            String messages = null;

            in = connection.getInputStream();

            if (in != null) {
                messages = readStream(in);
            }

            return new HttpResponse(code, messages);
        } finally {
            if (in != null) {
                in.close();
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A repeated name replaces the earlier value. Returns this so calls can be chained.
     */
    public HttpGetRequest addHeader(String name, String value) {
        headers.put(name, value);

        return this;
    }
}
