/*
 * Shows a horizontal strip of text actions in a PopupWindow centred just above an anchor view.
 * show inflates the layout, fills a horizontal RecyclerView through the inner Adapter, and
 * measures the content to size and place the window. Taps are reported through ListCallback.
 * Values from setModal and setPopAnimStyle are read only inside show, so they must be set before
 * it is called. A scroll listener on the anchor's view tree hides the popup on any scroll, and it
 * is detached on dismiss or at the next show.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;

import java.util.List;

public class PopupWindowList {

    private Context mContext;

    private int mDeviceWidth;
    private int mDeviceHeight;
    private int mPopupWindowWidth;
    private int mPopupWindowHeight;

    private View mPopView;
    private PopupWindow mPopupWindow;

    RecyclerView mRecyclerView;

    Adapter adapter;
    ListCallback mOnItemClick;
    private int mPopAnimStyle;

    private boolean mModal;

    private View mScrollAnchor;
    /**
     * Kept in a final field so that the same instance that was added can later be passed to
     * removeOnScrollChangedListener.
     */
    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        public void onScrollChanged() {
            hide();
        }
    };

    public PopupWindowList(Context context) {
        mContext = context;
        setHeightWidth();
    }

    public void hide() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    private void removeScrollListener() {
        if (mScrollAnchor != null) {
            mScrollAnchor.getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
            mScrollAnchor = null;
        }
    }

    /**
     * Returns the view's bounds in screen coordinates. It returns null when the view is null or
     * getLocationOnScreen throws a NullPointerException, and show treats null as a reason not to
     * display the popup.
     */
    public Rect locateView(View v) {
        if (v == null)
            return null;

        int[] loc_int = new int[2];
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }

        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    public void setHeightWidth() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        // A zero reading leaves the previous size in place instead of overwriting it.
        if (point.x != 0)
            mDeviceWidth = point.x;
        if (point.y != 0)
            mDeviceHeight = point.y;
    }

    /**
     * Modal means that popup will capture touch events and don't propagate
     * them to the view controllers below.
     */
    public void setModal(boolean modal) {
        this.mModal = modal;
    }

    public void setItemCallback(ListCallback onItemClickListener) {
        mOnItemClick = onItemClickListener;
    }

    public void setPopAnimStyle(int style) {
        mPopAnimStyle = style;
    }

    public void setPopupWindowHeight(int popupWindowHeight) {
        this.mPopupWindowHeight = popupWindowHeight;
    }

    public void setPopupWindowWidth(int popupWindowWidth) {
        this.mPopupWindowWidth = popupWindowWidth;
    }

    public void show(View paramView, List<String> data) {
        final View locationView = paramView;
        // Any scroll in the anchor's view tree dismisses the popup. The listener is removed when
        // the popup is dismissed or shown again.
        removeScrollListener();
        mScrollAnchor = paramView;
        paramView.getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
        View inflate = View.inflate(mContext, R.layout.dialog_message_conversation, null);
        mRecyclerView = (RecyclerView) inflate.findViewById(R.id.cv_dialog_message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new Adapter(mContext, data);
        mRecyclerView.setAdapter(adapter);
        mPopView = inflate;
        // Measuring with UNSPECIFIED gives the content's natural size. That size replaces any
        // values passed to setPopupWindowWidth or setPopupWindowHeight before this call.
        mPopView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int paramViewWidth = mPopView.getMeasuredWidth();
        int paramViewHeight = mPopView.getMeasuredHeight();
        mPopupWindowWidth = paramViewWidth;
        mPopupWindowHeight = paramViewHeight;

        // The divider drawable is looked up by name in the app package. When it is absent, the
        // decoration falls back to its painted line.
        int divider = mContext.getResources().getIdentifier("im_popup_divider", "drawable", mContext.getPackageName());
        mRecyclerView.addItemDecoration(new LandscapeContextMenuDivider(
                divider > 0 ? mContext.getResources().getDrawable(divider) : null));
        mPopupWindow = new PopupWindow(mPopView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final PopupWindow popup = mPopupWindow;
        // Captures this popup so that, if show runs again and replaces mPopupWindow, a later
        // dismissal of the older window does not detach the listener now registered for the newer
        // one.
        mPopupWindow.setOnDismissListener(() -> {
            if (mPopupWindow == popup) {
                removeScrollListener();
            }
        });

        // A style of 0 keeps the platform's default animation.
        if (mPopAnimStyle != 0)
            mPopupWindow.setAnimationStyle(mPopAnimStyle);

        mPopupWindow.setOutsideTouchable(true);
        // The popup is focusable only in modal mode, as set by setModal, so only then does it take
        // input focus from the window beneath it.
        mPopupWindow.setFocusable(mModal);
        mPopupWindow.setTouchable(true);

        // A background drawable is set so that outside touches can dismiss the popup, and the
        // transparent colour keeps the inflated layout's own look.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Rect anchor = locateView(locationView);

        if (anchor != null) {
            // Centres the popup horizontally on the anchor and puts its bottom edge at the
            // anchor's top. For example, an anchor at left 100 and top 500 with width 200, and a
            // 160x60 popup, give left 120 and top 440.
            int left = anchor.left + locationView.getWidth() / 2 - mPopupWindowWidth / 2;
            int top = anchor.top - mPopupWindowHeight;
            mPopupWindow.showAtLocation(locationView, Gravity.NO_GRAVITY, left, top);
        } else {
            // Without a screen location nothing is shown, so the listener added at the start of
            // show is detached here.
            removeScrollListener();
        }
    }

    /**
     * Binds each string to a text row and forwards taps to the enclosing list's mOnItemClick.
     */
    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<String> mItems;
        private Context mContext;

        public Adapter(Context context, List<String> items) {
            mContext = context;
            mItems = items;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final String item = mItems.get(position);
            ((DemoViewHolder) holder).mText.setText(item);
            holder.itemView.setOnClickListener(view -> {
                // The position is read at click time rather than captured at bind time. It is
                // checked against the current size, so a click that arrives after the items shrink
                // is dropped, and the popup itself is not hidden here.
                final int position1 = holder.getLayoutPosition();
                final int size = mItems != null ? mItems.size() : 0;
                if (mOnItemClick != null && position1 < size) {
                    mOnItemClick.onSelection(holder.itemView, position1, mItems.get(position1));
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_onlong_press_item, parent, false);
            return new DemoViewHolder(view);
        }

        public void setItems(List<String> items) {
            this.mItems = items;
        }

        private class DemoViewHolder extends RecyclerView.ViewHolder {

            private TextView mText;

            public DemoViewHolder(View itemView) {
                super(itemView);
                mText = itemView.findViewById(R.id.tv_text);
            }
        }

    }

    public interface ListCallback {
        /**
         * Receives the tapped row view, its position and its string.
         */
        void onSelection(View view, int position, CharSequence text);
    }
}
