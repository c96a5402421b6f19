/*
 * Adds a device META header to every request. For API calls other than the time endpoint it also
 * signs the request: utils.getAPISignature returns a list whose first element becomes the new URL
 * and whose second becomes the Authorization value. verifySignature then checks that the rewritten
 * URL kept the original path and reports any mismatch instead of throwing. The signed
 * Authorization header is the one ResponseVerifyInterceptor later pairs with the response's own
 * header.
 */
package com.teltario.sdk.common.network;

import android.content.Context;
import android.net.Uri;

import com.teltario.sdk.helper.DeviceInfo2;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

class SignatureInterceptor implements Interceptor {

    private final Context context;

    SignatureInterceptor(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reads the body by writing it into a buffer. Bodies of zero or unknown (-1) length, and read
     * failures, all give an empty string, so the signature is then computed over "".
     */
    private String readRequestBody(Request request) {
        String body = "";
        try {
            if (request.body() != null && request.body().contentLength() > 0) {
                final Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                body = buffer.readUtf8();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        Request newRequest;
        if (url.startsWith(ApiClient.baseUrl) && !url.endsWith("util/time")) {  //需要签名的只有后台http接口
            final ArrayList<String> result = utils.getAPISignature(context, readRequestBody(request),
                    url, request.method());
            newRequest = request.newBuilder()
                    .addHeader("Authorization", "SIGNATURE-V2 " + result.get(1))
                    .addHeader("META", DeviceInfo2.buildDeviceInfo(context))
                    .url(result.get(0))
                    .build();
            // Runs after the new request is built; whatever it finds, the call still proceeds.
            verifySignature(url, result);
        } else {
            newRequest = request.newBuilder().addHeader("META", DeviceInfo2.buildDeviceInfo(context)).build();
        }
        return chain.proceed(newRequest);
    }

    //验证本地签名逻辑是否正确
    private void verifySignature(String url, ArrayList<String> result) {
        // Compares only the paths of the two URLs, so query changes made by signing pass; for
        // example "/a/b?x=1" against "/a/b?x=1&s=2" passes. Every exception, including the
        // missing-path case, is caught and sent to Reporter.
        try {
            final Uri uri = Uri.parse(url);
            final String signatureUrl = result.get(0);
            final Uri signatureUri = Uri.parse(signatureUrl);
            String path = uri.getPath();
            String signaturePath = signatureUri.getPath();
            if (signaturePath != null) {
                if (!signaturePath.equals(path)) {
                    throw new IllegalStateException("signature result is illegal: signaturePath=>" + signaturePath +
                            ", path=>" + path);
                }
            } else {
                throw new NullPointerException("signature url path is null, url=>" + url + ", signatureUrl=>" + signatureUrl);
            }
        } catch (Exception e) {
            Reporter.reportException(e);
        }
    }
}
