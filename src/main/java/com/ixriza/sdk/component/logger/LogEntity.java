package com.ixriza.sdk.component.logger;

/**
 * One row of the log table.
 */
public class LogEntity {

    private long id = -1;
    private String content;
    private String createTime;
    private Priority priority;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }
}
