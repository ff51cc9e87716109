// Stand-in for the Taboola SDK's entry point: init records the publisher; pages hold units whose
// loads answer "no fill" unless a test sets TBLClassicUnit.fillUrl.
package com.taboola.android;

public class Taboola {
    private static TBLPublisherInfo publisherInfo;

    public static void init(TBLPublisherInfo info) {
        publisherInfo = info;
    }

    public static TBLClassicPage getClassicPage(String pageUrl, String pageType) {
        if (publisherInfo == null) {
            throw new IllegalStateException("Taboola.init was not called");
        }
        return new TBLClassicPage(pageUrl, pageType);
    }
}
