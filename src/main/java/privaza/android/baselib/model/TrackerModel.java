/*
 * Pairs a tracking id string with a Tracker instance through getters and setters; unlike the other
 * models here, it is not Parcelable.
 */
package privaza.android.baselib.model;

import c.c.a.d.h.Tracker;

public class TrackerModel {
    private String tracking_id,type;
    private Tracker tracker;

    public Tracker getTracker() {
        return tracker;
    }

    public String getTracking_id() {
        return tracking_id;
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    public void setTracking_id(String tracking_id) {
        this.tracking_id = tracking_id;
    }
}
