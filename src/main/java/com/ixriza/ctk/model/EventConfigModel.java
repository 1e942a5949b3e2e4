package com.ixriza.ctk.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the event_configs that run.event/list answers. LogConfig uses the one named
 * "default": policy 1 sends at once, 2 stores and sends in batches every period seconds, at most
 * max_size events a batch.
 */
public class EventConfigModel {

    private String name;
    private int policy;
    private long period;
    @SerializedName("max_size")
    private int maxSize;

    public String getName() {
        return name;
    }

    public int getPolicy() {
        return policy;
    }

    public long getPeriod() {
        return period;
    }

    public int getMaxSize() {
        return maxSize;
    }

    @Override
    public String toString() {
        return "EventConfigModel{name=" + name + ", policy=" + policy + ", period=" + period
                + ", maxSize=" + maxSize + "}";
    }
}
