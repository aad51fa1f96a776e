/*
 * Maps a three-level reply: each car park holds its gates, each gate holds its in and out lanes,
 * and only the lane level carries an id, aisleid.
 */
package com.vallavan.vallavan.entity;

import java.util.List;

/**
 * 远程开闸：车库、门口、进出通道
 */
public class RemoteLiftBean {

    /**
     * The status here is a String result, unlike the int errcode of the other replies, so it is
     * compared as text.
     */
    private String result;
    /**
     * Each level's list stays null when the reply leaves it out, so walking down from park to gate
     * to lane needs a null check at every step.
     */
    private List<DataBean> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * The nested classes are static so the JSON parser can build them without an outer instance.
     */
    public static class DataBean {
        private String parkname;
        private List<GatelistBean> gatelist;

        public String getParkname() {
            return parkname;
        }

        public void setParkname(String parkname) {
            this.parkname = parkname;
        }

        public List<GatelistBean> getGatelist() {
            return gatelist;
        }

        public void setGatelist(List<GatelistBean> gatelist) {
            this.gatelist = gatelist;
        }

        public static class GatelistBean {
            private String gatename;
            private List<InoutlistBean> inoutlist;

            public String getGatename() {
                return gatename;
            }

            public void setGatename(String gatename) {
                this.gatename = gatename;
            }

            public List<InoutlistBean> getInoutlist() {
                return inoutlist;
            }

            public void setInoutlist(List<InoutlistBean> inoutlist) {
                this.inoutlist = inoutlist;
            }

            public static class InoutlistBean {
                private String inoutname;
                /**
                 * A string, so the lane id is passed on exactly as the server sent it.
                 */
                private String aisleid;

                public String getInoutname() {
                    return inoutname;
                }

                public void setInoutname(String inoutname) {
                    this.inoutname = inoutname;
                }

                public String getAisleid() {
                    return aisleid;
                }

                public void setAisleid(String aisleid) {
                    this.aisleid = aisleid;
                }
            }
        }
    }
}
