package com.ixriza.sdk.terms;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;

/**
 * The policy terms screen, over the game's screen: the terms of use and the privacy policy (links
 * to the pages the server config names) with accept and refuse. Each answer reaches the callback;
 * the screen stays until the game closes it with {@link #hidePolicyTerms()}, and the player can't
 * dismiss it otherwise. One screen at a time: showing again replaces it.
 */
public class IxriZaTerms {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Dialog sDialog;

    /**
     * Main thread.
     */
    public static void showPolicyTerms(final Activity activity, final ResultCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.omt_sdk_terms_dialog);
        dialog.setCancelable(false);
        ServerConfig config = ServerConfigManager.getInstance().getServerConfig();
        bindLink(activity, (TextView) dialog.findViewById(R.id.omt_sdk_terms_usage_link), config.getTermsForUsageUrl());
        bindLink(activity, (TextView) dialog.findViewById(R.id.omt_sdk_terms_privacy_link), config.getPrivacyPolicyUrl());
        dialog.findViewById(R.id.omt_sdk_terms_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAccept();
                }
            }
        });
        dialog.findViewById(R.id.omt_sdk_terms_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRefuse();
                }
            }
        });
        sDialog = dialog;
        dialog.show();
    }

    /**
     * Closes the screen; any thread.
     */
    public static void hidePolicyTerms() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
    }

    /**
     * A link without an address in the server config is hidden.
     */
    private static void bindLink(final Activity activity, TextView link, final String url) {
        if (TextUtils.isEmpty(url)) {
            link.setVisibility(View.GONE);
            return;
        }
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    LogUtil.e("No app can open " + url);
                }
            }
        });
    }
}
