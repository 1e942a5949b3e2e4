package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the old support library's AppCompatActivity (appcompat-v7, not on Maven Central),
 * which uCrop 2.2.0's UCropActivity extends: UCrop names that screen in the intent it starts, and
 * the class must load for that. No project code uses it, and the crop screen itself does not run
 * here (its Toolbar and ActionBar are not stood in).
 */
public class AppCompatActivity extends Activity {
}
