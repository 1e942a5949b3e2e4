package com.ixriza.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.android.arouter.facade.service.InterceptorService;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.CoreModuleService;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaLanguage;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.NetworkAnalysisInterceptor;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.entry.util.CrashHandler;
import com.ixriza.sdk.entry.util.IxrizaContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IxriZaApplicationTest {

    @Test
    public void manifestsApplicationSetsUpTheSdkFromTheConfigAsset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof IxriZaApplication);

        assertSame(app, IxriZaCore.getApplication());
        assertEquals("3.15.4", IxriZaCore.getSdkVersion());
        // ARouter knows the app's routes and its own services, without a dex to scan.
        assertTrue(ARouter.getInstance().build("/omt_sdk_core/init").navigation() instanceof CoreModuleService);
        assertTrue(ARouter.getInstance().build("/arouter/service/interceptor").navigation() instanceof InterceptorService);

        List<Class<?>> interceptors = new ArrayList<>();
        for (Interceptor interceptor : IxriZaHttp.getInstance().config().getOkHttpClientBuilder().interceptors()) {
            interceptors.add(interceptor.getClass());
        }
        assertTrue(interceptors.contains(SdkUrlInterceptor.class));
        assertTrue(interceptors.contains(NetworkAnalysisInterceptor.class));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        // The config asset: app token and modules.
        assertEquals("100001", IxriZaCore.getGameAppId());
        assertEquals("3f9c2a7e5b1d4c08a6e2f7b90d1c5e34", IxriZaCore.getGameAppKey());
        assertEquals("/omt_sdk_core/init", SDKConfigManager.getCurrentModulesInitRouterPathList().get(0));

        // No language chosen yet: the device's (Robolectric's en-US), whose locale the wrapped base context carries.
        assertEquals(IxriZaLanguage.ENGLISH, IxriZaCore.getGameLanguage());
        assertTrue(app.getBaseContext() instanceof IxrizaContextWrapper);
        assertEquals(Locale.ENGLISH, app.getResources().getConfiguration().getLocales().get(0));
    }
}
