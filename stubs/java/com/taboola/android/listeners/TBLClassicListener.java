// Stand-in for the Taboola SDK's TBLClassicListener: callbacks of a feed unit, all empty by default.
package com.taboola.android.listeners;

public class TBLClassicListener {
    /** True lets the SDK open the click itself; false means the app handled it. */
    public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic,
                               String customData) {
        return true;
    }

    public void onTaboolaWidgetOnTop() {
    }

    public void onUpdateContentCompleted() {
    }

    public void onAdReceiveSuccess() {
    }

    public void onAdReceiveFail(String error) {
    }

    public void onEvent(int eventTypeId, String eventName) {
    }

    public void onResize(int height) {
    }
}
