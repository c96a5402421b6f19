/*
 * Checks, against a local MockWebServer, how the API client signs requests and checks signed
 * answers. The server starts once and is shared through a static field. Before each test, the
 * package meta-data points the API URL at it under /v4d5/, and ApiClient is set up again. Expected
 * values come from sha256, the lower-case hex SHA-256 of the UTF-8 text.
 */
package com.teltario.sdk.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.teltario.sdk.SdkInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private static MockWebServer server;

    /**
     * Two hex digits per byte, so each digest yields 64 characters.
     */
    static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Before
    public void pointApiAtServer() throws Exception {
        if (server == null) {
            server = new MockWebServer();
            server.start();
        }
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("teltario_api_url", server.url("/v4d5/").toString());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        SdkInitializer.getInstance(); // loads the native signing library
        // Set up after the meta-data is written, so requests go to the mock server's URL.
        ApiClient.init(app);
    }

    @Test
    public void requestCarriesItsComputedSignature() throws Exception {
        // The body "[]" does not matter; only the recorded request is checked.
        server.enqueue(new MockResponse().setBody("[]"));
        ApiClient.getApiService().getArticleClassify().execute();

        RecordedRequest request = server.takeRequest();
        String url = request.getRequestUrl().toString();
        assertTrue(url.endsWith("/v4d5/article-classifies"));
        // The expected header is "SIGNATURE-V2 " followed by the hex SHA-256 of "GET", a newline,
        // the full request URL and a closing newline. This GET has no body in the hashed text.
        assertEquals("SIGNATURE-V2 " + sha256("GET\n" + url + "\n"), request.getHeader("Authorization"));
    }

    @Test
    public void signedAnswerIsKeptAndChangedBodyBecomesBadData() throws Exception {
        String body = "{\"current\":1}";
        // the signature is over the body and the request's own signature, which the server only sees on arrival
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            // Belongs to this dispatcher alone; it is 0 only for the first request.
            private int count;

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String signature = sha256(body + "#" + request.getHeader("Authorization").split(" ")[1]);
                    String sent = count++ == 0 ? body : "{\"current\":2}";
                    return new MockResponse().setHeader("Content-Type", "application/json")
                            .setHeader("Authorization", "SIGNATURE-V2 " + signature).setBody(sent);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        try {
            Response<ResponseBody> kept = ApiClient.getApiService().getArticleClassify().execute();
            assertEquals(200, kept.code());
            assertEquals(body, kept.body().string());

            Response<ResponseBody> changed = ApiClient.getApiService().getArticleClassify().execute();
            // The mismatch comes back as a 400, although the server sent its answer with
            // MockResponse's default 200.
            assertEquals(400, changed.code());
            assertEquals("{\"msg\":\"BAD DATA\"}", changed.errorBody().string());
        } finally {
            // The queue dispatcher is restored in finally, so enqueue works for the other test
            // even when an assertion here fails.
            server.setDispatcher(new okhttp3.mockwebserver.QueueDispatcher());
        }
    }
}
