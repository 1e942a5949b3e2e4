package and.ixriza.moderndead;

import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.ixriza.sdk.component.http.config.GlobalHttpConfig;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What Robolectric starts in place of the manifest's MyApplication (its "Test" + name rule): the
 * same Application, which first starts the manifest's content providers, as Android does before
 * Application.onCreate and Robolectric doesn't. One of them is facebook-core's FacebookInitProvider,
 * which sets the Facebook SDK up for the Facebook report module. lifecycle-process's start-up provider
 * hooks its activity watcher into the first Application of the process only (a static flag), and
 * its process owner into each: each test has an Application of its own, so the flag is cleared first.
 * The device has no Google Play services, so binding the advertising id service fails, as Android
 * answers (Robolectric would accept it and never connect, and the Facebook SDK's install report would
 * hold one of AsyncTask's threads for good, until AsyncTask's work, such as uCrop's, never runs).
 * The SDK's HTTP client is built once, from the interceptors its first Application adds: each test's
 * Application starts with a new one, as a new process would.
 */
public class TestMyApplication extends MyApplication {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        try {
            Field initialized = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            initialized.set(null, new AtomicBoolean(false));
            GameHost.forget(GlobalHttpConfig.class, "mInstance");
            Field services = GlobalHttpConfig.class.getDeclaredField("createdServices");
            services.setAccessible(true);
            ((Map<?, ?>) services.get(null)).clear();
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name))
                            .create(provider);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
