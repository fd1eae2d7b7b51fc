/*
 * Tests of the network layer's request rules: each test sends requests through HttpRequest with
 * one of the app's parsers and a Reply callback, using send, then blocks in await until every
 * Reply has a state. Requests go either to the shop server through UrlMaker urls or to a local
 * HttpServer from startLocal, which records each request in seen and gives the same fixed JSON
 * answer to every one. The checks cover the form body and method, the thread the callback runs on,
 * the mapping of error answers and failed connections to states, and whether the dispatchers keep
 * working after a parser throws.
 */
package com.obvaza.dada.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.obvaza.dada.AppTestCase;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.AdvPicBean;
import com.obvaza.dada.bean.BaseBean;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.OperateBean;
import com.obvaza.dada.bean.VerCodeBean;
import com.obvaza.dada.parser.AdvPicParser;
import com.obvaza.dada.parser.BaseParser;
import com.obvaza.dada.parser.OperateParser;
import com.obvaza.dada.parser.VerCodeParser;
import com.obvaza.dada.volley.VolleyResponse.NetworkResponseState;
import com.obvaza.dada.volley.listener.OnEntryResponse;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The request rules of the network layer, run through HttpRequest and the app's parsers. */
public class VolleyRequestTest extends AppTestCase {

    private HttpServer local;
    /** "METHOD path body" of each request the local server got. */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void stopLocal() {
        if (local != null) {
            local.stop(0);
        }
    }

