package com.ixriza.sdk.component.permission;

/**
 * 动态权限申请参数. The texts are shown by PermissionManager's reason, retry and settings dialogs,
 * which appear only when the rationale flag is on.
 */
public class PermissionRequestOptions {

    private boolean enableShowRequestPermissionRationale;
    private String[] permissions;
    // 申请原由及按钮
    private String requestReason;
    private String requestReasonBtn;
    // 被拒绝后的提示及按钮
    private String deniedMessage;
    private String deniedRetryBtn;
    private String deniedCloseBtn;
    private String deniedSettingBtn;

    private PermissionRequestOptions(Builder builder) {
        this.enableShowRequestPermissionRationale = builder.enableShowRequestPermissionRationale;
        this.permissions = builder.permissions;
        this.requestReason = builder.requestReason;
        this.requestReasonBtn = builder.requestReasonBtn;
        this.deniedMessage = builder.deniedMessage;
        this.deniedRetryBtn = builder.deniedRetryBtn;
        this.deniedCloseBtn = builder.deniedCloseBtn;
        this.deniedSettingBtn = builder.deniedSettingBtn;
    }

    public boolean isEnableShowRequestPermissionRationale() {
        return enableShowRequestPermissionRationale;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public String getRequestReason() {
        return requestReason;
    }

    public String getRequestReasonBtn() {
        return requestReasonBtn;
    }

    public String getDeniedMessage() {
        return deniedMessage;
    }

    public String getDeniedRetryBtn() {
        return deniedRetryBtn;
    }

    public String getDeniedCloseBtn() {
        return deniedCloseBtn;
    }

    public String getDeniedSettingBtn() {
        return deniedSettingBtn;
    }

    public static class Builder {

        private boolean enableShowRequestPermissionRationale;
        private String[] permissions;
        private String requestReason;
        private String requestReasonBtn;
        private String deniedMessage;
        private String deniedRetryBtn;
        private String deniedCloseBtn;
        private String deniedSettingBtn;

        public Builder() {
        }

        public Builder setEnableShowRequestPermissionRationale(boolean enable) {
            this.enableShowRequestPermissionRationale = enable;
            return this;
        }

        public Builder setPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setRequestReason(String requestReason) {
            this.requestReason = requestReason;
            return this;
        }

        public Builder setRequestReasonBtn(String requestReasonBtn) {
            this.requestReasonBtn = requestReasonBtn;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setDeniedRetryBtn(String deniedRetryBtn) {
            this.deniedRetryBtn = deniedRetryBtn;
            return this;
        }

        public Builder setDeniedCloseBtn(String deniedCloseBtn) {
            this.deniedCloseBtn = deniedCloseBtn;
            return this;
        }

        public Builder setDeniedSettingBtn(String deniedSettingBtn) {
            this.deniedSettingBtn = deniedSettingBtn;
            return this;
        }

        public PermissionRequestOptions build() {
            return new PermissionRequestOptions(this);
        }
    }
}
