/*
 * Builds a form body from the pairs, sends it with the given method, and reads the whole reply
 * into a JSONObject. Any exception along the way, whether from connecting, writing, reading or
 * parsing, ends in the fixed failure object, so callers never see an exception.
 */
package com.tallavex.mdgnetfr;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Posts form-encoded parameters to the app's server and returns its JSON reply.
 * A failed connection or an unreadable reply gives {"success":86}, which every caller reads as
 * "no connection". When the system property mdg.server is set (e.g. http://127.0.0.1:8080), the
 * URL's path is sent to that base instead of the URL's own host.
 */
public class JSONParser {

    public JSONParser(Context c){
        // the context is not needed: callers often pass null
    }

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params){
        try {
            String server = System.getProperty("mdg.server");
            URL u = new URL(url);
            if (server != null) {
                u = new URL(server + u.getPath());
            }
            StringBuilder body = new StringBuilder();
            // Null params send an empty body, and a null value is sent as an empty string. Pairs
            // are joined with & in list order, so a=1 and b="x y" become a=1&b=x+y.
            if (params != null) {
                for (NameValuePair p : params) {
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection con = (HttpURLConnection) u.openConnection();
            // A 10 s connect timeout and a 15 s timeout per read keep a dead server from blocking
            // the caller indefinitely. Either timeout throws, which yields the failure object.
            con.setConnectTimeout(10000);
            con.setReadTimeout(15000);
            con.setRequestMethod(method);
            // Output is enabled for every method, so a body is always written, even when it is
            // empty.
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = con.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws on an HTTP error status, so error replies also yield the
            // failure object.
            InputStream in = con.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            con.disconnect();
            // A reply that is not a JSON object throws here and is caught below.
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            try {
                // put is declared to throw, so a bare empty object is the last fallback.
                return new JSONObject().put("success", 86);
            } catch (Exception never) {
                return new JSONObject();
            }
        }
    }
}
