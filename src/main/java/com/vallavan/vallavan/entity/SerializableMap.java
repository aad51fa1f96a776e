/*
 * HashMap and String are both Serializable, so the whole map crosses an Intent by value and the
 * receiver gets a copy, not the sender's map.
 */
package com.vallavan.vallavan.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 可序列化的Map，用于Intent传值
 */
public class SerializableMap implements Serializable {

    private HashMap<String, String> map;

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }
}
