package com.ixriza.sdk.share.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import and.ixriza.moderndead.GameHost;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaShare;
import com.ixriza.sdk.social.SocialTestSupport;
import com.ixriza.stubs.server.StandInServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    /**
     * A picture share from the game's screen (the game started from the launcher, its share modules
     * with it): with no picture of its own, the settings picture from the server config goes to the
     * app; the app's answer comes back through the game's activity results, to the provider that
     * shared, once.
     */
    @Test
    public void pictureShareGoesToTheAppAndItsAnswerReachesTheCallback() throws Exception {
        try (GameHost host = GameHost.launch()) {
            StandInServer standIn = host.server;
            final Activity game = host.game;
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            PackageInfo whatsapp = new PackageInfo();
            whatsapp.packageName = "com.whatsapp";
            shadowOf(app.getPackageManager()).installPackage(whatsapp);

            final List<String> results = new ArrayList<>();
            ShareInfo info = new ShareInfo();
            info.setUrl("https://game.example/invite");
            ShareManager.getInstance().share(game, "whatsapp", info, new ShareCallback() {
                @Override
                public void onShareSuccess() {
                    results.add("success");
                }

                @Override
                public void onShareFailed(int errorCode, String msg) {
                    results.add("failed");
                }

                @Override
                public void onShareCancel() {
                    results.add("cancel");
                }
            });
            final ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
            SocialTestSupport.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // (the game's start started screens too)
                    sent[0] = shadowOf(game).getNextStartedActivityForResult();
                    return sent[0] != null && "com.whatsapp".equals(sent[0].intent.getPackage());
                }
            });
            SocialTestSupport.awaitRequest(standIn, "/h5/share/default.png");
            assertEquals("com.whatsapp", sent[0].intent.getPackage());
            assertEquals("https://game.example/invite", sent[0].intent.getStringExtra(Intent.EXTRA_TEXT));
            // the downloaded picture, offered through the app's file provider
            Uri picture = sent[0].intent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals(app.getPackageName() + ".fileprovider", picture.getAuthority());
            File saved = new File(IxriZaCore.BASE_DIR + "share", picture.getLastPathSegment());
            try (InputStream in = new FileInputStream(saved)) {
                byte[] png = new byte[4];
                assertEquals(4, in.read(png));
                assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
            }

            shadowOf(game).receiveResult(sent[0].intent, Activity.RESULT_CANCELED, null);
            IxriZaShare.onShareResult(sent[0].requestCode, Activity.RESULT_OK, null);
            assertEquals(1, results.size());
            assertEquals("cancel", results.get(0));
        } finally {
            SocialTestSupport.forgetEarlierProcess();
        }
    }
}
