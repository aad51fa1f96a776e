/*
 * Extending LitePal's DataSupport makes each instance a row of its own table, so save, update and
 * delete come from the base class and every field below is a column. The class holds no logic of
 * its own.
 */
package com.vallavan.vallavan.entity;

import org.litepal.crud.DataSupport;

/**
 * One local row per patrol photo: the task, plan (roadsid), location (stripid) and slot (pospic)
 * it belongs to, the local file (picurl) and uploaded url, state 1 once the server accepted it,
 * isuplod 1 once handled in the current upload batch.
 */
public class MyLitePal extends DataSupport {
    /**
     * LitePal fills id when the row is first saved; it is 0 before that, and with no setter only
     * LitePal assigns it.
     */
    private int id;
    private String taskid;
    private String roadsid;
    /**
     * roads, position and submit have setters but no getters here; they are still stored as
     * columns of the row.
     */
    private int roads;
    private String stripid;
    private int position;
    private int pos;
    private int pospic;
    private String picurl;
    private String url;
    /**
     * With update or updateAll, LitePal skips fields that hold their default value, so setting
     * state, submit or isuplod back to 0 is not written unless setToDefault names that column.
     */
    private int state;
    private int submit;
    private int isuplod;
    private long time;
    private long endtime;
    private String communityid;
    private String propertyid;
    private String jobid;
    private String routeid;

    public int getId() {
        return id;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getRoadsid() {
        return roadsid;
    }

    public void setRoadsid(String roadsid) {
        this.roadsid = roadsid;
    }

    public void setRoads(int roads) {
        this.roads = roads;
    }

    public String getStripid() {
        return stripid;
    }

    public void setStripid(String stripid) {
        this.stripid = stripid;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getPospic() {
        return pospic;
    }

    public void setPospic(int pospic) {
        this.pospic = pospic;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSubmit(int submit) {
        this.submit = submit;
    }

    public int getIsuplod() {
        return isuplod;
    }

    public void setIsuplod(int isuplod) {
        this.isuplod = isuplod;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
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

    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public String getRouteid() {
        return routeid;
    }

    public void setRouteid(String routeid) {
        this.routeid = routeid;
    }
}
