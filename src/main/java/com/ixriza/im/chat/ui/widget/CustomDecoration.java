package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider between list rows (or columns, for HORIZONTAL): the drawable after each item, indented
 * by inset pixels, the indent painted in insetColor. With hideLastDivider the last item has none.
 */
public class CustomDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final Drawable divider;
    private final int inset;
    private final Paint insetPaint = new Paint();
    private final boolean hideLastDivider;

    public CustomDecoration(Context context, int orientation, int drawableId, int inset, int insetColor, boolean hideLastDivider) {
        this.orientation = orientation;
        this.divider = ContextCompat.getDrawable(context, drawableId);
        this.inset = inset;
        this.insetPaint.setColor(ContextCompat.getColor(context, insetColor));
        this.hideLastDivider = hideLastDivider;
    }

    /** Thickness of the divider: its drawable's size, at least one pixel. */
    private int size() {
        int size = orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return Math.max(size, 1);
    }

    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        return !(hideLastDivider && parent.getChildAdapterPosition(view) == state.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!hasDivider(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int size = size();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                int left = parent.getPaddingLeft();
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(left, top, left + inset, top + size, insetPaint);
                divider.setBounds(left + inset, top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int top = parent.getPaddingTop();
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, top, left + size, top + inset, insetPaint);
                divider.setBounds(left, top + inset, left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
