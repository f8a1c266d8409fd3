/*
 * Stand-in for Baidu's location result (com.baidu.location.BDLocation), which is not served by any
 * registry. Only the city the app reads; null when there is no fix.
 */
package com.baidu.location;

public class BDLocation {

    private final String city;

    BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
