package com.ixriza.sdk.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IxriZaCoreTest {

    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void gameLanguageIsTheChosenOneElseTheDevicesElseEnglish() {
        Application app = RuntimeEnvironment.getApplication();
        IxriZaCore.setApplication(app);

        Locale.setDefault(new Locale("sw", "KE"));
        IxriZaCore.initGameLanguage(app);
        assertEquals(IxriZaLanguage.ENGLISH, IxriZaCore.getGameLanguage());

        Locale.setDefault(new Locale("zh", "TW"));
        IxriZaCore.initGameLanguage(app);
        assertEquals("zh-TW", IxriZaCore.getGameLanguageStr());

        // The game's choice is kept for the next start, whatever the device's language.
        IxriZaCore.setGameLanguage(IxriZaLanguage.ARABIC);
        Locale.setDefault(Locale.FRENCH);
        IxriZaCore.initGameLanguage(app);
        assertEquals(IxriZaLanguage.ARABIC, IxriZaCore.getGameLanguage());
        assertEquals("ar", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
