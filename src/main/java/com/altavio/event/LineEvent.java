/*
 * Carries a line-related event type string, optionally with a LineModel and a Fragment, as a
 * message object for an event bus; AddLineFragment posts one with OPEN_CLOSE_LINE after a
 * successful save.
 */
package com.altavio.event;

import android.support.v4.app.Fragment;

import com.altavio.models.LineModel;

public class LineEvent {

    /**
     * Type values that receivers compare against getEventType(); the constructors accept any
     * string and do not check it against these.
     */
    public static final String OPEN_CLOSE_LINE = "open_close_line";

    public static final String CHANGE_LINE_FRAGMENT = "change_line_fragment";

    private String eventType;

    private LineModel lineModel;

    private Fragment fragment;

    /**
     * Fields not passed to a constructor stay null, so receivers should null-check getLineModel
     * and getFragment.
     */
    public LineEvent(String eventType) {
        this.eventType = eventType;
    }

    public LineEvent(String eventType, Fragment fragment) {
        this.eventType = eventType;
        this.fragment = fragment;
    }

    public LineEvent(String eventType, LineModel lineModel) {
        this.eventType = eventType;
        this.lineModel = lineModel;
    }

    public LineEvent(String eventType, Fragment fragment, LineModel lineModel) {
        this.eventType = eventType;
        this.fragment = fragment;
        this.lineModel = lineModel;
    }

    public String getEventType() {
        return eventType;
    }

    public LineModel getLineModel() {
        return lineModel;
    }

    public Fragment getFragment() { return fragment; }
}
