// Stands in for the Baidu map MyLocationConfiguration (only its LocationMode is used).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }
}
