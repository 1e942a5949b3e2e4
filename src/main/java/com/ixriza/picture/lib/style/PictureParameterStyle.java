package com.ixriza.picture.lib.style;

/**
 * Colours and drawables of the selector screen, set field by field by the host. The screen uses
 * the title bar, the bottom bar and the check mark; the other fields
 * belong to screens this selector does not have (folders, preview, original picture) and are
 * only kept.
 */
public class PictureParameterStyle {
    /** Dark status bar text. */
    public boolean isChangeStatusBarFontColor;
    /** Numbered completion button. */
    public boolean isOpenCompletedNumStyle;
    /** Numbered check marks: a chosen cell shows its place in the choice. */
    public boolean isOpenCheckNumStyle;
    /** Status bar colour. */
    public int pictureStatusBarColor;
    /** Title bar colour. */
    public int pictureTitleBarBackgroundColor;
    /** Title text colour. */
    public int pictureTitleTextColor;
    /** Cancel text colour. */
    public int pictureCancelTextColor;
    /** Bottom bar colour. */
    public int pictureBottomBgColor;
    /** Completion text colour while something is chosen. */
    public int pictureCompleteTextColor;
    /** Completion text colour while nothing is chosen. */
    public int pictureUnCompleteTextColor;
    /** Preview text colour, enabled. */
    public int picturePreviewTextColor;
    /** Preview text colour, disabled. */
    public int pictureUnPreviewTextColor;
    /** Preview bottom bar colour. */
    public int picturePreviewBottomBgColor;
    /** Original picture text colour. */
    public int pictureOriginalFontColor;
    /** Title arrow, folder list open. */
    public int pictureTitleUpResId;
    /** Title arrow, folder list closed. */
    public int pictureTitleDownResId;
    /** Chosen folder mark. */
    public int pictureFolderCheckedDotStyle;
    /** Check mark background (a state list: selected when chosen). */
    public int pictureCheckedStyle;
    /** Background of the chosen count beside the completion text. */
    public int pictureCheckNumBgStyle;
    /** Delete icon of the preview. */
    public int pictureExternalPreviewDeleteStyle;
    /** Original picture check box. */
    public int pictureOriginalControlStyle;
    /** Hide the preview's delete icon. */
    public boolean pictureExternalPreviewGonePreviewDelete;
}
