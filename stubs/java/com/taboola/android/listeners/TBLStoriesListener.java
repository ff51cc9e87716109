// Stand-in for the Taboola SDK's TBLStoriesListener: a classic listener with the stories callbacks.
package com.taboola.android.listeners;

public class TBLStoriesListener extends TBLClassicListener {
    public void onStoriesViewLoaded() {
    }

    public void onStoriesError(String error) {
    }
}
