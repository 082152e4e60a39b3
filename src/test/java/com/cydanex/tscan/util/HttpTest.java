/*
 * Exercises two HTTP helpers against TestServer: HttpUtil, with Post taking a callback and
 * postfile a synchronous multipart upload, and HttpUrl, whose Post sends a form or raw bytes. Both
 * callback objects write into one AtomicReference: success stores the body, and failure stores a
 * marker string. So each step clears result first and polls until it is set. Arguments after the
 * callback are alternating name and value pairs.
 */
package com.cydanex.tscan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydanex.tscan.AppTest;
import com.cydanex.tscan.TestServer;
import com.cydanex.tscan.util.http.HttpCallBack;
import com.cydanex.tscan.util.http.HttpUtil;
import com.cydanex.tscan.util.https.HttpCallBackInterface;
import com.cydanex.tscan.util.https.HttpUrl;

import org.junit.Test;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class HttpTest extends AppTest {
    /**
     * Written by the callbacks and polled by the test, so it is held in an AtomicReference.
     */
    private final AtomicReference<String> result = new AtomicReference<>();

    private final HttpCallBack<String> callBack = new HttpCallBack<String>() {
        @Override
        public void onSuccess(String body) {
            result.set(body);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // "error" and "failure" tell apart which helper's failure path ran.
            result.set("error");
        }
    };

    private final HttpCallBackInterface urlCallBack = new HttpCallBackInterface() {
        @Override
        public void onSuccess(String body) {
            result.set(body);
        }

        @Override
        public void onFailure(String msg) {
            result.set("failure");
        }
    };

    @Test
    public void postSendsTheFormAndAnswersOnSuccessOrOnError() throws Exception {
        String base = TestServer.start();
        TestServer.answer("echo", request -> request.form("uid") + "/" + request.form("desc"));
        // desc mixes non-ASCII text, a space and &, so the echo only matches if form encoding
        // survives the round trip.
        HttpUtil.Post(base + "echo", callBack, "uid", "7", "desc", "你好 & more");
        idleUntil(() -> result.get() != null);
        assertEquals("7/你好 & more", result.get());

        result.set(null);
        // A path TestServer has no answer for must end in onError.
        HttpUtil.Post(base + "missing", callBack, "uid", "7");
        idleUntil(() -> result.get() != null);
        assertEquals("error", result.get());
    }

    @Test
    public void postfileSendsFieldsAndFileAsMultipart() throws Exception {
        String base = TestServer.start();
        TestServer.answer("upload", "{\"error\":0}");
        File pic = File.createTempFile("pic", ".jpg");
        Files.write(pic.toPath(), "JPEGDATA".getBytes());
        // postfile returns the body directly instead of calling back; it takes one map of text
        // fields and one of files.
        String body = HttpUtil.postfile(base + "upload", Map.of("uid", "42"), Map.of("pic", pic));
        assertEquals("{\"error\":0}", body);
        TestServer.Request request = TestServer.last("upload");
        assertTrue(request.contentType.startsWith("multipart/form-data"));
        // The field part's headers end in a blank line, followed by the value "42" and CRLF.
        assertTrue(request.text().matches("(?s).*name=\"uid\".*?\r\n\r\n42\r\n.*"));
        // The file part carries the temp file's name and its bytes.
        assertTrue(request.text().matches("(?s).*name=\"pic\"; filename=\"" + pic.getName() + "\".*JPEGDATA.*"));
    }

    @Test
    public void httpUrlPostsFormRawBodyAndFollowsRedirect() throws Exception {
        String base = TestServer.start();
        TestServer.answer("form", request -> request.form("a") + "," + request.form("b"));
        HttpUrl.Post(base + "form", urlCallBack, "a", "1 2", "b", "x&y");
        idleUntil(() -> result.get() != null);
        assertEquals("1 2,x&y", result.get());

        result.set(null);
        TestServer.answer("raw", request -> "成功 " + request.text());
        // The byte-array overload sends the bytes as the body as they are.
        HttpUrl.Post(base + "raw", urlCallBack, "raw-bytes".getBytes());
        idleUntil(() -> result.get() != null);
        assertEquals("成功 raw-bytes", result.get());

        // A redirect that is not followed on its own (http to https, say) is posted again with the form.
        result.set(null);
        TestServer.redirect("old", base + "new");
        TestServer.answer("new", request -> "moved " + request.form("a"));
        // setFollowRedirects is static and affects every HttpURLConnection, so it is restored in
        // finally.
        HttpURLConnection.setFollowRedirects(false);
        try {
            HttpUrl.Post(base + "old", urlCallBack, "a", "1");
            idleUntil(() -> result.get() != null);
        } finally {
            HttpURLConnection.setFollowRedirects(true);
        }
        // HttpUrl sent the form again to the redirect target, which echoed a=1.
        assertEquals("moved 1", result.get());

        result.set(null);
        HttpUrl.Post(base + "missing", urlCallBack, "a", "1");
        idleUntil(() -> result.get() != null);
        assertEquals("failure", result.get());
    }
}
