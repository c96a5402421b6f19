/*
 * Checks that successful JSON responses from the API carry a signature matching the body and the
 * request token, and replaces a mismatch with a 400 Bad Request whose body is a fixed JSON
 * message. It runs as a network interceptor after SignatureInterceptor has run. The request
 * Authorization header it reads is the one SignatureInterceptor added.
 */
package com.teltario.sdk.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.teltario.sdk.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class ResponseVerifyInterceptor implements Interceptor {

    final private static byte[] badData = "{\"msg\":\"BAD DATA\"}".getBytes();

    private final Context context;

    ResponseVerifyInterceptor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);
        String url = request.url().toString();

        // Other hosts and the time endpoint pass through unchanged, the same skip rule
        // SignatureInterceptor uses.
        if (!url.startsWith(ApiClient.baseUrl) || url.endsWith("util/time")) {
            return response;
        }

        if (response.code() == 200) {
            String tokenA = request.header("Authorization");
            String tokenB = response.header("Authorization");
            // Each header must split into exactly two parts on a space, and only the second part
            // is compared; for example "SIGNATURE-V2 abc" yields "abc".
            if (!TextUtils.isEmpty(tokenA) && tokenA.split(" ").length == 2 &&
                    !TextUtils.isEmpty(tokenB) && tokenB.split(" ").length == 2) {
                tokenA = tokenA.split(" ")[1];
                tokenB = response.header("Authorization").split(" ")[1];
                // peekBody copies the body without consuming it, so the caller can still read the
                // response.
                MediaType contentType = response.peekBody(2147483646L).contentType();
                if ("application".equals(contentType.type()) && "json".equals(contentType.subtype())) {
                    String bodyA = response.peekBody(2147483646L).string();
                    // The expected signature is computed over the body, a "#", and the request
                    // token. A null result skips the comparison and keeps the original response.
                    String signature = utils.getSignature(context, bodyA + "#" + tokenA);
                    if (signature != null && !signature.equals(tokenB)) {
                        response.close();
                        response = response.newBuilder()
                                .code(400)
                                .message("Bad Request")
                                .body(ResponseBody.create(MediaType.parse("application/json"), badData))
                                .build();
                    }
                }
            }
        }
        return response;
    }
}
