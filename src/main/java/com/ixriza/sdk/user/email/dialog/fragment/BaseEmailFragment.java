/*
 * Provides the shared skeleton for the email dialog's screens. onCreateView reads the host
 * activity and arguments, inflates the subclass's layout, wires the optional send button to
 * sendRequest, and then passes the view to initView. Subclasses supply the layout id, the view
 * setup and the request, and may override parseArguments to read extra bundle keys. That hook runs
 * before inflation, so the values it sets are ready inside initView.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixriza.sdk.user.base.widget.SendButton;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.dialog.Navigation;

/**
 * Email相关基础的Fragment
 */
public abstract class BaseEmailFragment extends Fragment {

    protected SendButton sendButton;
    protected String email;
    protected Navigation host;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity must implement Navigation; otherwise this cast throws
        // ClassCastException.
        host = (Navigation) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            email = bundle.getString("email");
            // parseArguments runs only when arguments exist, so subclass fields keep their Java
            // defaults when no bundle was passed.
            parseArguments(bundle);
        }
        View contentView = inflater.inflate(getContentViewId(), container, false);
        sendButton = (SendButton) contentView.findViewById(R.id.btnSend);
        // Layouts without a btnSend view are allowed, and the click wiring is then skipped.
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest();
                }
            });
        }
        initView(contentView);
        return contentView;
    }

    /**
     * 解析Argument
     */
    protected void parseArguments(Bundle bundle) {

    }

    /**
     * 初始化View
     */
    protected abstract void initView(View contentView);

    /**
     * 返回主View的布局ID
     */
    protected abstract int getContentViewId();

    /**
     * 发送请求
     */
    protected abstract void sendRequest();
}
