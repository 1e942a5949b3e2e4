/*
 * A WebView that overlays a thin horizontal progress bar on its top edge while a page loads. The
 * constructor adds the bar as a child with AbsoluteLayout params, which the WebView accepts as an
 * AbsoluteLayout subclass. It also installs the inner WebChromeClient that feeds the bar its
 * progress, and onScrollChanged keeps the bar at the current scroll offset. Setting a different
 * WebChromeClient from outside replaces this one, and the bar then stops updating.
 */
package com.ixriza.im.chat.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ixriza.chat.R;

/**
 * 自定义WebView
 */
public class ProgressWebView extends WebView {

    private ProgressBar mProgressBar;//进度条

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //进度条的属性设置（宽，高）
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 定义进度条的长宽高
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 8, 0, 0);
        // The bar is full width, 8px high, and placed at 0,0 in content coordinates.
        mProgressBar.setLayoutParams(lp);
        Drawable drawable = context.getResources().getDrawable(R.drawable.progressbar_webview);
        // 设置进度条的样式
        mProgressBar.setProgressDrawable(drawable);
        this.addView(mProgressBar);
        //设置WebChromeClient类
        setWebChromeClient(new WebChromeClient());
        // Zoom gestures are allowed while the on-screen zoom buttons stay off.
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(false);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 需要在滚动的时候改变进度条的位置
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mProgressBar.getLayoutParams();
        // Child positions are in content coordinates, so moving the bar to the scroll offset keeps
        // it pinned to the visible top edge.
        lp.x = l;
        lp.y = t;
        mProgressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 示当前页面内容全部加载完成
            if (newProgress == 100) {
                // At 100 the bar is hidden. Any lower value shows it again, so a new page load
                // brings it back.
                mProgressBar.setVisibility(GONE);
            } else {
                // 显示进度条
                if (mProgressBar.getVisibility() == GONE) {
                    mProgressBar.setVisibility(VISIBLE);
                }
                // 更新进度条
                mProgressBar.setProgress(newProgress);
            }
            // 执行原来的行为
            super.onProgressChanged(view, newProgress);
        }

    }

}
