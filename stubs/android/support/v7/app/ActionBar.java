package android.support.v7.app;

/**
 * Stand-in for the old support library's ActionBar (appcompat-v7, not on Maven Central), the one
 * member uCrop's crop screen calls, on the platform's action bar that AppCompatActivity set.
 */
public class ActionBar {

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }
}
