/*
 * Drives JReq against a local MockWebServer and records, through a RequestHelper, the single
 * callback each request produces. The run method builds each request from the HTTP method, the
 * helper name given to setRequestHelper, whether redirects are followed, and extra headers, then
 * waits for the callback. The tests cover GET headers, POST JSON bodies, gzip bodies and HTTP
 * errors. They also cover a null URL and the handling for the name GDRequestHelper, which reports
 * the redirect Location or the first cookie instead of the body.
 */
package com.alvolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvolor.app.Utils.JReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class JReqTest {
    private MockWebServer server;

    /** Records the one result that JReq reports. */
    private static class Helper implements JReq.RequestHelper {
        final Method method;
        final boolean redirect;
        final String url;
        /**
         * Counted down once by onRequestFinished, so a waiting test wakes when JReq reports.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String body;
        boolean success;
        String error;

        Helper(Method method, boolean redirect, String url) {
            this.method = method;
            this.redirect = redirect;
            this.url = url;
        }

        public Method getMethod() { return method; }
        public boolean confirmRedirect() { return redirect; }
        public String getRequestURL() { return url; }
        /**
         * Fixed JSON that a POST should carry as its body.
         */
        public String getRequestJsonData() { return "{\"q\":\"hi\"}"; }

        /**
         * Stores the body text, the success flag and the error message before releasing the latch,
         * so reads after await see them.
         */
        public void onRequestFinished(Response response, String jsonString, boolean ok, String errorMessage) {
            body = jsonString;
            success = ok;
            error = errorMessage;
            done.countDown();
        }
    }

    @Before
    public void start() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system pick a free port on the loopback address; server.url gives the
        // real one.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Builds a fresh JReq per call. The ten-second wait fails the test if no callback arrives, and
     * the helper is returned for its recorded result.
     */
    private Helper run(JReq.RequestHelper.Method method, String name, boolean redirect,
                       HashMap<String, String> headers) throws InterruptedException {
        Helper helper = new Helper(method, redirect, server.url("/t").toString());
        JReq req = new JReq(RuntimeEnvironment.getApplication());
        req.setRequestHelper(helper, name);
        req.setRequestHeader(headers);
        req.requestPing();
        assertTrue(helper.done.await(10, TimeUnit.SECONDS));
        return helper;
    }

    @Test
    public void getSendsHeadersAndPostSendsJsonBody() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Token", "abc");
        server.enqueue(new MockResponse().setBody("{\"ok\":1}"));
        Helper get = run(JReq.RequestHelper.Method.GET, "TranslateHelper", true, headers);
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("abc", request.getHeader("X-Token"));
        assertTrue(get.success);
        assertEquals("{\"ok\":1}", get.body);

        server.enqueue(new MockResponse().setBody("done"));
        Helper post = run(JReq.RequestHelper.Method.POST, "TranslateHelper", true, headers);
        request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // The POST body is exactly the helper's JSON and is sent with a JSON content type.
        assertEquals("{\"q\":\"hi\"}", request.getBody().readUtf8());
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("done", post.body);
    }

    @Test
    public void gzipBodyIsInflatedWhenTheCallerAskedForIt() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write("{\"text\":\"zipped\"}".getBytes("UTF-8"));
        gzip.close();
        server.enqueue(new MockResponse().addHeader("Content-Encoding", "gzip")
                .setBody(new Buffer().write(bytes.toByteArray())));
        HashMap<String, String> headers = new HashMap<>();
        // The caller's own Accept-Encoding header is what asks for gzip; the callback must get the
        // inflated text, not the compressed bytes.
        headers.put("Accept-Encoding", "gzip");
        assertEquals("{\"text\":\"zipped\"}",
                run(JReq.RequestHelper.Method.GET, "TranslateHelper", true, headers).body);
    }

    @Test
    public void gdRequestHelperGetsLocationOfRedirectAndFirstCookie() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(302).addHeader("Location", "/next"));
        // With redirects off and the name GDRequestHelper, a 302 counts as success and the
        // reported body is the Location header. Only one request reaches the server, so the
        // redirect was not followed.
        Helper redirect = run(JReq.RequestHelper.Method.GET, "GDRequestHelper", false, null);
        assertTrue(redirect.success);
        assertEquals("/next", redirect.body);
        assertEquals(1, server.getRequestCount());

        server.enqueue(new MockResponse().addHeader("Set-Cookie", "a=1").addHeader("Set-Cookie", "b=2")
                .setBody("ignored"));
        // Of two Set-Cookie headers the first, "a=1", is reported, and the response body is
        // ignored.
        assertEquals("a=1", run(JReq.RequestHelper.Method.GET, "GDRequestHelper", false, null).body);

        // Another helper name reads the body of the same kind of answer.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "a=1").setBody("page"));
        assertEquals("page", run(JReq.RequestHelper.Method.GET, "OtherHelper", false, null).body);
    }

    @Test
    public void otherCodesAndNullUrlFail() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        Helper notFound = run(JReq.RequestHelper.Method.GET, "TranslateHelper", true, null);
        assertFalse(notFound.success);
        // A 404 fails with the message "error:" followed by the status code.
        assertEquals("error:404", notFound.error);

        Helper nullUrl = new Helper(JReq.RequestHelper.Method.GET, true, null);
        JReq req = new JReq(RuntimeEnvironment.getApplication());
        req.setRequestHelper(nullUrl, "TranslateHelper");
        req.requestPing();
        // No await here: the count is already 0 right after requestPing, so a null URL is reported
        // at once with no body. The server's count stays at the one 404 request.
        assertEquals(0, nullUrl.done.getCount());
        assertFalse(nullUrl.success);
        assertNull(nullUrl.body);
        assertEquals(1, server.getRequestCount());
    }
}
