package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the old support library's AppCompatActivity (appcompat-v7, not on Maven Central),
 * with the members uCrop 2.2.0's UCropActivity calls. The support toolbar is the platform's own
 * Toolbar, so it becomes the activity's action bar as the platform sets one.
 */
public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }
}
