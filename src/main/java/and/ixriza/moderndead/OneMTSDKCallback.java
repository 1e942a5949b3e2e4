/*
 * Holds the integer codes sent as method_name by OneMTSDKUnityBridge.nativeCallbackUnity, which is
 * how Unity tells one native callback from another. Each nested class groups one feature in its
 * own block of hundreds, from ONEMTSDK at 100 to IM at 1300, so no two codes in the file collide.
 */
package and.ixriza.moderndead;

/**
 * App侧监听回调
 * Callback监听常量定义
 */
public class OneMTSDKCallback {
    //Account
    public static class Account {
        /**
         * Account codes run from 200 to 204.
         */
        public static final int setAccountCallback = 200;
        public static final int isLoginGameCenterCallback = 201;
        public static final int unlockGameCenterAchievementCallback = 202;
        public static final int GoogleLoginCallback = 203;
        public static final int GoogleBindCallback = 204;

    }

    //Community
    public static class Community {
        /**
         * Shares its field name with FAQ.UnreadMessageCallback; only the values, 300 and 400, tell
         * them apart.
         */
        public static final int UnreadMessageCallback = 300;//社区未读消息数
    }

    //FAQ
    public static class FAQ {
        public static final int UnreadMessageCallback = 400;//FAQ未读消息数
    }

    //Permission
    public static class Permission {
        public static final int PermissionCallback = 500;//权限数量和状态
        public static final int AccessForAudioCallback = 501;//获取录音权限状态回调
        public static final int AccessForAlbumCallback = 502;//获取相册权限状态回调
        public static final int AccessForVideoCallback = 503;//获取摄像头权限状态回调
    }

    //Share
    public static class Share {
        public static final int ResultCallback = 600;//分享结果回调
    }

    //Support
    public static class Support {
        public static final int setEventNoticeUnreadMessageCallback = 700;//使用事件通知监控消息数
        public static final int setGameSupportCallback = 701;//获取配置回调
        public static final int registerReachabilityStatusChangeListener = 702;//是否链接网络
    }

    //Terms
    public static class Terms {
        public static final int actionCallback = 800;
    }


    //MessageVoice
    public static class MsgVoice {
        public static final int MSGVoiceCallback = 900;
    }

    //RTVoice
    public static class RTVoice {
        public static final int RTVoiceCallback = 1000;//语音信息回调
    }

    //Push
    public static class Push {
        public static final int PushCallback = 1100;//推送消息回调
    }

    //Payment
    public static class Payment {
        public static final int OnInitCallback = 1200;//内购初始化
        public static final int OnGetProductListCompleteCallback = 1201;//获取商品列表完毕
        public static final int OnPurchaseCompleteCallback = 1202;//购买完成
        public static final int OnGetSubscribeStatusCallback = 1203;//获取订阅状态
    }

    /**
     * Uses the 100 block even though it is declared after Payment.
     */
    public static class ONEMTSDK {
        public static final int UpdateRoleCallback = 100;
    }

    //IM聊天
    public static class IM {
        /**
         * Sent with "content" and "messageId". Unity answers it through
         * OneMTIMBridge.u3d_parsedMessageContent.
         */
        public static final int OnParseMessageContentCallback = 1300; // 富文本消息解析回调
        public static final int OnDidSelectMessageItemCallback = 1301; // 聊天列表Item点击监听
        public static final int OnUnreadMessageCountCallback = 1302; // 未读消息数
        public static final int OnLatestMessagesCallback = 1303; // 该会话的最新消息
        public static final int OnPortraitCallback = 1304; // 用户头像点击监听
        public static final int OnShareCompletedCallback = 1305; // 分享回调
        /**
         * The value travels in the callback map under the key "visible".
         */
        public static final int OnUIChangedCallback = 1306; // IM界面状态切换 true显示 false隐藏


    }

}
