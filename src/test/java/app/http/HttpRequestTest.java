/*
 * Robolectric tests of app.http.HttpRequest against a local stub server started once for the
 * class, covering multipart upload, upload progress and failure on an unreachable host. Requests
 * run inline on the test thread, and await is shared with other test classes to wait for work done
 * on background threads.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.util.ErrorInfo;

import net.jalvovia.FormPart;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /**
     * The stub server's http routes, such as echo and multipart, sit under this path.
     */
    public static final String BASE_URL = "http://127.0.0.1:" + StubServer.PORT + "/http/";

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Lets the main looper run what background threads post to it until done holds. */
    public static void await(BooleanSupplier done) {
        // Gives up after 20 seconds, so the assert fails instead of hanging the run.
        long end = System.currentTimeMillis() + 20000;
        boolean isDone;
        // The condition is checked before each idle, and its last value is kept so the assert does
        // not evaluate it again.
        while (!(isDone = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Yielding lets background threads make progress between idles.
            Thread.yield();
        }
        assertTrue(isDone);
    }

    static ErrorInfo runInline(HttpRequest request) {
        // The same pair HttpTask.execute uses for a request in Init state: the request runs on
        // this thread, and its error, or null, is returned.
        request.runSync = true;
        return request.startRequest();
    }

    @Test
    public void multipartUploadSendsFieldsAndFiles() throws Exception {
        // This part carries a 300-byte stream, a file name and a content type, so it is sent as a
        // file.
        FormPart file = new FormPart("photo", null);
        file.fileName = "pig.txt";
        file.contentType = "text/plain";
        file.stream = new ByteArrayInputStream(new byte[300]);
        List<FormPart> parts = new ArrayList<>();
        // A non-ASCII field value checks that text survives the encoding round trip.
        parts.add(new FormPart("name", "猪"));
        parts.add(file);
        HttpRequest request = new HttpRequest(BASE_URL + "multipart", HttpConstants.HttpMethod.POST).setMultiParts(parts);
        final List<Long> progress = new ArrayList<>();
        // The listener records the running count of bytes sent.
        request.progressListener = (r, cur) -> progress.add(cur);
        assertNull(runInline(request));
        JSONObject answer = request.getJson();
        assertEquals("猪", answer.getJSONObject("fields").getString("name"));
        assertEquals("pig.txt", answer.getJSONObject("files").getJSONObject("photo").getString("filename"));
        assertEquals(300, answer.getJSONObject("files").getJSONObject("photo").getInt("size"));
        // The final progress value equals the 300 file bytes alone, excluding the text field and
        // the multipart framing.
        assertEquals(Long.valueOf(300), progress.get(progress.size() - 1));
    }

    @Test
    public void uploadProgressCountsTheBytesSentSoFar() {
        // A 20000-char ASCII body is 20000 bytes, so the last progress value must be exactly
        // 20000.
        char[] body = new char[20000];
        Arrays.fill(body, 'a');
        HttpRequest request = new HttpRequest(BASE_URL + "echo", HttpConstants.HttpMethod.POST).setBody(new String(body));
        final List<Long> progress = new ArrayList<>();
        request.progressListener = (r, cur) -> progress.add(cur);
        assertNull(runInline(request));
        assertEquals(Long.valueOf(20000), progress.get(progress.size() - 1));
    }

    @Test
    public void unreachableHostIsAFailure() {
        final List<ErrorInfo> errors = new ArrayList<>();
        // Port 1 on localhost stands for a port with nothing listening.
        HttpRequest request = new HttpRequest("http://127.0.0.1:1/none").setFinishListener(new HttpRequest.ResultListener() {
            public void onSuccess(HttpRequest r) {
            }

            public void onFailure(HttpRequest r, ErrorInfo e) {
                errors.add(e);
            }
        });
        // A connection failure comes back with error code -1 both as the return value and once
        // through the finish listener, and it leaves the request in the Failed state.
        assertTrue(runInline(request).toString().startsWith("ErrorCode:[-1]"));
        assertEquals(1, errors.size());
        assertEquals(HttpRequest.RequestState.Failed, request.getState());
    }
}
