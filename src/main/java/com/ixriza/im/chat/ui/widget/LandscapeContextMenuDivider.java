/*
 * Draws vertical separators between the items of a horizontal RecyclerView used as a context menu.
 * When a drawable is given, each item is pushed apart by the drawable's intrinsic width, and the
 * drawable is drawn in that gap, inset 3dp from the list's padded top and bottom. When the
 * drawable is null, no space is reserved and a white line is stroked along each item's right edge.
 * Both modes skip the last child, so no separator trails the final item.
 */
package com.ixriza.im.chat.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.utils.ResourceUtil;
import com.ixriza.im.chat.ui.utils.UIUtils;

public class LandscapeContextMenuDivider extends RecyclerView.ItemDecoration {

    private int topAndBottomPadding = UIUtils.dip2Px(3);
    private int dividerWidth = UIUtils.dip2Px(1);
    private Drawable divider;
    private Paint mPaint;

    public LandscapeContextMenuDivider(Drawable divider) {
        this.divider = divider;
        if (divider == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(ResourceUtil.getColor(R.color.white));
            // The stroke width comes from the im_popup_item_divider_width dimen when it resolves
            // to an id above 0. Otherwise 1dp is used and dividerWidth keeps its 1dp default.
            int divide_dp = ResourceUtil.getIdentifier("im_popup_item_divider_width", "dimen");
            if (divide_dp > 0) {
                dividerWidth = (int) ResourceUtil.getDimen(divide_dp);
                mPaint.setStrokeWidth(dividerWidth);
            } else {
                mPaint.setStrokeWidth(UIUtils.dip2Px(1));
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, int itemPosition, @NonNull RecyclerView parent) {
        if (divider == null) {
            super.getItemOffsets(outRect, itemPosition, parent);
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Only a dimen smaller than one pixel can reach this, because the int cast truncates the
        // float. For example, 0.5px becomes 0 and no separator is drawn in either mode.
        if (dividerWidth <= 0) {
            return;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                continue;
            }
            View item = parent.getChildAt(i);
            final int top = item.getTop();
            final int bottom = item.getBottom();
            final int right = item.getRight();
            final int left = item.getLeft();
            if (divider == null) {
                c.drawLine(right, top, right, bottom, mPaint);
            } else {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) item.getLayoutParams();
                // The drawable starts past the item's right margin and is dividerWidth wide, 1dp
                // unless changed in the constructor. That can be narrower than the gap reserved in
                // getItemOffsets.
                final int dividerLeft = item.getRight() + params.rightMargin;
                final int dividerRight = dividerLeft + dividerWidth;
                // The vertical extent follows the parent rather than the item. For a 120px-tall
                // list with 10px padding top and bottom, where 3dp is 9px, the drawable spans 19
                // to 101.
                final int dividerTop = parent.getPaddingTop() + topAndBottomPadding;
                final int dividerBottom = parent.getHeight() - parent.getPaddingBottom() - topAndBottomPadding;
                divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                divider.draw(c);
            }
        }
    }

}
