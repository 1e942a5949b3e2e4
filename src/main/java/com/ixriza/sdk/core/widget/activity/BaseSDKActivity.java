/*
 * Builds every SDK screen from one base layout: onCreateActivity, called from the parent's final
 * onCreate, applies the game language, sets the base layout, then fills its header and content
 * containers from getHeaderView and getContentLayoutResId. Subclasses shape the header through
 * needShowHeader, needShowHeaderBackBtn and handleHeaderViewBackBtnClick. The title view captured
 * by getHeaderView is state shared with the setTitle overrides, which write to it once it exists
 * and to the window title before that.
 */
package com.ixriza.sdk.core.widget.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.R;
import com.ixriza.sdk.core.util.LanguageUtil;

public abstract class BaseSDKActivity extends BaseActivity {
    protected RelativeLayout rootContainer;
    protected FrameLayout headerContainer;
    protected FrameLayout contentContainer;

    /**
     * Set only inside the default getHeaderView; it stays null if a subclass returns its own
     * header without calling it, so setTitle then falls back to the window title.
     */
    private TextView defaultHeaderTitleView;

    @Override
    public void setTitle(int titleId) {
        if (defaultHeaderTitleView != null) {
            defaultHeaderTitleView.setText(titleId);
        } else {
            super.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (defaultHeaderTitleView != null) {
            defaultHeaderTitleView.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    protected boolean needShowHeader() {
        return true;
    }

    protected boolean needShowHeaderBackBtn() {
        return true;
    }

    /**
     * Inflated without a parent; back clicks go through HeaderBackClickListener to
     * handleHeaderViewBackBtnClick, whose default finishes the activity.
     */
    protected View getHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.omt_sdk_base_activity_header, null);
        defaultHeaderTitleView = headerView.findViewById(R.id.header_title);

        ImageView backBtn = headerView.findViewById(R.id.header_back_btn);
        backBtn.setOnClickListener(new HeaderBackClickListener(this));
        backBtn.setVisibility(needShowHeaderBackBtn() ? View.VISIBLE : View.GONE);
        return headerView;
    }

    protected abstract int getContentLayoutResId();

    protected void handleHeaderViewBackBtnClick() {
        finish();
    }

    /**
     * headerContainer is assigned in onCreateActivity, so calling this or showHeaderContainer
     * before then throws a NullPointerException.
     */
    public void hideHeaderContainer() {
        headerContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Runs before setContentView, so the base layout is inflated after the language is
        // switched.
        LanguageUtil.updateLanguage(this, IxriZaCore.getGameLanguage());
        setContentView(R.layout.omt_sdk_base_activity);
        rootContainer = findViewById(R.id.root_container);
        headerContainer = findViewById(R.id.header_container);
        contentContainer = findViewById(R.id.content_container);
        View headerView = getHeaderView();
        // A null header leaves the container empty, with whatever visibility the base layout gives
        // it.
        if (headerView != null) {
            headerContainer.addView(headerView);
            headerContainer.setVisibility(needShowHeader() ? View.VISIBLE : View.GONE);
        }
        int contentLayoutResId = getContentLayoutResId();
        // A zero or negative id skips the content, leaving the container empty.
        if (contentLayoutResId > 0) {
            View contentView = LayoutInflater.from(this).inflate(contentLayoutResId, null);
            // Inflating with a null parent drops the root's own layout attributes, so these params
            // make the content fill the container.
            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentContainer.addView(contentView);
        }
    }

    public void showHeaderContainer() {
        headerContainer.setVisibility(View.VISIBLE);
    }
}
