/*
 * OkHttp interceptor. At NONE it passes the request straight on. At BODY it builds one text block
 * from the request line, headers and body, proceeds, appends the response status, headers and
 * body, and logs the whole block once. setLevel returns the interceptor so it can be chained while
 * building a client.
 */
package com.ixrador.jxiaoxi.http.intercepter;

import com.ixrador.jxiaoxi.utils.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs requests and responses through Logger; BODY logs their lines, headers and bodies.
 */
public class LogInterceptor implements Interceptor {

    private static final String TAG = "LogInterceptor";

    public enum Level {
        NONE,
        BODY
    }

    private Level level = Level.NONE;

    public LogInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder log = new StringBuilder();
        log.append("--> ").append(request.method()).append(' ').append(request.url()).append('\n')
                .append(request.headers());
        RequestBody body = request.body();
        if (body != null) {
            Buffer buffer = new Buffer();
            // Copies the request body into a buffer and reads it as UTF-8, whatever its content
            // type.
            body.writeTo(buffer);
            log.append(buffer.readString(StandardCharsets.UTF_8)).append('\n');
        }
        // If this throws, the request text built so far is never logged.
        Response response = chain.proceed(request);
        log.append("<-- ").append(response.code()).append(' ').append(response.message()).append('\n')
                .append(response.headers())
                .append(response.peekBody(Long.MAX_VALUE).string());
        Logger.d(TAG, log.toString());
        return response;
    }
}
