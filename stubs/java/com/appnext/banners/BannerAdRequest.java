// Stand-in for the Appnext SDK's BannerAdRequest: carries nothing.
package com.appnext.banners;

public class BannerAdRequest {
}
