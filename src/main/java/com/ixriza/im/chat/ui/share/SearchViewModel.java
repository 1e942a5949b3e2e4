/*
 * Runs conversation searches on a background HandlerThread and publishes the results through
 * LiveData. The constructor starts the thread, and onCleared quits its looper. Each search call
 * posts one task to the thread's queue. A task whose keyword is still the current one posts either
 * a SearchResult or null.
 */
package com.ixriza.im.chat.ui.share;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixriza.im.client.model.SearchConversation;
import com.ixriza.im.client.remote.ChatManager;

import java.util.List;

public class SearchViewModel extends ViewModel {

    /**
     * One thread named "search" serves each ViewModel, so queued searches run one at a time in the
     * order they were posted.
     */
    private Handler workHandler;
    private MutableLiveData<SearchResult<SearchConversation>> resultLiveData = new MutableLiveData<>();
    private String keyword;

    public SearchViewModel() {
        init();
    }

    private void init() {
        if(workHandler == null) {
            HandlerThread thread = new HandlerThread("search");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
    }

    public MutableLiveData<SearchResult<SearchConversation>> getResultLiveData() {
        return resultLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if(workHandler != null) {
            // quitSafely, available from API 18, still runs messages that are already due, while
            // quit discards every pending message.
            if (Build.VERSION.SDK_INT >= 18) {
                workHandler.getLooper().quitSafely();
            } else {
                workHandler.getLooper().quit();
            }
            // search must not be called after onCleared, because it posts to workHandler without a
            // null check.
            workHandler = null;
        }
    }


    /**
     * An empty keyword posts nothing and drops the result of a search still running.
     */
    public void search(String newKeyword) {
        if(TextUtils.isEmpty(newKeyword)) {
            keyword = null;
            return;
        }
        // A result is posted only if keyword still equals this task's keyword when the task
        // finishes, so only the newest search posts.
        keyword = newKeyword;
        workHandler.post(() -> {
            List conversations = searchInternal(newKeyword);
            boolean hasResult = false;
            // Example: search("ab") and then search("abc") before the first task runs; the "ab"
            // task sees keyword "abc" and posts nothing, and only the "abc" task posts.
            if(newKeyword.equals(keyword) && conversations != null && !conversations.isEmpty()) {
                hasResult = true;
                resultLiveData.postValue(new SearchResult<>(conversations));
            }
            if(newKeyword.equals(keyword) && !hasResult) {
                // The newest search posts null when it finds nothing, so observers must handle a
                // null value.
                resultLiveData.postValue(null);
            }
        });
    }

    /**
     * Returns a raw List, which the search task wraps in SearchResult without a type check.
     */
    public List searchInternal(String keyword) {
        return ChatManager.Instance().searchConversations(keyword);
    }

}
