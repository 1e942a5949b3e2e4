package com.ixriza.sdk.component.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.component.http.config.GlobalHttpConfig;
import com.ixriza.sdk.component.http.observer.BaseObserver;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class IxriZaHttpTest {

    interface EchoService {
        @GET("echo")
        Observable<Echo> echo();
    }

    static class Echo {
        String msg;
    }

    /**
     * Records the hooks in the order they run.
     */
    static class RecordingObserver extends BaseObserver<Echo> {
        final StringBuilder calls = new StringBuilder();
        Echo value;
        Throwable error;
        boolean ended;

        @Override
        protected void doOnStart() {
            calls.append("start ");
        }

        @Override
        protected void doOnNext(Echo echo) {
            calls.append("next ");
            value = echo;
        }

        @Override
        protected void doOnError(Throwable e) {
            calls.append("error");
            error = e;
            ended = true;
        }

        @Override
        protected void doOnComplete() {
            calls.append("complete");
            ended = true;
        }
    }

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // GlobalHttpConfig is a process-wide singleton that builds its client once; each test
        // starts from a fresh one, as a process start would.
        Field instance = GlobalHttpConfig.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field services = GlobalHttpConfig.class.getDeclaredField("createdServices");
        services.setAccessible(true);
        ((Map<?, ?>) services.get(null)).clear();

        IxriZaHttp.init(RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Runs the main looper until the observer has ended, for at most 10 s.
     */
    private static void awaitEnd(RecordingObserver observer) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!observer.ended && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("observer did not end in time", observer.ended);
    }

    @Test
    public void execute_carriesRequestThroughGlobalConfigAndAnswerToObserver() throws Exception {
        IxriZaHttp.getInstance().config().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("X-Test", "global").build()));
        server.enqueue(new MockResponse().setBody("{\"msg\":\"hello\"}"));
        final EchoService service = IxriZaHttp.getApiService(server.url("/").toString(), EchoService.class);

        RecordingObserver observer = new RecordingObserver();
        IxriZaHttp.execute(() -> service.echo(), observer);

        awaitEnd(observer);
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/echo", request.getPath());
        assertEquals("global", request.getHeader("X-Test"));
        assertNotNull(request.getHeader("User-Agent"));
        assertEquals("start next complete", observer.calls.toString());
        assertEquals("hello", observer.value.msg);
    }

    @Test
    public void errors_reachDoOnErrorWithoutDoOnComplete() throws Exception {
        // An HTTP error of a request bound to an activity's lifecycle.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        server.enqueue(new MockResponse().setResponseCode(500));
        final EchoService service = IxriZaHttp.getApiService(server.url("/").toString(), EchoService.class);
        RecordingObserver httpError = new RecordingObserver();
        IxriZaHttp.execute(activity, () -> service.echo(), httpError);
        awaitEnd(httpError);
        assertEquals("start error", httpError.calls.toString());
        assertEquals(500, ((HttpException) httpError.error).code());

        // A generator that throws while building its request.
        final IllegalStateException failure = new IllegalStateException("no params");
        RecordingObserver generatorError = new RecordingObserver();
        IxriZaHttp.execute(() -> {
            throw failure;
        }, generatorError);
        awaitEnd(generatorError);
        assertEquals("start error", generatorError.calls.toString());
        assertSame(failure, generatorError.error);
    }

    @Test
    public void getApiService_keepsOneServicePerBaseUrl() throws Exception {
        MockWebServer other = new MockWebServer();
        other.start(InetAddress.getLoopbackAddress(), 0);
        try {
            EchoService first = IxriZaHttp.getApiService(server.url("/").toString(), EchoService.class);
            final EchoService second = IxriZaHttp.getApiService(other.url("/").toString(), EchoService.class);
            assertSame(first, IxriZaHttp.getApiService(server.url("/").toString(), EchoService.class));
            assertNotSame(first, second);

            other.enqueue(new MockResponse().setBody("{\"msg\":\"other\"}"));
            RecordingObserver observer = new RecordingObserver();
            IxriZaHttp.execute(() -> second.echo(), observer);
            awaitEnd(observer);
            assertEquals("other", observer.value.msg);
            assertEquals(1, other.getRequestCount());
            assertEquals(0, server.getRequestCount());
        } finally {
            other.shutdown();
        }
    }
}
