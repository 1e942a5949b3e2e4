package com.ixriza.sdk.component.pictureselector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.picture.lib.PictureSelectorEntry;
import com.ixriza.picture.lib.config.MediaTypeConfig;
import com.ixriza.picture.lib.entity.LocalMedia;
import com.ixriza.picture.lib.listener.OnResultCallbackListener;
import com.ixriza.sdk.component.pictureselector.adapter.GridImageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of chosen pictures (GridImageAdapter) whose add cell opens the picture selector; the
 * pictures chosen there join the grid, up to MAX_PICTURES. Without the storage permission the
 * selector asks for it on the activity (request code 1), and PhotoFragmentActivity passes the
 * grant on.
 */
public class PhotoFragment extends Fragment {

    private static final int MAX_PICTURES = 9;

    private final List<LocalMedia> pictures = new ArrayList<>();
    private GridImageAdapter adapter;

    public PhotoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        adapter = new GridImageAdapter(inflater.getContext(), this::choosePictures);
        adapter.setList(pictures);
        adapter.setSelectMax(MAX_PICTURES);
        grid.setAdapter(adapter);
        return grid;
    }

    private void choosePictures() {
        PictureSelectorEntry.create(requireActivity())
                .openGallery(MediaTypeConfig.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(MAX_PICTURES - pictures.size())
                .selectionMode(2)
                .forResult(new OnResultCallbackListener() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        pictures.addAll(result);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
