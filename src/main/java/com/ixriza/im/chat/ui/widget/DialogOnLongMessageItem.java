/*
 * Builds a plain Dialog, not a fragment, that lists strings in a RecyclerView and reports taps
 * through ListCallback together with that Dialog. build must run first: it inflates the layout,
 * attaches the adapter and creates the dialog. Before build, show does nothing. After dismiss,
 * show also does nothing because the dialog reference is dropped, so showing the list again
 * requires another build. The adapter reads mOnItemClick and mDialog from this object on every
 * click.
 */
package com.ixriza.im.chat.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;

import java.util.List;

public class DialogOnLongMessageItem {

    Context mContext;
    RecyclerView mRecyclerView;
    Dialog mDialog;
    ListCallback mOnItemClick;

    public interface ListCallback {

        void onSelection(Dialog dialog, View itemView, int position, CharSequence text);

    }

    /**
     * Each call creates a new view, adapter and dialog, and overwrites mDialog without dismissing
     * any earlier dialog.
     */
    public DialogOnLongMessageItem build(Context context, List<String> items) {
        mContext = context;
        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message_conversation, null);
        mRecyclerView = view.findViewById(R.id.cv_dialog_message);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        final Adapter adapter = new Adapter(context, items);
        mRecyclerView.setAdapter(adapter);
        // Uses the warnDialog theme; with setCancelable(true) the back key can close the dialog.
        Dialog dialog = new Dialog(mContext, R.style.warnDialog);
        dialog.setCancelable(true);
        dialog.setContentView(view);
        mDialog = dialog;
        return this;
    }

    /**
     * Dismisses only while the dialog is showing, then clears the reference in every case, so
     * later show calls do nothing until build runs again.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * Replaces any earlier listener and returns this for chaining; it may be called before or
     * after build.
     */
    public DialogOnLongMessageItem itemsCallback(ListCallback itemCallback) {
        this.mOnItemClick = itemCallback;
        return this;
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private Context mContext;
        private List<String> mItems;

        public Adapter(Context context, List<String> itemList) {
            this.mContext = context;
            this.mItems = itemList;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String text = mItems.get(position);
            ((DemoViewHolder) holder).mText.setText(text);
            // Each bind replaces the listener of a recycled row.
            holder.itemView.setOnClickListener(v -> {
                // The position is taken when the click happens; clicks beyond the list size are
                // dropped, and the Dialog passed on is mDialog as it is at that moment.
                int adapterPosition = holder.getLayoutPosition();
                int size = mItems != null ? mItems.size() : 0;
                if (mOnItemClick != null && adapterPosition < size) {
                    mOnItemClick.onSelection(mDialog, holder.itemView, adapterPosition,
                            mItems.get(adapterPosition));
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without attaching, because RecyclerView adds rows itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_onlong_press_item, parent, false);
            RecyclerView.ViewHolder viewHolder = new DemoViewHolder(view);
            return viewHolder;
        }

        private class DemoViewHolder extends RecyclerView.ViewHolder {

            private TextView mText;

            public DemoViewHolder(@NonNull View itemView) {
                super(itemView);
                mText = itemView.findViewById(R.id.tv_text);
            }
        }
    }
}