    @Test
    public void codeRequestPostsTheFormAndDeliversTheEntryOnTheMainThread() {
        // "137" followed by the microsecond count mod 10^8, padded to 8 digits (for example 12345
        // gives "13700012345"): an 11-digit number that changes from run to run.
        String mobile = "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        Reply<VerCodeBean> reply = send(UrlMaker.getVerCode(), new VerCodeParser(),
                "mobile", mobile, "type", "1");
        await(reply);
        // The stand-in refuses a code request without a valid mobile, so an answer shows it got the form.
        assertEquals(NetworkResponseState.SUCCESS, reply.state);
        // The returned msg must be six digits; it also serves as the assertion message.
        assertTrue(reply.entry.msg, reply.entry.msg.matches("\\d{6}"));
        // The callback must run on the main looper's thread, not on a network thread.
        assertSame(Looper.getMainLooper().getThread(), reply.thread);
    }

    @Test
    public void paramsGoAsUrlEncodedPostBodyAndNoParamsMeansGet() throws Exception {
        String base = startLocal("{\"code\":200,\"datas\":{\"msg\":\"ok\"}}");
        // Both requests are queued before any wait, so they run concurrently and seen may hold
        // them in either order.
        await(send(base + "post", new VerCodeParser(), "name", "a b", "city", "北京"),
                send(base + "get", new VerCodeParser()));
        // A space becomes "+" and 北京 becomes its UTF-8 bytes, percent-encoded; the pairs are
        // joined with & in the order they were added.
        assertTrue(seen.toString(), seen.contains("POST /post name=a+b&city=%E5%8C%97%E4%BA%AC"));
        // A request with no params is a GET with an empty body, so its record ends in a space.
        assertTrue(seen.toString(), seen.contains("GET /get "));
    }

    @Test
    public void errorAnswersAnswersWithoutDatasAndUnreachableServersFail() throws Exception {
        // code 200 but no datas object, to test an answer that has no data.
        String base = startLocal("{\"code\":200}");
        // Binding port 0 and closing the socket at once leaves a free local port that refuses
        // connections.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String unreachable = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        closed.close();
        // Without a login the stand-in answers {"code":400,"errorMsg":"请登录"}; OperateParser still
        // makes an entry from it, so only the code tells it apart.
        Reply<OperateBean> refused = send(UrlMaker.getAddFavorites(), new OperateParser(),
                "goods_id", "101");
        Reply<VerCodeBean> empty = send(base, new VerCodeParser());
        Reply<VerCodeBean> down = send(unreachable, new VerCodeParser());
        await(refused, empty, down);
        assertEquals(NetworkResponseState.RESULT_ERROR, refused.state);
        assertEquals("请登录", refused.hull.errorMsg);
        // Even with code 200, an answer without datas is RESULT_ERROR and gives no entry.
        assertEquals(NetworkResponseState.RESULT_ERROR, empty.state);
        assertNull(empty.entry);
        // A refused connection is reported as NETWORK_ERROR, apart from the answers that carry an
        // error.
        assertEquals(NetworkResponseState.NETWORK_ERROR, down.state);
    }

    @Test
    public void aThrowingParserDoesNotStopTheDispatchers() {
        BaseParser<AdvPicBean> broken = new BaseParser<AdvPicBean>() {
            @Override
            public AdvPicBean parse(JSONObject data) {
                // The parser throws on every answer, so each of these requests must fail.
                throw new IllegalStateException("broken parser");
            }
        };
        // One more than the queue's four network threads.
        List<Reply<AdvPicBean>> failed = new ArrayList<Reply<AdvPicBean>>();
        // With five requests, at least one network thread has to take a second request after a
        // throw; if the throw had killed that thread, a reply would stay empty and await would
        // time out.
        for (int i = 0; i < 5; i++) {
            failed.add(send(UrlMaker.getAdvList(), broken));
        }
        await(failed.toArray(new Reply<?>[0]));
        for (Reply<AdvPicBean> reply : failed) {
            // The parser's exception reaches the callback as RESULT_ERROR.
            assertEquals(NetworkResponseState.RESULT_ERROR, reply.state);
        }
        Reply<AdvPicBean> later = send(UrlMaker.getAdvList(), new AdvPicParser());
        await(later);
        assertEquals(NetworkResponseState.SUCCESS, later.state);
        // After the failures, a working parser still gets SUCCESS, with one picture in the served
        // list.
        assertEquals(1, later.entry.picList.size());
    }

    /** Starts a local server that records each request and answers every one with the given JSON. */
    private String startLocal(final String answer) throws Exception {
        // Bound to loopback on port 0 so the system picks a free port; a backlog of 0 takes the
        // system default.
        local = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        local.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + body);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // The exact length is sent, so the reply carries a Content-Length and no chunking.
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        local.start();
        // The base ends in "/", so base + "post" gives the path /post.
        return "http://127.0.0.1:" + local.getAddress().getPort() + "/";
    }

    /**
     * params are name/value pairs read two at a time; an odd count makes params[i + 1] throw.
     */
    private static <T extends BaseBean> Reply<T> send(String url, BaseParser<T> parser, String... params) {
        Reply<T> reply = new Reply<T>();
        VolleyRequest<T> request = new HttpRequest<T>().setUrl(url).setParser(parser).setCallback(reply);
        for (int i = 0; i < params.length; i += 2) {
            request.addPostParam(params[i], params[i + 1]);
        }
        // add() only queues the request and returns; reply is filled later on the main thread.
        request.add();
        return reply;
    }

    private static void await(final Reply<?>... replies) {
        // Waits until every reply has a state, whatever order the answers arrive in.
        waitFor("the answers", () -> {
            for (Reply<?> reply : replies) {
                if (reply.state == null) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Keeps the network callback's arguments and the thread it ran on. */
    private static class Reply<T extends BaseBean> implements OnEntryResponse<T> {
        /**
         * volatile and written last, so the polling thread reads it without a lock.
         */
        volatile NetworkResponseState state;
        T entry;
        DataHull hull;
        Thread thread;

        @Override
        public void onNetworkResponse(VolleyRequest<T> request, T result, DataHull hull,
                                      NetworkResponseState state) {
            this.entry = result;
            this.hull = hull;
            this.thread = Thread.currentThread();
            // state is assigned last: a thread that sees it non-null through the volatile read
            // also sees entry, hull and thread.
            this.state = state;
        }

        /**
         * Cache responses are ignored; only the network callback fills the reply.
         */
        @Override
        public void onCacheResponse(VolleyRequest<T> request, T result, DataHull hull,
                                    VolleyResponse.CacheResponseState state) {
        }
    }
}
