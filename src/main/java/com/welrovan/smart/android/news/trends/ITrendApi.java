/*
 * Holds the endpoint strings for IP-based location lookups and the trends API, with TRENDS_URL
 * built on BASE_TRENDS_URL.
 */
package com.welrovan.smart.android.news.trends;

public interface ITrendApi {
    String IP_URL = "http://203.0.113.10/ip/ip2locationf1.php";
    String BASE_TRENDS_URL = "http://203.0.113.10/";
    String TRENDS_URL = BASE_TRENDS_URL + "api/trends.php";
    String IP_LOCATION_URL = "http://203.0.113.20:5000/api/ip";
}
