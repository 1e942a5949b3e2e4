/*
 * Starts the IM client once for the whole application and exposes process-wide helpers: the
 * application, a main-thread handler and an application-scoped ViewModel provider. init stores the
 * application and handler, connects the chat client through initWFClient, sets up emoji image
 * loading, watches process foreground and background, builds the ViewModel store and only then
 * sets isInit. The instance registers itself with ChatManager as message, recall and user-switch
 * listener. A user-switch event stores the value, notifies listeners and shows a blocking dialog
 * whose confirm button tears down the IM screens and disconnects.
 */
package com.ixriza.im.chat;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lqr.emoji.LQREmotionKit;
import com.ixriza.chat.R;
import com.ixriza.im.chat.cache.ClearDBMessageManager;
import com.ixriza.im.chat.common.AppScopeViewModel;
import com.ixriza.im.chat.connect.ConnectDector;
import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.chat.ui.forbid.ForbidInstance;
import com.ixriza.im.chat.ui.widget.WarnTipDialog;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.IChatInitCallback;
import com.ixriza.im.client.remote.OnRecallMessageListener;
import com.ixriza.im.client.remote.OnReceiveMessageListener;
import com.ixriza.im.client.remote.OnReceiveSetUserSwitchListener;
import com.ixriza.im.entry.OnUnReadIMMessageListenerManager;
import com.ixriza.im.entry.OnUserSwitchIMListenerManager;
import com.ixriza.im.game.MessagePreviewManager;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.List;

public class UIKit implements OnReceiveMessageListener, OnRecallMessageListener ,OnReceiveSetUserSwitchListener {

    private static Application application;
    private static Handler mHandler;
    private static long mMainThreadId;
    /**
     * Set by the process lifecycle observer added in init: false on ON_START, true on ON_STOP. It
     * starts as true until the first start event arrives.
     */
    private boolean isBackground = true;
    private static ViewModelStore viewModelStore;
    private static ViewModelProvider viewModelProvider;
    /**
     * IM模块初始化的同步标记
     */
    public static boolean isInit = false;

    public static Application getApplication() {
        return application;
    }

    /**
     * Builds a main-looper handler lazily if init has not run yet; init always replaces it with a
     * fresh one.
     */
    public static Handler getMainHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public static long getMainThreadId() {
        return mMainThreadId;
    }

