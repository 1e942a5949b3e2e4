package com.ixriza.sdk.component.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * Loads a PNG served on loopback through IxriZaImageLoader and its GlideImageLoader. LEGACY
 * graphics keep the test independent of the machine's native libraries.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class IxriZaImageLoaderTest {

    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        for (int i = 0; i < 2; i++) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(new Buffer().write(png.toByteArray())));
        }
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        Glide.tearDown();
        server.shutdown();
    }

    @Test
    public void displayLoadsIntoImageViewAndDownloadWithSyncGivesBitmap() throws Exception {
        ImageView imageView = new ImageView(app);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(40, 30));
        IxriZaImageLoader.getInstance(app).display(server.url("/a.png").toString(), imageView);
        long deadline = System.currentTimeMillis() + 10000;
        while (imageView.getDrawable() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(imageView.getDrawable());
        assertEquals("/a.png", server.takeRequest(1, TimeUnit.SECONDS).getPath());

        // Glide's submit().get() must not run on the main thread.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        final String url = server.url("/b.png").toString();
        Future<Object> result = worker.submit(() -> IxriZaImageLoader.getInstance(app)
                .downloadWithSync(IxriZaImageLoader.IMAGE_REQUEST_TYPE_BITMAP, app, url));
        Object bitmap = result.get(10, TimeUnit.SECONDS);
        worker.shutdown();
        assertTrue(bitmap instanceof Bitmap);
        assertEquals(8, ((Bitmap) bitmap).getWidth());
        assertEquals("/b.png", server.takeRequest(1, TimeUnit.SECONDS).getPath());
    }
}
