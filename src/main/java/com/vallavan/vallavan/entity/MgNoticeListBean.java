/*
 * Maps the platform notice list reply: a status pair and a list of notices, each with id, title,
 * content, the server's time text and two int flags.
 */
package com.vallavan.vallavan.entity;

import java.util.List;

/**
 * Platform notice list (cmmpnotice/getmgrnoticelist). isread 1 means not yet read.
 */
public class MgNoticeListBean {
    private int errcode;
    private String errmsg;
    /**
     * Stays null when the reply has no list, so an empty result may arrive as null rather than as
     * an empty list.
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
     * Static, so the JSON parser can build each notice without an enclosing MgNoticeListBean.
     */
    public static class ListBean {
        private String id;
        private String title;
        private String content;
        /**
         * Kept as the server's text; DateUtil.dateToStamp turns it into milliseconds only if it
         * follows yyyy-MM-dd HH:mm:ss, and gives 0 otherwise.
         */
        private String systime;
        private int isnew;
        /**
         * A reply without isread leaves it 0, which is not the not-yet-read value 1.
         */
        private int isread;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSystime() {
            return systime;
        }

        public void setSystime(String systime) {
            this.systime = systime;
        }

        public int getIsnew() {
            return isnew;
        }

        public void setIsnew(int isnew) {
            this.isnew = isnew;
        }

        public int getIsread() {
            return isread;
        }

        public void setIsread(int isread) {
            this.isread = isread;
        }
    }
}
