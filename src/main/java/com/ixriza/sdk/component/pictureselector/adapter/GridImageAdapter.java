/*
 * Shows selected media in a RecyclerView grid followed by one add cell. The add cell is present
 * while the list holds fewer than selectMax items, sits at position list.size() and calls
 * onAddPicClickListener. Media cells show a thumbnail, a delete button and a duration label.
 * Deletion, through delete(int) or a cell's delete button, removes the item from the list and
 * notifies the adapter. When a full list loses an item, the add cell is re-inserted. setList
 * stores the caller's list itself, so removals here change that list, and setList sends no change
 * notification.
 */
package com.ixriza.sdk.component.pictureselector.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixriza.picture.lib.config.MediaTypeConfig;
import com.ixriza.picture.lib.entity.LocalMedia;
import com.ixriza.picture.lib.util.DateUtils;
import com.ixriza.sdk.component.pictureselector.R;
import com.ixriza.sdk.component.pictureselector.listener.OnItemClickListener;
import com.ixriza.sdk.component.pictureselector.listener.OnItemLongClickListener;
import com.ixriza.sdk.component.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    public static final String TAG = "PictureSelector";
    /**
     * 处理各种事件
     */
    private OnItemLongClickListener mItemLongClickListener;
    private OnItemClickListener mItemClickListener;
    private onAddPicClickListener mOnAddPicClickListener;
    /**
     * View types: TYPE_CAMERA is the add cell and TYPE_PICTURE a media cell, chosen only by
     * position in getItemViewType.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;
    private LayoutInflater mInflater;
    /**
     * Positions 0 to size-1 map straight to list indexes; position size is the add cell when it is
     * shown.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * With the default of 9, eight items give nine cells (the last is the add cell) and nine items
     * give nine cells with no add cell.
     */
    private int selectMax = 9;

    /**
     * 事件回调接口
     */
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public GridImageAdapter(Context context, onAddPicClickListener mAddPictureListener) {
        mInflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = mAddPictureListener;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    /**
     * Never returns null: a null list yields a new empty list, which is not stored.
     */
    public List<LocalMedia> getData() {
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Removes from the list only and sends no adapter notification, so the caller must notify.
     */
    public void remove(int position) {
        if (list != null) {
            list.remove(position);
        }
    }

    /**
     * Example with selectMax 9 and a full list: deleting position 3 leaves 8 items, 8 equals
     * selectMax-1, so the add cell is inserted at 8 and positions from 3 on are rebound.
     * Exceptions are printed and swallowed.
     */
    public void delete(int position) {
        try {
            if (position != RecyclerView.NO_POSITION && list.size() > position) {
                list.remove(position);
                notifyItemRemoved(position);
                if (list.size() == selectMax - 1) {
                    // A full list had no add cell; it comes back after the last item.
                    notifyItemInserted(list.size());
                }
                notifyItemRangeChanged(position, list.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    @Override
    public GridImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.gv_filter_image, parent, false);
        return new GridImageAdapter.ViewHolder(view);
    }

    /**
     * True only for the slot one past the last item, which getItemCount includes only while the
     * list is below selectMax.
     */
    private boolean isShowAddItem(int position) {
        return position == list.size();
    }

    /**
     * 设置值
     */
    @Override
    public void onBindViewHolder(final GridImageAdapter.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            holder.mImg.setImageResource(R.drawable.ic_add_image);
            holder.mImg.setOnClickListener(v -> mOnAddPicClickListener.onAddPicClick());
            // INVISIBLE rather than GONE keeps the delete button's space in the add cell's layout.
            holder.mIvDel.setVisibility(View.INVISIBLE);
        } else {
            holder.mIvDel.setVisibility(View.VISIBLE);
            // The position is read at click time through getAdapterPosition, not from the bound
            // position, so it stays correct after earlier removals. The notification steps are the
            // same as in delete(int).
            holder.mIvDel.setOnClickListener(v -> {
                int indexOf = holder.getAdapterPosition();
                showData(list);
                // getAdapterPosition() 可能返回-1，需防止下标越界
                if (indexOf != RecyclerView.NO_POSITION && list.size() > indexOf) {
                    showDeleteMedio(indexOf);
                    list.remove(indexOf);
                    notifyItemRemoved(indexOf);
                    if (list.size() == selectMax - 1) {
                        notifyItemInserted(list.size());
                    }
                    notifyItemRangeChanged(indexOf, list.size());
                    showData(list);
                }
            });
            LocalMedia media = list.get(position);
            // An item with no path returns here after the delete button is set up, skipping the
            // thumbnail, duration and item-click binding.
            if (media == null || TextUtils.isEmpty(media.getPath())) {
                return;
            }
            int mediaType = media.getChooseModel();
            String path = "";
            // Path choice: getCutPath() when isCut() is true and isCompressed() is false; getCompressPath() whenever isCompressed()
            // is true; getPath() otherwise.
            if (media.isCut() && !media.isCompressed()) {
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                path = media.getCompressPath();
            } else {
                path = media.getPath();
            }

            LogUtil.i(TAG, "原图地址::" + media.getPath());
            if (media.isCut()) {
                LogUtil.i(TAG, "裁剪地址::" + media.getCutPath());
            }
            if (media.isCompressed()) {
                LogUtil.i(TAG, "压缩地址::" + media.getCompressPath());
                // Size in KB by integer division: 150000 bytes logs as 146k.
                LogUtil.i(TAG, "压缩后文件大小::" + (new File(media.getCompressPath()).length() / 1024) + "k");
            }
            if (!TextUtils.isEmpty(media.getAndroidQToPath())) {
                LogUtil.i(TAG, "Android Q特有地址::" + media.getAndroidQToPath());
            }
            if (media.isOriginal()) {
                LogUtil.i(TAG, "是否开启原图功能::" + true);
                LogUtil.i(TAG, "开启原图功能后地址::" + media.getOriginalPath());
            }
            long duration = media.getDuration();
            holder.tvDuration.setVisibility(MediaTypeConfig.isHasVideo(media.getMimeType())
                    ? View.VISIBLE : View.GONE);
            // When mediaType equals MediaTypeConfig.ofAudio(), the duration label is always shown with the audio icon
            // and the image uses the audio placeholder. Otherwise the video icon is used and
            // visibility follows MediaTypeConfig.isHasVideo(mimeType).
            if (mediaType == MediaTypeConfig.ofAudio()) {
                holder.tvDuration.setVisibility(View.VISIBLE);
                holder.tvDuration.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.picture_icon_audio, 0, 0, 0);
            } else {

                holder.tvDuration.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.picture_icon_video, 0, 0, 0);
            }
            // The duration text is set for every item, even when the label is hidden.
            holder.tvDuration.setText(DateUtils.formatDurationTime(duration));
            if (mediaType == MediaTypeConfig.ofAudio()) {
                holder.mImg.setImageResource(R.drawable.picture_audio_placeholder);
            } else {
                LogUtil.i(TAG, "Glide path is:" + path);
                Glide.with(holder.itemView.getContext())
                        .load(path.startsWith("content://")
                                && !media.isCut() && !media.isCompressed() ? Uri.parse(path) : path)
                        .into(holder.mImg);
            }
            //itemView 的点击事件
            if (mItemClickListener != null) {
                // The position is taken at click time, so it reflects removals since binding. The
                // listener is attached only if one was set before this cell was bound.
                holder.itemView.setOnClickListener(v -> {
                    int adapterPosition = holder.getAdapterPosition();
                    mItemClickListener.onItemClick(adapterPosition, v);
                });
            }

        }
    }

    /**
     * Logs each item's paths and mime type; an empty list logs a single line instead.
     */
    public static void showData(List<LocalMedia> list){
        if(list != null && list.size() == 0){
            LogUtil.i(TAG,"list size is zero");
            return;
        }
        for(LocalMedia media:list){
            LogUtil.i(TAG, "media.getPath() is:"+media.getPath()+
                    " media.getRealPath() is:"+media.getRealPath()+
                    " media.getCompressPath()  is:"+media.getCompressPath()+
                    " media.getMimeType() is:"+media.getMimeType());
        }
    }
    /**
     * Called by the delete button before list.remove, so it logs the item that is about to go.
     */
    public void showDeleteMedio(int pos) {
        if(list.size() == 0){
            LogUtil.i(TAG,"list size is zero");
            return;
        }
        LocalMedia media = list.get(pos);
        LogUtil.i(TAG, "delete media.getPath() is:"+media.getPath()+
                " media.getRealPath() is:"+media.getRealPath()+
                " media.getCompressPath()  is:"+media.getCompressPath()+
                " media.getMimeType() is:"+media.getMimeType());

    }

    @Override
    public int getItemCount() {
        // With selectMax 9: 3 items give 4 cells, and 9 or more items give exactly the item count
        // with no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isShowAddItem(position) ? TYPE_CAMERA : TYPE_PICTURE;
    }

    // 自定义的ViewHolder，持有每个Item的的所有界面元素
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg, mIvDel;
        TextView tvDuration;

        public ViewHolder(View view) {
            super(view);
            mImg = view.findViewById(R.id.fiv);
            mIvDel = view.findViewById(R.id.iv_del);
            tvDuration = view.findViewById(R.id.tv_duration);
        }
    }

    /**
     * 设置点击事件
     */

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Read in onBindViewHolder, so cells bound before this call get the listener only when
        // they are rebound.
        this.mItemClickListener = listener;
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }
}
