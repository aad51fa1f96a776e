/*
 * Models a paged list of patrol tasks as mutable beans: an outer result with error code and
 * message, total, page count and a phone string, plus a list of ListBean rows. Each row gathers
 * identifiers (task, route, plan, job, community, property, department), names, dates kept as
 * strings, numeric states and point counts. No method computes anything; every accessor only reads
 * or writes its own field. Unlike FeedDetailBean and TaskInfoBean, neither class here implements
 * Serializable.
 */
package com.vallavan.vallavan.entity;

import java.util.List;

public class PatrolTaskBean {

    private int errcode;
    private int total;
    private int pagecount;
    /**
     * The one outer field that FeedDetailBean's result lacks; it sits beside the paging data, not
     * inside a row.
     */
    private String phone;
    private String errmsg;
    /**
     * Null until setList is called; the getter hands back the stored reference itself.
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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
     * One task row; many field names also appear in TaskInfoBean, but some types differ, such as
     * jobname and deptname, which are Object there, so values can't be moved between the two
     * without converting.
     */
    public static class ListBean {

        /**
         * Row id as a string; the outer class has no id of its own.
         */
        private String id;
        private String routeid;
        private String creater;
        private String planid;
        /**
         * Point count held as an int; its relation to normalcount, abnormalcount and
         * completedcount is not enforced here, so no sum is checked.
         */
        private int locations;
        private String communityid;
        private String propertyid;
        private String planname;
        private String jobname;
        /**
         * Stored as a long, while the start, end and current times are strings; this class never
         * converts between the two forms.
         */
        private long timestamp;
        private String taskstartdate;
        /**
         * Numeric task state; the readable label sits separately in taskstatename, and nothing
         * here keeps the two in step.
         */
        private int taskstate;
        /**
         * Separate from taskstate and locationstate; all three are plain ints with no allowed
         * range checked.
         */
        private int state;
        private String tasktime;
        private String routename;
        /**
         * String id next to jobname; both stay null unless set, since there is no initializer or
         * constructor.
         */
        private String jobid;


        //正常点位
        private int normalcount;
        //异常点位
        private int abnormalcount;
        //路线部门名称
        private String deptname;
        //路线结束时间
        private String taskenddate;
        //当前时间
        private String currenttime;
        //任务状态名称
        private String taskstatename;
        //小区名称
        private String propertyname;
        //完成的任务点
        private int completedcount;
        //用于控制是否查看任务
        private int flag;
        //计划下的任务
        private int countnum;
        //记录查看任务部门id
        private String  deptid;
        //位置状态名字
        private String locationstatename;

        //位置状态
        private int locationstate;

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public int getCountnum() {
            return countnum;
        }

        public void setCountnum(int countnum) {
            this.countnum = countnum;
        }

        public String getDeptid() {
            return deptid;
        }

        public void setDeptid(String deptid) {
            this.deptid = deptid;
        }

        public int getAbnormalcount() {
            return abnormalcount;
        }

        public void setAbnormalcount(int abnormalcount) {
            this.abnormalcount = abnormalcount;
        }

        public int getTaskstate() {
            return taskstate;
        }

        public void setTaskstate(int taskstate) {
            this.taskstate = taskstate;
        }

        public String getTasktime() {
            return tasktime;
        }

        public void setTasktime(String tasktime) {
            this.tasktime = tasktime;
        }

        /**
         * Independent of locations; showing progress such as 3 of 8 points means reading both
         * values.
         */
        public int getCompletedcount() {
            return completedcount;
        }

        public void setCompletedcount(int completedcount) {
            this.completedcount = completedcount;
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

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getRoutename() {
            return routename;
        }

        public void setRoutename(String routename) {
            this.routename = routename;
        }

        public String getJobname() {
            return jobname;
        }

        public void setJobname(String jobname) {
            this.jobname = jobname;
        }

        /**
         * Returns the raw long unchanged; no date formatting happens here.
         */
        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * These accessors come before the createtime declaration below; Java allows this because
         * field order inside a class does not affect access.
         */
        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }

        /**
         * As a long it reads 0 when the value is never set.
         */
        private long createtime;

        public String getCurrenttime() {
            return currenttime;
        }

        public void setCurrenttime(String currenttime) {
            this.currenttime = currenttime;
        }

        public String getTaskstatename() {
            return taskstatename;
        }

        public void setTaskstatename(String taskstatename) {
            this.taskstatename = taskstatename;
        }

        public String getPropertyname() {
            return propertyname;
        }

        public void setPropertyname(String propertyname) {
            this.propertyname = propertyname;
        }

        public int getNormalcount() {
            return normalcount;
        }

        public void setNormalcount(int normalcount) {
            this.normalcount = normalcount;
        }

        public String getDeptname() {
            return deptname;
        }

        public void setDeptname(String deptname) {
            this.deptname = deptname;
        }

        public String getTaskenddate() {
            return taskenddate;
        }

        public void setTaskenddate(String taskenddate) {
            this.taskenddate = taskenddate;
        }

        public String getLocationstatename() {
            return locationstatename;
        }

        public void setLocationstatename(String locationstatename) {
            this.locationstatename = locationstatename;
        }

        public String getRouteid() {
            return routeid;
        }

        public void setRouteid(String routeid) {
            this.routeid = routeid;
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

        /**
         * Returns a String here, while FeedDetailBean's ListBean returns its field of the same
         * name as Object.
         */
        public String getPropertyid() {
            return propertyid;
        }

        public void setPropertyid(String propertyid) {
            this.propertyid = propertyid;
        }

        /**
         * Location state as an int, kept apart from locationstatename; setting one leaves the
         * other unchanged.
         */
        public int getLocationstate() {
            return locationstate;
        }

        public void setLocationstate(int locationstate) {
            this.locationstate = locationstate;
        }
    }
}
