package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.util2.ErrorInfo;

import net.jalvovia.FormPart;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    public static final String BASE_URL = "http://127.0.0.1:" + StubServer.PORT + "/http/";

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Lets the main looper run what background threads post to it until done holds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        boolean isDone;
        while (!(isDone = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(isDone);
    }

    static ErrorInfo runInline(HttpRequest request) {
        request.runSync = true;
        return request.startRequest();
    }

    @Test
    public void getWithParamsAnswersOnTheStartingThread() throws Exception {
        HttpRequest request = new HttpRequest(BASE_URL + "echo");
        request.setParams(Collections.singletonMap("name", "小猪 1"));
        final List<HttpRequest> done = new ArrayList<>();
        request.setFinishListener(new HttpRequest.ResultListener() {
            public void onSuccess(HttpRequest r) {
                done.add(r);
            }

            public void onFailure(HttpRequest r, ErrorInfo e) {
            }
        });
        request.start();
        await(() -> !done.isEmpty());
        assertTrue(request.isSuccessful());
        JSONObject answer = request.getJson();
        assertEquals("GET", answer.getString("method"));
        assertEquals("name=小猪 1", URLDecoder.decode(answer.getString("query"), "UTF-8"));
    }

    @Test
    public void postSendsItsBody() throws Exception {
        HttpRequest request = new HttpRequest(BASE_URL + "echo", HttpConstants.HttpMethod.POST).setBody("{\"a\":1}");
        assertNull(runInline(request));
        assertEquals("POST", request.getJson().getString("method"));
        assertEquals("{\"a\":1}", request.getJson().getString("body"));
    }

    @Test
    public void multipartUploadSendsFieldsAndFiles() throws Exception {
        FormPart file = new FormPart("photo", null);
        file.fileName = "pig.txt";
        file.contentType = "text/plain";
        file.stream = new ByteArrayInputStream(new byte[300]);
        List<FormPart> parts = new ArrayList<>();
        parts.add(new FormPart("name", "猪"));
        parts.add(file);
        HttpRequest request = new HttpRequest(BASE_URL + "multipart", HttpConstants.HttpMethod.POST).setMultiParts(parts);
        final List<Long> progress = new ArrayList<>();
        request.progressListener = (r, cur) -> progress.add(cur);
        assertNull(runInline(request));
        JSONObject answer = request.getJson();
        assertEquals("猪", answer.getJSONObject("fields").getString("name"));
        assertEquals("pig.txt", answer.getJSONObject("files").getJSONObject("photo").getString("filename"));
        assertEquals(300, answer.getJSONObject("files").getJSONObject("photo").getInt("size"));
        assertEquals(Long.valueOf(300), progress.get(progress.size() - 1));
    }

    @Test
    public void downloadWritesTheFileAndA404IsAStatus() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pig.png");
        HttpRequest request = new HttpRequest(BASE_URL + "image.png?w=20&h=10");
        request.config.downloadFile = file;
        assertNull(runInline(request));
        byte[] png = Files.readAllBytes(file.toPath());
        assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));

        final List<String> calls = new ArrayList<>();
        HttpRequest missing = new HttpRequest(BASE_URL + "no-such-file").setFinishListener(new HttpRequest.ResultListener() {
            public void onSuccess(HttpRequest r) {
                calls.add("success");
            }

            public void onFailure(HttpRequest r, ErrorInfo e) {
                calls.add("failure");
            }
        });
        assertNull(runInline(missing));
        assertEquals(Collections.singletonList("success"), calls);
        assertEquals(404, missing.getStatusCode());
        assertFalse(missing.isSuccessful());
        assertEquals("not found", missing.getJson().getString("error"));
    }

    @Test
    public void signedPostSendsContentAndSignature() throws Exception {
        String key = "0123456789abcdefghijklmnopqrstuv";
        JSONObject content = new JSONObject().put("pig", 3);
        SignedRequest request = new SignedRequest(BASE_URL + "echo", HttpConstants.HttpMethod.POST, content);
        request.setSignKeys(key, "2");
        assertNull(runInline(request));
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getJson().getString("body").split("&")) {
            form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        assertEquals(content.toString(), form.get("content"));
        assertEquals(SignedRequest.hmacSha256Hex(content.toString(), SignedRequest.substituteKey(key)), form.get("signature"));
        assertEquals("2", form.get("sig_kv"));
        assertEquals("p", form.get("cten"));
    }

    @Test
    public void unreachableHostIsAFailure() {
        final List<ErrorInfo> errors = new ArrayList<>();
        HttpRequest request = new HttpRequest("http://127.0.0.1:1/none").setFinishListener(new HttpRequest.ResultListener() {
            public void onSuccess(HttpRequest r) {
            }

            public void onFailure(HttpRequest r, ErrorInfo e) {
                errors.add(e);
            }
        });
        assertTrue(runInline(request).toString().startsWith("ErrorCode:[-1]"));
        assertEquals(1, errors.size());
        assertEquals(HttpRequest.RequestState.Failed, request.getState());
    }
}
