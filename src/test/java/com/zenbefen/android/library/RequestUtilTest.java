/*
 * Exercises RequestUtil's synchronous get, asynchronous get, delete, multipart post and put with
 * progress, download and cancelling against the local news server, whose echo and upload routes
 * answer with JSON describing the request they got. Asynchronous answers and errors are gathered
 * as strings in answers and upload or download percentages in progress; answer() waits for the
 * first answer and parses it. The success listener also asserts that answers arrive on the main
 * thread.
 */
package com.zenbefen.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenbefen.android.factory.StartNews;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** The network library against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RequestUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> answers = new Vector<>();
    private final List<Integer> progress = new Vector<>();
    private String base;

    @Before
    public void setUp() throws Exception {
        // The base url ends with a slash, since paths such as "echo" are appended to it.
        base = NewsServer.start();
    }

    private static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Token", "t1");
        return headers;
    }

    private final RequestUtil.SuccessResponseListener success = response -> {
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
        answers.add(response);
    };

    private final RequestUtil.ErrorResponseListener error = message -> answers.add("error " + message);

    /**
     * Only the first answer is parsed; later ones are ignored.
     */
    private JSONObject answer() throws Exception {
        assertTrue(StartNews.settle(() -> !answers.isEmpty()));
        return JSON.parseObject(answers.get(0));
    }

    /**
     * Writes size zero bytes into the cache directory as an upload body.
     */
    private File file(String name, int size) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void syncGetSendsContentAndHeaders() {
        // The content argument goes out as a query parameter, percent-encoded as UTF-8 with %20
        // for the space; the server reports header names in lower case.
        JSONObject answer = JSON.parseObject(RequestUtil.getResponse(context, base + "echo", "新 闻", 0, headers()));
        assertEquals("GET", answer.getString("method"));
        assertEquals("content=%E6%96%B0%20%E9%97%BB", answer.getString("query"));
        assertEquals("t1", answer.getJSONObject("headers").getString("x-token"));
    }

    @Test
    public void getAnswersOnTheMainThread() throws Exception {
        // The space inside the url's own query is dropped, so the server sees a=12.
        RequestUtil.request(context, base + "echo?a=1 2", 0, headers(), success, error);
        JSONObject answer = answer();
        assertEquals("a=12", answer.getString("query"));
        assertEquals("t1", answer.getJSONObject("headers").getString("x-token"));
    }

    @Test
    public void badUrlsAnswerTheRequestErrorAtOnce() {
        // An empty url and a non-http scheme both fail before any request is sent, so the errors
        // are checked without waiting.
        RequestUtil.request(context, "", 0, headers(), success, error);
        RequestUtil.request(context, "ftp://host/x", 0, headers(), success, error);
        assertEquals(Arrays.asList("error 网络请求地址错误", "error 网络请求地址错误"), answers);
    }

    @Test
    public void deleteAnswers() throws Exception {
        RequestUtil.delete(context, base + "news/101", success, error);
        assertEquals("DELETE", answer().getString("method"));
    }

    @Test
    public void multipartPostSendsFilesTextsNumbersAndListsWithProgress() throws Exception {
        HashMap<String, Object> fields = new HashMap<>();
        // A file, a text, a number and a list of a file and a text: the number arrives as the text
        // "30" and list items go under indexed names pics[0] and pics[1].
        fields.put("avatar", file("a.png", 3000));
        fields.put("name", "张三");
        fields.put("age", 30);
        fields.put("pics", new ArrayList<Object>(Arrays.asList(file("b.jpg", 70000), "说明")));
        RequestUtil.postWithProgress(context, base + "upload", 0, headers(), success, error,
                percent -> progress.add(percent), fields);
        JSONObject sent = answer().getJSONObject("fields");
        assertEquals("POST", answer().getString("method"));
        assertEquals(3000, sent.getJSONObject("avatar").getIntValue("size"));
        assertEquals("张三", sent.getString("name"));
        assertEquals("30", sent.getString("age"));
        assertEquals("b.jpg", sent.getJSONObject("pics[0]").getString("file"));
        assertEquals("说明", sent.getString("pics[1]"));
        // Progress ends at 100 and starts below it, so it was reported in steps.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(progress.get(0) < 100);
    }

    @Test
    public void theTaggedPostAnswersWithItsSizeAndItsTagStopsIt() throws Exception {
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("file", file("c.bin", 5000));
        List<Long> sizes = new Vector<>();
        // The tag "up-1" takes the place the other calls give 0, and this listener gets bytes
        // sent; the last count passes 5000 because the whole multipart body, boundaries and part
        // headers included, is counted.
        RequestUtil.postWithProgress(context, base + "upload", "up-1", headers(), success, error,
                (current, percent) -> sizes.add(current), fields);
        assertEquals(5000, answer().getJSONObject("fields").getJSONObject("file").getIntValue("size"));
        assertTrue(sizes.get(sizes.size() - 1) > 5000);
        answers.clear();
        RequestUtil.postWithProgress(context, base + "upload", "up-2", headers(), success, error, null, fields);
        // Cancelling by tag right after sending; the 500 ms wait shows no answer ever arrives.
        RequestUtil.cancel("up-2");
        StartNews.settle(500);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void putSendsItsFieldsWithProgress() throws Exception {
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("title", "新标题");
        RequestUtil.putWithProgress(context, base + "news/101", 0, headers(), success, error,
                percent -> progress.add(percent), fields);
        assertEquals("PUT", answer().getString("method"));
        assertEquals("新标题", answer().getJSONObject("fields").getString("title"));
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void downloadWritesDirAndNameWithProgress() throws Exception {
        File dir = new File(context.getCacheDir(), "downloads");
        List<File> files = new Vector<>();
        // The file goes to dir/n.png, creating the directory, and its bytes must match the
        // server's data file.
        RequestUtil.downLoad(context, base + "img/news.png", dir.getPath(), "n.png", headers(), files::add, error,
                percent -> progress.add(percent));
        assertTrue(StartNews.settle(() -> !files.isEmpty()));
        assertEquals(new File(dir, "n.png"), files.get(0));
        assertTrue(Arrays.equals(Files.readAllBytes(new File(NewsServer.DATA, "img/news.png").toPath()),
                Files.readAllBytes(files.get(0).toPath())));
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void cancelByContextStopsItsRequestsOnly() throws Exception {
        // A wrapper counts as a different context, so cancelling it leaves the application's own
        // request running; the extra 300 ms shows the other answer never comes.
        Context other = new ContextWrapper(context);
        RequestUtil.request(other, base + "echo?who=other", 0, headers(), success, error);
        RequestUtil.request(context, base + "echo?who=app", 0, headers(), success, error);
        RequestUtil.cancel(other);
        assertEquals("who=app", answer().getString("query"));
        StartNews.settle(300);
        assertEquals(1, answers.size());
    }
}
