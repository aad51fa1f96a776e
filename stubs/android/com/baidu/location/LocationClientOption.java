// Stands in for the Baidu location options; the stand-in uses openGps (GPS or network fixes) and scanSpan.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Fixes come from Android's LocationManager as they are. */
    public void setCoorType(String coorType) {
    }

    public void setPriority(int priority) {
    }
}
