/*
 * Rewrites every outgoing request into a signed call. The URL path becomes a "method" parameter,
 * and fixed client parameters and a millisecond timestamp are added. A sign is computed from the
 * secret, then each key and value concatenated in ascending key order (fixed parameters plus any
 * form fields), then the secret again. The rebuilt URL keeps only scheme, host and port, so the
 * original path and query are not carried over or signed; body and headers are kept.
 */
package com.ixrador.jxiaoxi.http.intercepter;

import com.ixrador.jxiaoxi.utils.MD5Util;

import java.io.IOException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CustomInterceptor implements Interceptor {

    public static final String app_key = "YOUR_APP_KEY";
    // 签名
    public static final String app_sercret = "YOUR_APP_SECRET";
    // 合作者id
    public static final String partner_id = "top-sdk-app-20170903";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl sourceUrl = request.url();
        // All slashes are removed, so a path "/user/info" yields method "userinfo".
        String method = sourceUrl.encodedPath().replace("/", "");
        // 发送请求的时间戳
        final String timestamp = Long.toString(System.currentTimeMillis());

        // The TreeMap keeps keys in String.compareTo order, which fixes both the sign order and
        // the order of URL parameters.
        Map<String, String> parameters = new TreeMap<>(new Comparator<String>(){
            @Override
            public int compare(String arg0, String arg1) {
                return arg0.compareTo(arg1);
            }
        });
        parameters.put("app_key", app_key);
        parameters.put("v", "1.0");
        parameters.put("format", "json");
        parameters.put("sign_method", "md5");
        parameters.put("method", method);
        parameters.put("timestamp", timestamp);
        parameters.put("client", "");
        parameters.put("partner_id", partner_id);
        // 用于计算签名的数据，已有的键不被覆盖
        Map<String, String> hexSignParams = new TreeMap<String, String>(
                new Comparator<String>() {
                    @Override
                    public int compare(String arg0, String arg1) {
                        return arg0.compareTo(arg1);
                    }
                }) {
            // Keys already present are ignored. A form field named like a fixed parameter, e.g.
            // "timestamp", cannot change the signed value, and for a repeated form name only its
            // first value is signed.
            @Override
            public String put(String key, String value) {
                if (!containsKey(key)) {
                    return super.put(key, value);
                }
                return null;
            }
        };

        hexSignParams.putAll(parameters);
        // 整合Post表单参数
        if (request.body() instanceof FormBody) {
            FormBody formBody = (FormBody) request.body();
            for (int i = 0; i < formBody.size(); i++) {
                hexSignParams.put(formBody.name(i), formBody.value(i));
            }
        }

        // 生成签名
        StringBuilder key = new StringBuilder();
        key.append(app_sercret);
        for (Map.Entry<String, String> entry: hexSignParams.entrySet()) {
            key.append(entry.getKey())
                    .append(entry.getValue());
        }

        key.append(app_sercret);

        // The MD5Util.MD5 result is upper-cased. The sign goes into parameters only, so form
        // fields stay in the body and are not repeated in the URL.
        String sign = MD5Util.MD5(key.toString()).toUpperCase();
        parameters.put("sign", sign);

        // 重建HttpUrl，修改请求Url
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .host(sourceUrl.host())
                .scheme(sourceUrl.scheme())
                .port(sourceUrl.port());

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // Values are added as already encoded, so they are not percent-escaped again.
            urlBuilder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
        }

        // 生成新的请求
        Request newRequest = request.newBuilder()
                .url(urlBuilder.build())
                .build();

        return chain.proceed(newRequest);
    }

}
