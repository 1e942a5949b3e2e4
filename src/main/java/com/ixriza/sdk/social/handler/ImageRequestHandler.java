package com.ixriza.sdk.social.handler;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.component.util.BitmapUtil;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.social.util.UriPathResolver;
import com.ixriza.sdk.social.web.JsInterface;
import com.ixriza.sdk.social.web.JsResponseHandler;
import com.ixriza.sdk.social.web.model.JsRequestDataWrapper;
import com.ixriza.sdk.social.web.model.UploadWrapper;
import com.ixriza.sdk.social.web.upload.WebUploadFileUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page's several-picture calls. chooseMultiImages ({"count"}) opens the system picker for up
 * to count pictures and answers their paths ({"images": [{"path", "contentPath"}]}, empty when the
 * player cancels). uploadMultiImages (an UploadWrapper with "paths") uploads them one after the
 * other and answers each server answer in order ({"result", "data": [...]}); it stops at the first
 * failure.
 */
public class ImageRequestHandler {
    static final int REQUEST_CODE_CHOOSE_MULTI = 8889;
    private static final int DEFAULT_COUNT = 9;

    private final JsResponseHandler mResponseHandler;

    public ImageRequestHandler(JsResponseHandler responseHandler) {
        this.mResponseHandler = responseHandler;
    }

    public void doRequest(String method, JsRequestDataWrapper dataWrapper) {
        if ("chooseMultiImages".equals(method)) {
            chooseMultiImages(dataWrapper);
        } else if ("uploadMultiImages".equals(method)) {
            uploadMultiImages(dataWrapper);
        }
    }

    private void chooseMultiImages(final JsRequestDataWrapper dataWrapper) {
        Map<String, Object> params = GsonUtil.parseToMap(dataWrapper.getParams());
        Object countValue = params == null ? null : params.get("count");
        final int count = countValue instanceof Number && ((Number) countValue).intValue() > 0
                ? ((Number) countValue).intValue() : DEFAULT_COUNT;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
        mResponseHandler.startActivityForResult(intent, REQUEST_CODE_CHOOSE_MULTI, new JsInterface.OnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                List<Map<String, Object>> images = new ArrayList<>();
                if (resultCode == Activity.RESULT_OK && data != null) {
                    for (Uri uri : pickedUris(data)) {
                        if (images.size() >= count) {
                            break;
                        }
                        String path = UriPathResolver.resolvePath(IxriZaCore.getApplicationContext(), uri);
                        if (path != null) {
                            Map<String, Object> image = new HashMap<>();
                            image.put("path", path);
                            image.put("contentPath", "social-web-image://" + path);
                            images.add(image);
                        }
                    }
                }
                mResponseHandler.response(dataWrapper, "images", images);
            }
        });
    }

    private static List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * Runs on the caller's thread (the bridge's worker threads), waiting for each upload.
     */
    private void uploadMultiImages(JsRequestDataWrapper dataWrapper) {
        UploadWrapper upload = GsonUtil.fromJsonStr(dataWrapper.getParams(), UploadWrapper.class);
        List<Object> answers = new ArrayList<>();
        boolean result = upload != null && upload.getUrl() != null && upload.getPaths() != null;
        if (result) {
            int width = upload.getWidth() == 0 ? 1280 : upload.getWidth();
            int height = upload.getHeight() == 0 ? 1280 : upload.getHeight();
            for (String path : upload.getPaths()) {
                byte[] bytes = BitmapUtil.getBytes(path, width, height, 300 * 1024);
                SdkHttpResult answer = null;
                try {
                    answer = bytes == null ? null
                            : WebUploadFileUtil.uploadFile(upload.getUrl(), upload.getParams(), bytes).blockingFirst();
                } catch (Exception e) {
                    answer = null;
                }
                if (answer == null || !answer.isSuccess()) {
                    result = false;
                    break;
                }
                try {
                    String rspData = answer.getRspData();
                    answers.add(rspData == null || rspData.isEmpty() ? null
                            : GsonUtil.parseToMap(URLDecoder.decode(rspData, "UTF-8")));
                } catch (Exception e) {
                    result = false;
                    break;
                }
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("result", result);
        data.put("data", answers);
        dataWrapper.setRspData(data);
        mResponseHandler.response(dataWrapper);
    }
}
