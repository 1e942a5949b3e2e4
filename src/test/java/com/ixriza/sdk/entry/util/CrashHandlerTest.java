package com.ixriza.sdk.entry.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.logger.db.LoggerDao;
import com.ixriza.sdk.core.util.LogSDKInfoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashIsLoggedThenHandedOnToThePreviousHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IxriZaLogger.init(app, new LogSDKInfoProvider());
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
        try {
            CrashHandler.init(app);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crashed in the game");
            });
            crashing.start();
            crashing.join();

            assertTrue(handedOn[0] instanceof IllegalStateException);
            LoggerDao dao = new LoggerDao();
            long deadline = System.currentTimeMillis() + 5000;
            while (dao.getCount() == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertEquals(1, dao.getCount());
            String logged = dao.queryAll().get(0).getContent();
            assertTrue(logged, logged.contains("FATAL") && logged.contains("crashed in the game"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }
}
