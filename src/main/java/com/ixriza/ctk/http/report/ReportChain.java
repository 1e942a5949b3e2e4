/*
 * Builds a fixed linked chain of nine reporter stages and replays stored events into it.
 * reportCachedEvents loads one batch from AddressEventStore and gives each event to the head stage
 * under its stored whatName. After all events are added, it flushes the chain once.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.config.LogConfig;
import com.ixriza.ctk.database.AddressEventStore;
import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.util.Logger;

import java.util.ArrayList;

public class ReportChain {

    /**
     * Head of the chain, set once in the constructor; every cached event enters here.
     */
    private BaseReporter head;

    public ReportChain() {
        this.head = buildChain();
    }

    /**
     * Stages are linked through parent from launch to startup. The launch stage is the head and
     * receives every event first.
     */
    private BaseReporter buildChain() {
        BaseReporter stage1 = new LaunchStage();
        BaseReporter stage2 = new ActivateReporter();
        BaseReporter stage3 = new LoginStage();
        BaseReporter stage4 = new OnlineStage();
        BaseReporter stage5 = new GuideStage();
        BaseReporter stage6 = new ChannelReporter();
        BaseReporter stage7 = new SdkStage();
        BaseReporter stage8 = new ErrorStage();
        BaseReporter stage9 = new StartupStage();
        // Link the stages in order, starting from the launch stage
        stage1.parent = stage2;
        stage2.parent = stage3;
        stage3.parent = stage4;
        stage4.parent = stage5;
        stage5.parent = stage6;
        stage6.parent = stage7;
        stage7.parent = stage8;
        stage8.parent = stage9;
        return stage1;
    }
    
    /**
     * Loads at most the configured max size of stored events, so one call uploads one batch and
     * never the whole store.
     */
    public void reportCachedEvents() {
        try {
            int maxSize = LogConfig.getInstance().getMaxSize();
            ArrayList<EventModel> events = AddressEventStore.getInstance().loadEvents(maxSize);
            if(events!=null && events.size()!=0) {
                for (EventModel eventModel : events) {
                    String whatName = eventModel.getWhatName();
                    // Each event is keyed by its own whatName, so events of different kinds can go
                    // into the same batch.
                    head.addEvent(whatName, eventModel);
                }
                // Flushing happens once, after every event has been added, so the stages get the
                // whole batch before anything is sent.
                head.flushPending();
            } else {
                Logger.error("OneMTCTK_","数据库Log中无可上报的数据");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
}
