package com.ixriza.ctk.model;

/**
 * One report event as stored in a table row: the row id, the time it was made, its JSON data, a
 * status (always 0) and the name of the chain stage that sends it.
 */
public class EventModel {

    private long id;
    private long timeMillis;
    private String data;
    private int status;
    private String whatName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getWhatName() {
        return whatName;
    }

    public void setWhatName(String whatName) {
        this.whatName = whatName;
    }

    @Override
    public String toString() {
        return "EventModel{id=" + id + ", timeMillis=" + timeMillis + ", status=" + status
                + ", whatName=" + whatName + ", data=" + data + "}";
    }
}
