/*
 * Models a paged list of feedback records, each with its own list of voice clips, as nested
 * mutable beans. The outer object holds an error code and message, a total and a page count next
 * to the list of ListBean rows, and each row holds a VoicelistBean list. All three classes
 * implement Serializable, so a whole result can be passed as one serialized object, which needs
 * every nested type to be serializable too.
 */
package com.vallavan.vallavan.entity;

import java.io.Serializable;
import java.util.List;

public class FeedDetailBean implements Serializable {

    private int errcode;
    private int total;
    private int pagecount;
    private String errmsg;
    /**
     * Null until setList is called; the getter returns the stored list reference itself, so
     * changes made through it affect this object.
     */
    private List<ListBean> list;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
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

    public static class ListBean implements Serializable {

        private String shareUrl;
        /**
         * Held as a single string, while voice data comes as the structured voicelist below.
         */
        private String imgurls;
        private String feedbackdate;
        private String voiceids;
        private String id;
        /**
         * Typed as Object, so whatever is stored comes back untyped and must be cast by the
         * reader; PatrolTaskBean types its field of the same name as String.
         */
        private Object propertyid;
        private int feedbacktype;
        private String feedbackinfo;
        private List<VoicelistBean> voicelist;

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public String getImgurls() {
            return imgurls;
        }

        public void setImgurls(String imgurls) {
            this.imgurls = imgurls;
        }

        public String getFeedbackdate() {
            return feedbackdate;
        }

        public void setFeedbackdate(String feedbackdate) {
            this.feedbackdate = feedbackdate;
        }

        public String getVoiceids() {
            return voiceids;
        }

        public void setVoiceids(String voiceids) {
            this.voiceids = voiceids;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Object getPropertyid() {
            return propertyid;
        }

        public void setPropertyid(Object propertyid) {
            this.propertyid = propertyid;
        }

        public int getFeedbacktype() {
            return feedbacktype;
        }

        public void setFeedbacktype(int feedbacktype) {
            this.feedbacktype = feedbacktype;
        }

        public String getFeedbackinfo() {
            return feedbackinfo;
        }

        public void setFeedbackinfo(String feedbackinfo) {
            this.feedbackinfo = feedbackinfo;
        }

        public List<VoicelistBean> getVoicelist() {
            return voicelist;
        }

        public void setVoicelist(List<VoicelistBean> voicelist) {
            this.voicelist = voicelist;
        }

        /**
         * Nested in ListBean and Serializable as well, since a non-serializable element would make
         * serializing the enclosing feedback list fail.
         */
        public static class VoicelistBean implements Serializable {

            private String voiceurl;
            /**
             * Plain int with no unit given in the code; it reads 0 when never set.
             */
            private  int duration;

            public String getVoiceurl() {
                return voiceurl;
            }

            public void setVoiceurl(String voiceurl) {
                this.voiceurl = voiceurl;
            }

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }
        }
    }
}
