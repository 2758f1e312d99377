/*
 * Tests the app's HTTP layer. signedCallIsLogged sends a form POST through the client built by
 * HttpUtils.init to a local MockWebServer. It then checks what the interceptors did to the
 * request: the path moved into a method parameter, fixed query parameters added, and an MD5 sign
 * computed over them and the form fields. It also checks that the call was logged.
 * callbackOutcomes feeds ready-made Observables into HttpCallback to fix which callbacks run, and
 * in what order, for each kind of response or error.
 */
package com.ixrador.jxiaoxi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrador.jxiaoxi.bean.Response;
import com.ixrador.jxiaoxi.http.HttpCallback;
import com.ixrador.jxiaoxi.http.HttpUtils;
import com.ixrador.jxiaoxi.http.exception.IErrorException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import io.reactivex.Observable;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    @Test
    public void signedCallIsLogged() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        // Port 0 lets the system pick a free port, and server.url gives the real address.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // init must run before getClient, which returns the client it built.
        HttpUtils.init();
        assertEquals(10000, HttpUtils.getClient().connectTimeoutMillis());
        FormBody form = new FormBody.Builder().add("user", "7").add("v", "9.9").build();
        // execute runs synchronously, so the request is recorded before takeRequest. close
        // releases the response body.
        HttpUtils.getClient().newCall(new Request.Builder().url(server.url("/user/info")).post(form).build()).execute().close();

        RecordedRequest recorded = server.takeRequest();
        server.shutdown();
        HttpUrl url = recorded.getRequestUrl();
        // The interceptor rewrites the URL: path "/user/info" becomes path "/" with method
        // "userinfo", its segments joined without the slashes.
        assertEquals("/", url.encodedPath());
        assertEquals("userinfo", url.queryParameter("method"));
        // The query v is the interceptor's fixed "1.0", independent of the form field v=9.9.
        assertEquals("1.0", url.queryParameter("v"));
        assertEquals("YOUR_APP_KEY", url.queryParameter("app_key"));
        // The form body must pass through unchanged.
        assertEquals("user=7&v=9.9", recorded.getBody().readUtf8());

        // Rebuilds the sign independently: all query parameters except sign, sorted by name by the
        // TreeMap.
        TreeMap<String, String> signed = new TreeMap<>();
        for (String name : url.queryParameterNames()) {
            signed.put(name, url.queryParameter(name));
        }
        String sign = signed.remove("sign");
        // The form field user joins the signed set, while the form v does not replace the query v
        // of 1.0.
        signed.put("user", "7");
        // The signed text is the secret, then each name followed directly by its value in name
        // order (app_key…, method…, user7, v1.0, and any others in order), then the secret again.
        StringBuilder text = new StringBuilder("YOUR_APP_SECRET");
        for (String name : signed.keySet()) {
            text.append(name).append(signed.get(name));
        }
        text.append("YOUR_APP_SECRET");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        // %032X gives uppercase hex padded to 32 digits, so a digest whose first byte is 0x0F
        // still begins "0F".
        assertEquals(String.format("%032X", new BigInteger(1, md5)), sign);

        // The first LogInterceptor entry must hold both the request body and the response body.
        String log = ShadowLog.getLogsForTag("LogInterceptor").get(0).msg;
        assertTrue(log.contains("user=7&v=9.9"));
        assertTrue(log.contains("{\"code\":0}"));
    }

    /**
     * Records callback names in the order they fire. The subscription completes synchronously
     * because every source here is immediate.
     */
    private static List<String> callback(Observable<Response<String>> stream) {
        final List<String> calls = new ArrayList<>();
        stream.subscribe(new HttpCallback<String>() {
            @Override
            public void onFinish() {
                calls.add("finish");
            }

            @Override
            public void onSuccess(String data, String msg) {
                calls.add("success " + data);
            }

            @Override
            public void onFailure(Throwable e, String error) {
                calls.add("failure " + error);
            }
        });
        return calls;
    }

    private static Observable<Response<String>> reply(String json) {
        // The TypeToken keeps the generic type, so data is read as a String.
        Response<String> response = new Gson().fromJson(json, new TypeToken<Response<String>>() { }.getType());
        return Observable.just(response);
    }

    @Test
    public void callbackOutcomes() {
        // Code 0 calls onSuccess with data, and a non-zero code calls onFailure with msg. An
        // IErrorException passes its message, and any other error, such as IOException, passes
        // "error". onFinish always runs last.
        assertEquals("[success d, finish]", callback(reply("{\"code\":0,\"msg\":\"ok\",\"data\":\"d\"}")).toString());
        assertEquals("[failure no, finish]", callback(reply("{\"code\":5,\"msg\":\"no\"}")).toString());
        assertEquals("[failure gone, finish]", callback(Observable.<Response<String>>error(new IErrorException("gone"))).toString());
        assertEquals("[failure error, finish]", callback(Observable.<Response<String>>error(new java.io.IOException())).toString());
    }
}
