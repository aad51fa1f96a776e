/*
 * Plain value holder for one GPS sample: a mobilephone string, a time kept as text, and lng and
 * lat as doubles. It has no logic, and unset fields stay null or 0.0.
 */
package com.vallavan.vallavan;

/**
 * 一个GPS采集点
 */
public class LocationData {
    private String mobilephone;
    private String time;
    private double lng;
    private double lat;

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }
}
