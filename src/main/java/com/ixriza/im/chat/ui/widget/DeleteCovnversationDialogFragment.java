/*
 * Shows a title-less dialog with a delete-conversation layout and forwards a tap on its delete row
 * to a callback supplied by the caller. Callers chain itemsCallback, and optionally build (which
 * returns the same instance), before calling show. The click listener reads the callback only when
 * the row is tapped. When the dialog starts, its window switches to sticky immersive full-screen
 * mode.
 */
package com.ixriza.im.chat.ui.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.ixriza.chat.R;

public class DeleteCovnversationDialogFragment extends DialogFragment {

    /**
     * Invoked from the delete row's click listener; if it is still null, a tap does nothing and
     * the dialog stays open.
     */
    private DeleteCallback mDeleteCallback;
    LinearLayout l_delete;

    public interface DeleteCallback {

        void onDelete(DialogFragment dialog);

    }

    /**
     * Puts the view into sticky immersive full-screen with the navigation bar hidden; below API 19
     * the view is left unchanged.
     */
    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= 19) {
            //for new android api >= 19
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE //保持布局状态
                    | View.SYSTEM_UI_FLAG_FULLSCREEN //Activity全屏显示，但状态栏不会被隐藏，覆盖在Acticity上面
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION //隐藏导航栏
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //全屏
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; //in SDK19 粘滞式全沉浸非交互模式，需要配合SYSTEM_UI_FLAG_HIDE_NAVIGATION//
            view.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Replaces any earlier callback and returns this so the call can be chained before show.
     */
    public DeleteCovnversationDialogFragment itemsCallback(DeleteCallback deleteCallback) {
        this.mDeleteCallback = deleteCallback;
        return this;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the warnDialog theme with no title bar.
        setStyle(STYLE_NO_TITLE, R.style.warnDialog);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_delete_conversation, container);

        l_delete=contentView.findViewById(R.id.ll_delete);
        // The callback receives this fragment so it can dismiss it; the fragment never dismisses
        // itself on a tap.
        l_delete.setOnClickListener(view -> {
            if (mDeleteCallback != null) {
                mDeleteCallback.onDelete(DeleteCovnversationDialogFragment.this);
            }
        });
        setCancelable(true);
        // Colour value 0 gives a fully transparent window background, so only the inflated layout
        // is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow();
        try {
            // Sets window flag bit 8, applies the immersive flags to the decor view, then clears
            // that bit again; any Throwable in these steps is only printed, and the dialog stays
            // shown without immersive mode.
            getDialog().getWindow().setFlags(8,8);
            fullScreenImmersive(getDialog().getWindow().getDecorView());
            getDialog().getWindow().clearFlags(8);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void show(Fragment fragment) {
        // Shows the dialog through the given fragment's fragment manager under the tag "dialog".
        show(fragment.getFragmentManager(), "dialog");
    }

    /**
     * Returns the same instance unchanged; it configures nothing.
     */
    public DeleteCovnversationDialogFragment build() {
        return this;
    }
}
