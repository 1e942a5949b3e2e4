package com.ixriza.picture.lib.style;

/**
 * Colours and drawables of the selector screen, set field by field by the host. The screen uses
 * the title bar (e, g), the bottom bar (n, o, p) and the check mark (H, c); the other fields
 * belong to screens this selector does not have (folders, preview, original picture) and are
 * only kept.
 */
public class PictureParameterStyle {
    /** Dark status bar text. */
    public boolean a;
    /** Numbered completion button. */
    public boolean b;
    /** Numbered check marks: a chosen cell shows its place in the choice. */
    public boolean c;
    /** Status bar colour. */
    public int d;
    /** Title bar colour. */
    public int e;
    /** Title text colour. */
    public int g;
    /** Cancel text colour. */
    public int i;
    /** Bottom bar colour. */
    public int n;
    /** Completion text colour while something is chosen. */
    public int o;
    /** Completion text colour while nothing is chosen. */
    public int p;
    /** Preview text colour, enabled. */
    public int v;
    /** Preview text colour, disabled. */
    public int r;
    /** Preview bottom bar colour. */
    public int y;
    /** Original picture text colour. */
    public int A;
    /** Title arrow, folder list open. */
    public int E;
    /** Title arrow, folder list closed. */
    public int F;
    /** Chosen folder mark. */
    public int P;
    /** Check mark background (a state list: selected when chosen). */
    public int H;
    /** Completion button background. */
    public int O;
    /** Delete icon of the preview. */
    public int Q;
    /** Original picture check box. */
    public int R;
    /** Hide the preview's delete icon. */
    public boolean S;
}
