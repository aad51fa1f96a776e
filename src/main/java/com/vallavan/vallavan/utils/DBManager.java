package com.vallavan.vallavan.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallavan.vallavan.LocationData;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS 位置数据的数据库操作类
 */
public class DBManager {
    private Context context;
    private DBHelper helper;
    private SQLiteDatabase db;
    private List<LocationData> collect = null;
    public long startid;
    public long id;
  
    public DBManager(Context context) {  
        helper = new DBHelper(context);  
        // Opens the writable database immediately, so construction touches disk.
        db = helper.getWritableDatabase();  
    }  

    public void closeDB() {  
        // db is set to null afterwards, so a second close does nothing, but the other methods
        // cannot run after it.
        if(db != null){  
        	db.close();  
        	db = null;
        }  
    }    

   /**
    * 从数据库中获取GPS关键信息
    * @param tel 按手机号查询GPS，选取最早的前20条
    */
   public List<LocationData> findAll(String tel) {
	   int  n = 0 ;
	   // Returns at most the 20 oldest rows for this phone, in ascending _id order.
	   String sql = "select * from " + DBHelper.TABLE_NAME + " where mobilephone = ? order by _id asc limit 0,20" ;
	   Cursor cursor = db.rawQuery(sql, new String[]{tel});
	   collect = new ArrayList<LocationData>();
       while (cursor.moveToNext()){
    	   LocationData locationData = new LocationData();
    	   id = cursor.getLong(cursor.getColumnIndex("_id"));
    	   // startid holds the first row's _id and id the last one's. For rows 5..24, startid is 5
    	   // and id is 24, ready for deleteByListId(tel, 5, 24). With no rows, both keep their old
    	   // values.
    	   if (n==0){
    		   startid = id;
    	   }
    	   n++;
    		String mobilephone = cursor.getString(cursor.getColumnIndex("mobilephone"));
    		String time = cursor.getString(cursor.getColumnIndex("time"));
    		Double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
    		Double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
    		locationData.setMobilephone(mobilephone);
    		locationData.setTime(time);
    		locationData.setLng(lng);
    		locationData.setLat(lat);
            collect.add(locationData);
          }
      cursor.close();
      return collect;
   }
   
   /**
    * 将传入的GPS数据储存在数据库中
    * @param mobilephone
    * @param time
    * @param lng
    * @param lat
    */
   public void save(String mobilephone,String time,double lng,double lat) {  
       db.execSQL("insert into " + DBHelper.TABLE_NAME + "(mobilephone,time,lng,lat) values(?,?,?,?)",
               new Object[] { mobilephone, time, lng, lat });
   }
   
   /**
    * 删除给定ID的数据
    * @param id
    */
   public void deleteByID(int id) {
	   db.execSQL("delete from " + DBHelper.TABLE_NAME
	                + " where _id = ? ", new Object[] { id });
   }
   
   /**
    * 删除给定ID区间内的数据
    * @param tel 只删除该手机号的数据
    * @param num_start
    * @param num_stop
    */
   public void deleteByListId(String tel, long num_start, long num_stop) {
	   db.execSQL("delete from " + DBHelper.TABLE_NAME
	                + " where mobilephone = ? and _id >=" + num_start + " and _id <=" + num_stop, new Object[] { tel });
  }
}
