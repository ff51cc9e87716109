// Stand-in for the Taboola SDK's TBLPublisherInfo: the publisher name given to Taboola.init.
package com.taboola.android;

public class TBLPublisherInfo {
    final String publisherName;

    public TBLPublisherInfo(String publisherName) {
        this.publisherName = publisherName;
    }
}
