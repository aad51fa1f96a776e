/*
 * Maps a list reply: errcode and errmsg give the status and list holds id and name pairs;
 * ReserveType extends this class to reuse the same shape.
 */
package com.vallavan.vallavan.entity;

import java.util.List;

/**
 * 物业列表
 */
public class ComproPerty {
    private int errcode;
    private String errmsg;
    /**
     * Stays null when the reply carries no list, so an empty result may arrive as null rather than
     * as an empty list.
     */
    private List<ListBean> list;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static, so a JSON parser can create each entry without an enclosing ComproPerty instance.
     */
    public static class ListBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
