/*
 * Static fields hold token, context, accountType and pageSelect. The rest live on the single
 * instance reached through getInstance(). onCreate sets instance and context before LitePal
 * starts, so both are null until the application is created.
 */
package com.vallavan.vallavan.base;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import org.litepal.LitePal;

/**
 * The application: holds the login state that every screen and presenter reads.
 * Each value is kept once; the getters and setters read and write the same fields.
 */
public class XgBaseApp extends Application {
    /**
     * Set in onCreate and returned by getInstance.
     */
    private static XgBaseApp instance;
    /**
     * The application context, which lives as long as the process.
     */
    public static Context context;
    /**
     * Static, so setToken writes the same value that getToken reads from anywhere.
     */
    public static String token;
    //账户类型 0/1
    public static int accountType;
    //当前选中的主页tab
    public static int pageSelect;

    /**
     * Instance fields start null or 0 and keep those values until something assigns them. This
     * class never writes them to storage.
     */
    public String username;
    public String nickname;
    public String imgPath;
    public String communityid;
    public String communityname;
    public String postname;
    public String postid;
    public String managerid;
    public String guanli_name;
    //权限开关，1为开通
    public int remotogate;
    public int remotoverok;
    public int carfind;
    public int spacefind;
    public int spacefind_clear;
    public int ispatrolsystem;
    public int notices;
    public int notice_add;
    public int notice_edit;
    public int notice_del;
    public int notice_voice;
    public int notice_voicelog;
    public int lifeset;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        LitePal.initialize(this);
    }

    public static XgBaseApp getInstance() {
        return instance;
    }

    /**
     * Looks the service up again on every call.
     */
    public NotificationManager initService() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static String getToken() {
        return token;
    }

    /**
     * Writes the static field, even though this is an instance method.
     */
    public void setToken(String token) {
        XgBaseApp.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getCommunityid() {
        return communityid;
    }

    public String getManagerid() {
        return managerid;
    }

    public String getGuanli_name() {
        return guanli_name;
    }

    public int getRemotogate() {
        return remotogate;
    }

    public int getRemotoverok() {
        return remotoverok;
    }

    public int getCarfind() {
        return carfind;
    }

    public int getSpacefind() {
        return spacefind;
    }

    public int getSpacefind_clear() {
        return spacefind_clear;
    }

    public int getIspatrolsystem() {
        return ispatrolsystem;
    }

    public int getNotices() {
        return notices;
    }

    public int getNotice_add() {
        return notice_add;
    }

    public int getNotice_edit() {
        return notice_edit;
    }

    public int getNotice_del() {
        return notice_del;
    }

    public int getNotice_voice() {
        return notice_voice;
    }

    public int getNotice_voicelog() {
        return notice_voicelog;
    }

    public int getLifeset() {
        return lifeset;
    }
}