    public void init(Application application, IChatInitCallback callback) {
        UIKit.application = application;
        mHandler = new Handler(Looper.getMainLooper());
        // Records the id of the calling thread, so it is the main thread's id only when init is
        // called on the main thread.
        mMainThreadId = android.os.Process.myTid();
        initWFClient(application, callback);

        // Emoji images are loaded through Glide with center crop, a disk cache for decoded
        // resources and no animation.
        LQREmotionKit.init(application, (context, url, imageView) -> {
            Glide.with(context)
                    .load(url)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .dontAnimate())
                    .into(imageView);
        });
        // ProcessLifecycleOwner reports ON_STOP when the whole app goes to the background, which
        // is when old chat records are cleared.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onBackground() {
                isBackground = true;
                /*关闭界面之后开始进行聊天记录清理*/
                ClearDBMessageManager.getInstance().onBackGroundClear();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onForeground() {
                isBackground = false;
            }
        });
        // Replaces any store built earlier by getAppScopeViewModel, so ViewModels obtained before
        // init are not returned afterwards.
        viewModelStore = new ViewModelStore();
        ViewModelProvider.AndroidViewModelFactory viewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application);
        viewModelProvider = new ViewModelProvider(viewModelStore, viewModelFactory);
        // Set after every step above, so a true value means the provider, handler and listeners
        // are all in place.
        isInit = true;
    }


    private void initWFClient(Application application, IChatInitCallback callback) {
        // Host and port come from Config; the callback is handed to ChatManager and not used here.
        ChatManager.init(application, Config.IM_SERVER_HOST, Config.IM_SERVER_PORT,callback);


        // Any Throwable thrown here is printed and swallowed, and every step after the failing one
        // is skipped without notice to the caller.
        try {
            ChatManager.Instance();
            ChatManager.Instance().startLog();
            ChatManager.Instance().addOnReceiveMessageListener(this);
            ChatManager.Instance().addRecallMessageListener(this);
            ChatManager.Instance().addOnReceiveSetUserSwitchListener(this);
            TopicManager.getInstance().setAddChatManagerListener();
            ConnectDector.getInstance();
            ForbidInstance.getInstance();
            OnUnReadIMMessageListenerManager.getOnUnReadIMMessageListenerInstance();
            MessagePreviewManager.getInstance().start();
            // The conversation list, the unread count and the newest messages for the game follow
            // the client's events from here on.
            ConversationHandlerDispatcher.INSTANCE.init();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Accepts only subclasses of AppScopeViewModel and throws IllegalArgumentException for others.
     * One store backs all calls, so each class yields the same instance for the process lifetime.
     */
    public static <T extends ViewModel> T  getAppScopeViewModel(@NonNull Class<T> modelClass) {
        if (!AppScopeViewModel.class.isAssignableFrom(modelClass)) {
            throw new IllegalArgumentException("the model class should be subclass of AppScopeViewModel");
        }
        // Covers calls made before init by building the store and provider from the current
        // application field.
        if(viewModelProvider == null){
            viewModelStore = new ViewModelStore();
            ViewModelProvider.AndroidViewModelFactory viewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application);
            viewModelProvider = new ViewModelProvider(viewModelStore, viewModelFactory);
        }
        return viewModelProvider.get(modelClass);
    }


    @Override
    public void onReceiveMessage(List<com.ixriza.im.client.message.Message> list, boolean hasMore) {

    }

    @Override
    public void onRecallMessage(com.ixriza.im.client.message.Message message) {

    }

    /**
     * 断开IM通道
     */
    private void closeIM() {
        // Updates the connection detector's state before the client is told to disconnect.
        ConnectDector.getInstance().setDisConnect(false);
        //断开IM服务器
        ChatManager.Instance().disconnect(true);
    }

    @Override
    public void onReceiveSetUserSwitch(long userSwitch) {
        String hint = "userSwitch=" + userSwitch;

        try {
            // The new value is stored and listeners are notified before any UI is built, so both
            // happen even if the dialog fails to show.
            IMParameter.getInstance().setUserSwitch(userSwitch);

            notifyUserSwitchListener(userSwitch);
            String switchTip = "";
            // Only 0 and 1 have tooltip text; any other value shows the dialog with an empty
            // message.
            if(userSwitch == 0){
                switchTip = UIKit.getApplication().getResources().getString(R.string.sdk_im_user_set_switch_0_tooltip);
            }else if(userSwitch == 1){
                switchTip = UIKit.getApplication().getResources().getString(R.string.sdk_im_user_set_switch_1_tooltip);
            }

            // The dialog is built on the game activity and cannot be cancelled, so confirm is the
            // only way out. The cast in the click handler needs that activity to be a
            // FragmentActivity.
            new WarnTipDialog.Builder(IxriZaCore.getGameActivity())
                    .setMessage(switchTip)
                    .setPositiveButton(UIKit.getApplication().getResources().getString(R.string.sdk_im_confirm_linkbutton),v ->{
                        // The IM fragments are destroyed first and the IM connection is closed
                        // afterwards.
                        IMIntentUtil.destroyAllUIFragment((FragmentActivity) IxriZaCore.getGameActivity());
                        closeIM();
                    })
                    .setCancelable(false)
                    .build()
                    .show();


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void notifyUserSwitchListener(long userSwitch){
        OnUserSwitchIMListenerManager.getOnUserSwtichIMListenerInstance().notifyOnUserSwitchListener(userSwitch);
    }

}
