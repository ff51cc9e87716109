// Stand-in for the Taboola SDK's TBLClassicPage: joins a unit to its placement and listener.
package com.taboola.android;

import com.taboola.android.listeners.TBLClassicListener;

public class TBLClassicPage {
    TBLClassicPage(String pageUrl, String pageType) {
    }

    public TBLClassicUnit addUnitToPage(TBLClassicUnit unit, String placement, String mode,
                                        int placementType, TBLClassicListener listener) {
        unit.attach(placement, listener);
        return unit;
    }
}
