/*
 * Tests JSONParser.makeHttpRequest against a local JDK HttpServer. The mdg.server system property
 * replaces the host of the URL passed in, while its path is kept. Form parameters are sent
 * URL-encoded in the body, and the JSON reply is parsed. When nothing listens, the parser returns
 * an object with success 86 instead of throwing.
 */
package com.tallavex.mdgnetfr;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

public class JSONParserTest {
    private HttpServer server;

    @After
    public void tearDown() {
        // The property is cleared so later tests use the default server.
        System.clearProperty("mdg.server");
        if (server != null) server.stop(0);
    }

    @Test
    public void postsFormToTheSettingAndParsesTheReply() throws Exception {
        // Port 0 lets the system choose a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // An array lets the handler lambda record the request path and body.
        final String[] seen = new String[2];
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            seen[0] = ex.getRequestURI().getPath();
            seen[1] = new String(in.readAllBytes(), "UTF-8");
            byte[] out = "{\"success\":1,\"products\":[{\"users_name\":\"ann\"}]}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        System.setProperty("mdg.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // The space and & check form encoding, which must give + and %26.
        List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("user_name", "a b&c"));
        JSONObject json = new JSONParser(null).makeHttpRequest("http://203.0.113.10/mdg_user_getuser.php", "POST", params);
        assertEquals(1, json.getInt("success"));
        assertEquals("ann", json.getJSONArray("products").getJSONObject(0).getString("users_name"));
        assertEquals("/mdg_user_getuser.php", seen[0]);
        assertEquals("user_name=a+b%26c", seen[1]);
    }

    @Test
    public void nothingListeningGives86() throws Exception {
        int port;
        // Binding a port and closing it again yields a port with nothing listening on it.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        System.setProperty("mdg.server", "http://127.0.0.1:" + port);
        JSONObject json = new JSONParser(null).makeHttpRequest("http://203.0.113.10/mdg_feedback.php", "POST", Arrays.<NameValuePair>asList());
        assertEquals(86, json.getInt("success"));
    }
}
