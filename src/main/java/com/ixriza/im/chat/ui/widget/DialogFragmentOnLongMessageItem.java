/*
 * Shows a title-less, undimmed dialog that lists caller-supplied strings in a vertical
 * RecyclerView and reports a tapped row through ListCallback. Callers set the strings with build
 * and the listener with itemsCallback before show. onCreateView reads items once to create the
 * inner Adapter, so calling build after the view exists does not change what is listed. The
 * adapter reads the fragment's mOnItemClick on every click and passes it this fragment, the row
 * view, the position and the row's text. onStart removes the dim and switches the window to
 * immersive mode.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;

import java.util.List;

public class DialogFragmentOnLongMessageItem extends DialogFragment {

    /**
     * Read by the adapter on each click rather than at bind time, so it can be set or replaced
     * after the list is built.
     */
    ListCallback mOnItemClick;
    RecyclerView mRecyclerView;
    /**
     * The list is stored as given and passed to the adapter; null results in an empty list.
     */
    List<String> items;

    /**
     * Applies sticky immersive full-screen with the navigation bar hidden; below API 19 the view
     * is left unchanged.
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

    public interface ListCallback {

        void onSelection(DialogFragment dialog, View itemView, int position, CharSequence text);

    }

    /**
     * Stores the list and returns this; it must run before onCreateView, which is the only place
     * the list is read into an adapter.
     */
    public DialogFragmentOnLongMessageItem build(List<String> items) {
        this.items = items;
        return this;
    }

    /**
     * Hides the navigation bar once, then registers a listener that reapplies full-screen flags on
     * every system UI visibility change, for example when the user swipes the bar back into view.
     */
    public void hideNavigationBar(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        window.getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> {
                    // IMMERSIVE_STICKY only exists from API 19, so older versions get the same
                    // layout and hide flags plus LOW_PROFILE instead.
                    int uiOptions = Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;

                    window.getDecorView().setSystemUiVisibility(uiOptions);
                });
    }

    public DialogFragmentOnLongMessageItem itemsCallback(ListCallback itemCallback) {
        this.mOnItemClick = itemCallback;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.warnDialog);
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_message_conversation, container);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.cv_dialog_message);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter shares the same list reference that items holds.
        final Adapter adapter = new Adapter(getContext(), items);
        mRecyclerView.setAdapter(adapter);
        setCancelable(true);
        // Colour value 0 gives a transparent window background, so only the list layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dim amount of 0 leaves the content behind the dialog undarkened.
        getDialog().getWindow().getAttributes().dimAmount = 0;
        try {
            // Sets window flag bit 8, applies the immersive flags, then clears the bit; any
            // Throwable is only printed, and the dialog stays shown without immersive mode.
            getDialog().getWindow().setFlags(8, 8);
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
     * Binds each string to one row and routes taps to the enclosing fragment's mOnItemClick.
     */
    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private List<String> mItems;

        public Adapter(Context context, List<String> itemList) {
            this.mContext = context;
            this.mItems = itemList;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so no bind or click path is reached.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String text = mItems.get(position);
            ((DemoViewHolder) holder).mText.setText(text);
            // Each bind replaces the click listener of a recycled row, so a row never reports a
            // stale item.
            holder.itemView.setOnClickListener(v -> {
                // The position is read when the click happens, not captured at bind time; the size
                // check drops clicks whose position lies beyond the current list size.
                int adapterPosition = holder.getLayoutPosition();
                int size = mItems != null ? mItems.size() : 0;
                if (mOnItemClick != null && adapterPosition < size) {
                    mOnItemClick.onSelection(DialogFragmentOnLongMessageItem.this, holder.itemView, adapterPosition,
                            mItems.get(adapterPosition));
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached to it, because
            // RecyclerView attaches rows itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_onlong_press_item, parent, false);
            RecyclerView.ViewHolder viewHolder = new DemoViewHolder(view);
            return viewHolder;
        }

        private class DemoViewHolder extends RecyclerView.ViewHolder {

            private TextView mText;

            public DemoViewHolder(@NonNull View itemView) {
                super(itemView);
                // Row text view that onBindViewHolder fills.
                mText = (TextView) itemView.findViewById(R.id.tv_text);
            }
        }
    }
}
