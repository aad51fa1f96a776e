/*
 * Models the detail of one patrol task as mutable beans: the top level holds the task's ids, plan
 * and route data, dates as strings, patrol cycle and frequency, states and counts, and a list of
 * ListBean rows, each a location record with coordinates, state and pictures. Both classes
 * implement Serializable, so the task and its rows can travel as one serialized object. Accessors
 * only read or write their own field; nothing is derived or checked.
 */
package com.vallavan.vallavan.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable together with its ListBean rows.
 */
public class TaskInfoBean implements Serializable{

    /**
     * Error code and message sit beside the task data itself, so one object carries both the
     * status and the content.
     */
    private int errcode;
    /**
     * Held as its own int next to locations; nothing here ties either one to the size of list.
     */
    private int locationcount;
    /**
     * Typed as Object, like deptname and jobname, so these three values come back untyped and need
     * a cast or type check before use.
     */
    private Object patrollingdate;
    private Object deptname;
    private int taskstate;
    /**
     * Plan start and end dates and task start and end dates are four separate strings; no order
     * between them is checked.
     */
    private String planstartdate;
    private String jobid;
    private String taskstartdate;
    private String planname;
    /**
     * Cycle and frequency are independent ints with no unit or range fixed in this class.
     */
    private int patrollingcycle;
    private String id;
    private String routename;
    private Object jobname;
    /**
     * timestamp and createtime are longs while every date field here is a String; the row class
     * keeps its own createtime as a String instead.
     */
    private long timestamp;
    private int patrollingfrequency;
    private long createtime;
    private String errmsg;
    private String taskenddate;
    private String patrollingtime;
    private String routeid;
    private String planenddate;
    /**
     * Top-level location id; each row carries its own locationid too, and nothing keeps them
     * matched.
     */
    private String locationid;
    private String creater;
    private String planid;
    private int locations;
    private String communityid;
    private String propertyid;
    /**
     * Same int-with-no-range rule as taskstate; the rows hold their own locationstate values as
     * well.
     */
    private int locationstate;
    /**
     * Null until set; the getter returns this very list, so edits made through it show up in the
     * task.
     */
    private List<ListBean> list;

    //用于控制是否查看任务
    private int flag;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    /**
     * Returns 0 if never set, since the field has no initializer; PatrolTaskBean rows have a field
     * of the same name.
     */
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public Object getPatrollingdate() {
        return patrollingdate;
    }

    public void setPatrollingdate(Object patrollingdate) {
        this.patrollingdate = patrollingdate;
    }

    public int getTaskstate() {
        return taskstate;
    }

    public void setTaskstate(int taskstate) {
        this.taskstate = taskstate;
    }

    public String getPlanstartdate() {
        return planstartdate;
    }

    public void setPlanstartdate(String planstartdate) {
        this.planstartdate = planstartdate;
    }

    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public String getTaskstartdate() {
        return taskstartdate;
    }

    public void setTaskstartdate(String taskstartdate) {
        this.taskstartdate = taskstartdate;
    }

    public String getPlanname() {
        return planname;
    }

    public void setPlanname(String planname) {
        this.planname = planname;
    }

    public int getLocationcount() {
        return locationcount;
    }

    public void setLocationcount(int locationcount) {
        this.locationcount = locationcount;
    }

    public int getPatrollingcycle() {
        return patrollingcycle;
    }

    public void setPatrollingcycle(int patrollingcycle) {
        this.patrollingcycle = patrollingcycle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoutename() {
        return routename;
    }

    public void setRoutename(String routename) {
        this.routename = routename;
    }

    public Object getJobname() {
        return jobname;
    }

    public void setJobname(Object jobname) {
        this.jobname = jobname;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPatrollingfrequency() {
        return patrollingfrequency;
    }

    public void setPatrollingfrequency(int patrollingfrequency) {
        this.patrollingfrequency = patrollingfrequency;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getTaskenddate() {
        return taskenddate;
    }

    public void setTaskenddate(String taskenddate) {
        this.taskenddate = taskenddate;
    }

    public Object getDeptname() {
        return deptname;
    }

    public void setDeptname(Object deptname) {
        this.deptname = deptname;
    }

    public String getPatrollingtime() {
        return patrollingtime;
    }

    public void setPatrollingtime(String patrollingtime) {
        this.patrollingtime = patrollingtime;
    }

    public String getRouteid() {
        return routeid;
    }

    public void setRouteid(String routeid) {
        this.routeid = routeid;
    }

    public String getPlanenddate() {
        return planenddate;
    }

    public void setPlanenddate(String planenddate) {
        this.planenddate = planenddate;
    }

    public String getLocationid() {
        return locationid;
    }

    public void setLocationid(String locationid) {
        this.locationid = locationid;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getPlanid() {
        return planid;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }

    public int getLocations() {
        return locations;
    }

    public void setLocations(int locations) {
        this.locations = locations;
    }

    public String getCommunityid() {
        return communityid;
    }

    public void setCommunityid(String communityid) {
        this.communityid = communityid;
    }

    public String getPropertyid() {
        return propertyid;
    }

    public void setPropertyid(String propertyid) {
        this.propertyid = propertyid;
    }

    public int getLocationstate() {
        return locationstate;
    }

    public void setLocationstate(int locationstate) {
        this.locationstate = locationstate;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One location record; it is static, so it can be built and serialized without an enclosing
     * TaskInfoBean.
     */
    public static class ListBean implements Serializable {

        private String locationid;
        /**
         * A String here even though the enclosing task stores createtime as a long, so the two
         * can't be compared without parsing.
         */
        private String createtime;
        /**
         * Kept apart from createtime; no sorting happens in this class, which only stores the
         * value.
         */
        private String sorttime;
        /**
         * Paired with locationstatename, which is set on its own, so a row can hold a state number
         * and a label that disagree.
         */
        private int locationstate;
        private String locationstatename;
        /**
         * Longitude and latitude are Strings, so any distance or map use has to parse them, and a
         * non-numeric value only fails at that point.
         */
        private String longitude;
        private String location;
        private String latitude;
        /**
         * One string for this record's pictures, not a list.
         */
        private String patrollingpics;

        public String getPatrollingpics() {
            return patrollingpics;
        }

        public void setPatrollingpics(String patrollingpics) {
            this.patrollingpics = patrollingpics;
        }

        public String getLocationid() {
            return locationid;
        }

        public void setLocationid(String locationid) {
            this.locationid = locationid;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getSorttime() {
            return sorttime;
        }

        public void setSorttime(String sorttime) {
            this.sorttime = sorttime;
        }

        public int getLocationstate() {
            return locationstate;
        }

        public void setLocationstate(int locationstate) {
            this.locationstate = locationstate;
        }

        public String getLocationstatename() {
            return locationstatename;
        }

        public void setLocationstatename(String locationstatename) {
            this.locationstatename = locationstatename;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }
    }
}
