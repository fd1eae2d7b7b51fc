/*
 * Tests the cache rules of the ImageDownloader singleton against a JDK HttpServer on a free local
 * port, which counts requests per path. resetDownloader() stops the singleton's request queue and
 * clears its private instance field by reflection, so the next getInstance() builds new caches.
 * The hits counts then show whether a picture came from the network or from a cache. The slow
 * latch holds back /slow.png answers until a test releases it, so a view can be reused while its
 * load is still pending.
 */
package com.obvaza.dada.imagedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obvaza.dada.AppTestCase;
import com.obvaza.dada.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The cache rules of ImageDownloader against a local picture server that counts its hits:
 * /a.png is 4 px wide, /slow.png 6 px wide and answered only once {@link #slow} opens.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ImageDownloaderTest extends AppTestCase {

    /**
     * Maps a path to the PNG bytes served with status 200; any other path gets a 404 with no body.
     */
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    /**
     * A concurrent map, because handler threads from pool update it while the test thread reads
     * it.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
    /**
     * Released once, either by the recycled-view test or by teardown, so a blocked handler thread
     * can finish.
     */
    private final CountDownLatch slow = new CountDownLatch(1);
    /**
     * Handler threads come from this pool, so a blocked slow request holds one thread while others
     * are still served.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer server;
    private String base;

    @Before
    public void startPictureServer() throws Exception {
        pictures.put("/a.png", png(4));
        pictures.put("/slow.png", png(6));
        // Port 0 lets the system choose a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(pool);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The count is taken before the slow wait and the lookup, so requests that later get a
            // 404 or stay blocked still show in hits.
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            if (path.equals("/slow.png")) {
                try {
                    // The wait is capped at 20 seconds, so a handler still answers if the latch is
                    // never released.
                    slow.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = pictures.get(path);
            if (body == null) {
                // A length of -1 sends headers with no response body.
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Each test starts with empty memory and its own disk folder.
        resetDownloader();
    }

    @After
    public void stopPictureServer() throws Exception {
        // The latch is released before the server stops, so any handler still waiting on /slow.png
        // can return.
        slow.countDown();
        server.stop(0);
        pool.shutdownNow();
        resetDownloader();
    }

    @Test
    public void aShownUrlComesFromMemoryAndAfterARestartFromDisk() throws Exception {
        final ImageView first = view(), second = view(), third = view();
        // a.png is 4 px square and slow.png 6 px, so the width tells which picture a view shows.
        ImageDownloader.getInstance().download(first, base + "/a.png");
        waitFor("the picture", () -> bitmap(first) != null);
        assertEquals(4, bitmap(first).getWidth());
        // Shown at once, before any answer could arrive.
        ImageDownloader.getInstance().download(second, base + "/a.png");
        // The same Bitmap instance, not just an equal one, proves the memory cache answered.
        assertSame(bitmap(first), bitmap(second));

        // Dropping the singleton empties memory, so the third view must be filled from disk.
        resetDownloader();
        ImageDownloader.getInstance().download(third, base + "/a.png");
        waitFor("the picture from disk", () -> bitmap(third) != null);
        assertEquals(4, bitmap(third).getWidth());
        // One server hit across three views: only the first download used the network.
        assertEquals(1, hits("/a.png"));
    }

    @Test
    public void aUrlRequestedTwiceAtOnceIsLoadedOnce() {
        final ImageView first = view(), second = view();
        ImageDownloader.getInstance().download(first, base + "/a.png");
        // Queued before the first load can finish, so the two requests overlap.
        ImageDownloader.getInstance().download(second, base + "/a.png");
        waitFor("both pictures", () -> bitmap(first) != null && bitmap(second) != null);
        // A single hit means the second request waited on the first load instead of fetching
        // again.
        assertEquals(1, hits("/a.png"));
    }

    @Test
    public void aFailedDownloadLeavesThePlaceholder() {
        final ImageDownloader downloader = ImageDownloader.getInstance();
        final String missing = base + "/missing.png";
        ImageView view = view();
        // avatar_big is the placeholder, and it must still be shown after the 404.
        downloader.download(view, missing, R.drawable.avatar_big, ImageView.ScaleType.FIT_XY, null);
        // A failure is not remembered: once the first load has ended, the url goes to the server again.
        waitFor("a second try", () -> {
            // Each poll queues one more request through a throwaway view, until a second hit shows
            // the first load has ended and was not cached.
            downloader.download(view(), missing, R.drawable.avatar_big, ImageView.ScaleType.FIT_XY, null);
            return hits("/missing.png") >= 2;
        });
        Drawable shown = view.getDrawable();
        assertNotNull(shown);
        // getCreatedFromResId shows the drawable was built from the placeholder resource.
        assertEquals(R.drawable.avatar_big, shadowOf(shown).getCreatedFromResId());
    }

    @Test
    public void aFailedLoadTellsItsListenerAndTheRequestsWaitingForIt() throws Exception {
        final AtomicInteger failures = new AtomicInteger();
        ImageDownloadStateListener listener = new ImageDownloadStateListener() {
            @Override public void loading() {
            }

            @Override public void loadSuccess(Bitmap bitmap) {
            }

            @Override public void loadFailed() {
                failures.incrementAndGet();
            }
        };
        for (int i = 0; i < 2; i++) {
            // Built by hand and added straight to the private queue, so that each request carries
            // the listener.
            ImageDownloader.DownloadRequest request = new ImageDownloader.DownloadRequest(base + "/missing.png", view(), null);
            request.listener = listener;
            queue(ImageDownloader.getInstance()).add(request);
        }
        // Two failures from one hit: the second request joined the first load and still got its
        // own failure call.
        waitFor("both failures", () -> failures.get() == 2);
        assertEquals(1, hits("/missing.png"));
    }

    @Test
    public void aLateAnswerDoesNotLandInARecycledView() {
        final ImageView row = view(), probe = view();
        ImageDownloader.getInstance().download(row, base + "/slow.png");
        // Waiting for the hit ensures the slow load is already in flight and blocked before the
        // row is reused.
        waitFor("the slow request", () -> hits("/slow.png") == 1);
        // The row is reused for another url before the first answer comes.
        ImageDownloader.getInstance().download(row, base + "/a.png");
        waitFor("the new picture", () -> bitmap(row) != null);
        // The probe waits for the same slow load, so it shows when that answer has been delivered.
        ImageDownloader.getInstance().download(probe, base + "/slow.png");
        slow.countDown();
        waitFor("the late answer", () -> bitmap(probe) != null);
        assertEquals(6, bitmap(probe).getWidth());
        // The row still shows the 4 px picture after the 6 px answer arrived, so the late answer
        // was not applied to it.
        assertEquals(4, bitmap(row).getWidth());
    }

    private int hits(String path) {
        AtomicInteger count = hits.get(path);
        // A path that was never requested has no counter yet and counts as 0.
        return count == null ? 0 : count.get();
    }

    private static ImageView view() {
        return new ImageView(app());
    }

    private static Bitmap bitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An empty ARGB_8888 square saved as PNG; only its size matters to the tests.
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Stops the singleton's queue and drops it, so the next getInstance() builds new caches. */
    private static void resetDownloader() throws Exception {
        Field instance = ImageDownloader.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        ImageDownloader old = (ImageDownloader) instance.get(null);
        // There is no instance yet on first use, so there is nothing to stop.
        if (old != null) {
            queue(old).stop();
            instance.set(null, null);
        }
    }

    private static ImageRequestQueue queue(ImageDownloader downloader) throws Exception {
        // Reads the singleton's private request queue by reflection, so tests can stop it or add
        // requests to it directly.
        Field queue = ImageDownloader.class.getDeclaredField("mQueue");
        queue.setAccessible(true);
        return (ImageRequestQueue) queue.get(downloader);
    }
}
