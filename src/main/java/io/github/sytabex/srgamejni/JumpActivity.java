/*
 * Short-lived activity that launches an intent passed in its extras and relays the result: OpCode
 * gives the request code and OpValue gives the intent to start. Results for ALBUM and RESULT go to
 * PhotoPicker. The activity finishes after any result, or at once when there is nothing to launch.
 */
package io.github.sytabex.srgamejni;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class JumpActivity extends AppCompatActivity {

    private static final String LOG_TAG = "Unity3d JniActivity";
    public static final String OpKeyName = "OpCode";
    public static final String OpValueName = "OpValue";
    public static final int NONE = 0;
    public static final int ALBUM = 1;
    public static final int RESULT = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String returnInfo = "onActivityResult:"+ String.valueOf(requestCode);
        if (requestCode == ALBUM || requestCode == RESULT) {
            PhotoPicker.getInstnace().onActivityResult(requestCode, resultCode, data);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean handled = false;
        if (intent != null) {
            int op = intent.getIntExtra(OpKeyName, NONE);
            Intent data = (Intent)intent.getParcelableExtra(OpValueName);
            if (data != null) {
                // Clears every URI grant flag from the supplied intent and drops the intent if it
                // resolves to an activity in this app's package, so only other apps' activities
                // are started, without grants from these flags.
                data.setFlags(data.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                if (targetsOwnPackage(data)) {
                    data = null;
                }
            }
            // A NONE op or a missing intent leaves handled false, and the activity finishes
            // straight away.
            if (data != null && op != NONE) {
                String opStr = "onCreate op:" + String.valueOf(op);
                handled = true;
                try {
                    startActivityForResult(data, op);
                } catch (ActivityNotFoundException ex) {
                    // With no app to handle the intent, a NONE result is passed on. PhotoPicker
                    // ignores it, and the finish() in onActivityResult closes this activity.
                    onActivityResult(NONE, 0, data);
                }
            }
        }

        if (!handled) {
            finish();
        }
    }

    private boolean targetsOwnPackage(Intent target) {
        ComponentName component = target.resolveActivity(getPackageManager());
        return component != null && getPackageName().equals(component.getPackageName());
    }
}
