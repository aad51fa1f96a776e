/*
 * Shows the photos of one location strip within a task, followed by a trailing add-photo slot.
 * Each photo entry loads from its url or local imgPath, and shows a delete button when its
 * locationstate is "0". A delete click looks up the task's MyLitePal records for this strip and
 * matches one by picture path. The matching record is then removed from the list, the DragerDelPic
 * listener and the database, and the remaining pospic values are shifted down, either at once or
 * after the presenter reports back through setViewDataChange. setData must run before the adapter
 * is displayed, because the ids and strip state it stores drive both the rendering and the
 * database queries.
 */
package com.vallavan.vallavan.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.entity.MyLitePal;
import com.vallavan.vallavan.present.VallaVanDetailPresent;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.vallavan.TaskDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class PicDragerNewAdapter extends BaseAdapter implements TViewUpdate{
	/**
	 * setData replaces this reference, so removals made here act on the caller's list object.
	 */
	public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LayoutInflater mInflater;
	private Context mcontext;
	private VallaVanDetailPresent present;
	//定义一个点击图片删除时候触发的接口
	private DragerDelPic dragerDelPic;
	/**
	 * Index of the entry whose delete was clicked last; setViewDataChange reads it later, so each
	 * new click overwrites the target of a pending server reply.
	 */
	private   int pos;
	public void setDragerDelPic(DragerDelPic dragerDelPic) {
		this.dragerDelPic = dragerDelPic;
	}
	/**
	 * 构造函数
	 *
	 */
	public PicDragerNewAdapter(Context context) {
		// The presenter gets this adapter as its TViewUpdate, so its results arrive through
		// setViewDataChange and viewToBack below.
		this.mInflater = LayoutInflater.from(context);
		mcontext=context;
		//接口
		present=new VallaVanDetailPresent(this,mcontext);
	}
	private String mylocationstate;
	private String locationid;
	private String id;
	private int positionTask;
	private String taskid;
	/**
	 * locationstate applies to the whole strip and hides the add slot when it is "1"; position is
	 * the task's index, which is passed back unchanged through delPic.
	 */
	public void  setData(List<Map<String, Object>> list,String locationstate,String locationid,String id,int position,String taskid){
		this.list=list;
		this.mylocationstate=locationstate;
		this.locationid=locationid;
		this.id=id;
		this.positionTask=position;
		this.taskid=taskid;
	}
	public int getCount() {
		return list.size();
	}
	public Object getItem(int position) {

		return list.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	class PicHolder{
		RelativeLayout Rlbg;
		ImageView item_image;
		LinearLayout ImgDel;
		ImageView item_image_add;
		LinearLayout item_LL_add;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position >= 0&&list.size() > 0) {
			View view = null;
			PicHolder holder;
			// A new view is inflated on every call and convertView is ignored, so holders and
			// listeners are rebuilt for each bind.
			view = mInflater.inflate(R.layout.upload_item, null);
			holder=new PicHolder();
			holder.Rlbg=view.findViewById(R.id.Rlbg);
			holder.item_image=view.findViewById(R.id.item_image);
			holder.ImgDel=view.findViewById(R.id.ImgDel);
			holder.item_image_add=view.findViewById(R.id.item_image_add);
			holder.item_LL_add=view.findViewById(R.id.item_LL_add);


			final Map<String,Object> map=list.get(position);
			// Read before the add-slot check, so even the trailing add entry needs a locationstate
			// key.
			String locationstate=map.get("locationstate").toString();

			holder.ImgDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					pos=position;
					//state为1时需要调用服务端删除接口，否则直接在本地删除

					//先从本地数据库查找出来这条任务里面所有的图片

					List<MyLitePal> litepal = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
					// Narrows the task's records to this strip by comparing stripid with
					// locationid.
					List<MyLitePal> litepalStrip = new ArrayList<>();
					for(int w=0;w<litepal.size();w++){
						if(litepal.get(w).getStripid().equals(locationid)){
							litepalStrip.add(litepal.get(w));
						}
					}
					if(litepalStrip.size()>0){
						for (int i1 = 0; i1 <litepalStrip.size() ; i1++) {
							LogUtils.i("TAG图片",litepalStrip.get(i1).getPicurl()+"    "+list.get(pos).get("url"));

							// The stored picurl is compared with the entry's imgPath, not its url;
							// only the first match is acted on, because of the break below.
							if(litepalStrip.get(i1).getPicurl().equals(list.get(pos).get("imgPath"))){
								// State 1 records are deleted on the server first and are removed
								// locally only when setViewDataChange gets arg1 0. Other records
								// are removed locally at once.
								if(litepalStrip.get(i1).getState()==1){
									LogUtils.i("TAG图片",pos+"  接口  "+litepalStrip.get(i1).getState());
									// Sends the record's url to the presenter; the list and
									// database stay unchanged until the reply arrives.
									present.saveResourceToDeal(0, litepalStrip.get(i1).getUrl(), 0);
								}else{
									LogUtils.i("TAG图片删之前",""+DataSupport.where("taskid = ?", taskid).find(MyLitePal.class).size());
									LogUtils.i("TAG图片",pos+"  不调接口  "+litepalStrip.get(i1).getState());

									// The list entry is removed and the listener notified before
									// the database row is deleted; the row is found by pospic
									// equal to pos, so pospic must match list indexes.
									list.remove(pos);
									notifyDataSetChanged();
									dragerDelPic.delPic(pos,positionTask);
									DataSupport.deleteAll(MyLitePal.class, "taskid = ? and stripid = ? and pospic = ?", taskid,locationid,pos+"");
									//删除完之后要刷新位置


									LogUtils.i("TAG图片删之后",""+DataSupport.where("taskid = ?", taskid).find(MyLitePal.class).size());
									List<MyLitePal> litepalup = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
									List<MyLitePal> litepalStripup = new ArrayList<>();
									for(int w=0;w<litepalup.size();w++){
										if(litepalup.get(w).getStripid().equals(locationid)){
											litepalStripup.add(litepalup.get(w));
										}
									}
									// Example: with photos at pospic 0, 1 and 2, deleting index 0
									// leaves two records, and the loop maps 1 to 0 and then 2 to
									// 1; deleting index 1 maps 2 to 1.
									if(litepalStripup.size()==2){
										if(pos==0){
											//更新数据库中图片的位置
											for (int q = 0; q < litepalStripup.size(); q++) {
												ContentValues values1=new ContentValues();
												values1.put("pospic", q);
												DataSupport.updateAll(MyLitePal.class, values1, "taskid = ? and stripid = ? and pospic = ?", taskid,locationid,(q+1)+"");
											}
										}else if(pos==1){
											//更新数据库
											ContentValues values1=new ContentValues();
											values1.put("pospic", 1);
											DataSupport.updateAll(MyLitePal.class, values1, "taskid = ? and stripid = ? and pospic = ?", taskid,locationid,2+"");
										}
									}else if(litepalStripup.size()==1){
										if(pos==0){
											//更新数据库
											ContentValues values1=new ContentValues();
											values1.put("pospic", 0);
											DataSupport.updateAll(MyLitePal.class, values1, "taskid = ? and stripid = ? and pospic = ?", taskid,locationid,1+"");
										}
									}

								}
								break;
							}
						}
					}else{
						// If the strip has no stored records, the click does nothing and the entry
						// stays in the list.
						return;
					}

				}
			});

			// The last entry is always the add slot and shows the camera icon instead of a photo.
			if(position==list.size()-1){
				holder.item_image.setVisibility(View.GONE);
				holder.item_LL_add.setVisibility(View.VISIBLE);
				holder.item_image_add.setImageBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.vallavan_camera));
				holder.ImgDel.setVisibility(View.GONE);

				// An add slot at index 3 is hidden, which caps the strip at three photos; this
				// matches the renumbering above, which handles at most two remaining records.
				if(position==3){
					holder.item_LL_add.setVisibility(View.GONE);
					holder.Rlbg.setVisibility(View.GONE);
				}
				// The add slot is also hidden when the strip's state is "1".
				if(mylocationstate.equals("1")){
					holder.item_LL_add.setVisibility(View.GONE);
					holder.Rlbg.setVisibility(View.GONE);
				}
			}else{
				holder.item_image.setVisibility(View.VISIBLE);
				holder.item_LL_add.setVisibility(View.GONE);

				// Only entries whose own locationstate is "0" get a delete button.
				if(locationstate.equals("0")){
					holder.ImgDel.setVisibility(View.VISIBLE);
				}else{
					holder.ImgDel.setVisibility(View.GONE);
				}
				try {
					String path;
					// An empty url falls back to imgPath.
					if (TextUtils.isEmpty(map.get("url").toString())) {
						path = map.get("imgPath").toString();
					} else {
						path = map.get("url").toString();
					}
					//非网络地址按本地文件加载
					if (path.length() <= 4 || path.indexOf("http") != 0) {
						path = "file://" + path;
					}
					// Glide shows notice_fail while loading and on error; any exception, such as a
					// missing map key, is caught, so the image is simply left blank.
					Glide.with(mcontext)
							.load(path)
							.centerCrop()
							.diskCacheStrategy(DiskCacheStrategy.ALL)//设置缓存策略
							.placeholder(R.drawable.notice_fail)
							.error(R.drawable.notice_fail)
							.crossFade(100)
							.into((holder.item_image));
				} catch (Exception e) {

				}
			}

			return view;
		}

		// Negative positions and an empty list return null.
		return null;
	}


	//接口回调
	//刷新页面数据
	@Override
	public void setViewDataChange(Message msg) {
		// arg1 0 means the server delete succeeded, and it repeats the local removal and
		// renumbering. arg1 1 only logs and leaves the list and records untouched.
		switch (msg.arg1) {
			// Uses the pos, positionTask, taskid and locationid captured when the delete was
			// clicked, and renumbers the remaining records exactly as the local path does.
			case 0:
				LogUtils.i("TAG",pos+"   删除照片成功");
				list.remove(pos);
				notifyDataSetChanged();
				//使用接口
				dragerDelPic.delPic(pos,positionTask);

				DataSupport.deleteAll(MyLitePal.class, "taskid = ? and stripid = ? and pospic = ?", taskid,locationid,pos+"");
				//删除完之后要刷新位置



				//判断图片的位置改变
				//查询一下所有的图片


				List<MyLitePal> litepalup = DataSupport.where("taskid = ?", taskid).find(MyLitePal.class);
				List<MyLitePal> litepalStripup = new ArrayList<>();
				for(int w=0;w<litepalup.size();w++){
					if(litepalup.get(w).getStripid().equals(locationid)){
						litepalStripup.add(litepalup.get(w));
					}
				}
				// The same pospic shift as in the click handler: with two records left, indexes
				// above pos move down by one.
				if(litepalStripup.size()==2){
					if(pos==0){
						//更新数据库中图片的位置
						for (int q = 0; q < litepalStripup.size(); q++) {
							ContentValues values1=new ContentValues();
							values1.put("pospic", q);
							DataSupport.updateAll(MyLitePal.class, values1, "taskid = ? and stripid = ? and pospic = ?", taskid,locationid,(q+1)+"");
						}
					}else if(pos==1){
						//更新数据库
						ContentValues values1=new ContentValues();
						values1.put("pospic", 1);
						DataSupport.updateAll(MyLitePal.class, values1, "taskid = ? and stripid = ? and pospic = ?", taskid,locationid,2+"");
					}
				}else if(litepalStripup.size()==1){
					if(pos==0){
						//更新数据库
						ContentValues values1=new ContentValues();
						values1.put("pospic", 0);
						DataSupport.updateAll(MyLitePal.class, values1, "taskid = ? and stripid = ? and pospic = ?", taskid,locationid,1+"");
					}
				}
				// Logs how many records remained for the strip before renumbering.
				LogUtils.i("TAG",litepalStripup.size()+"   bbbbb");

				break;
			// On failure only a log entry is written, and the list and records stay as they were.
			case 1:
				LogUtils.i("删除照片失败",pos+"   ");
				break;
		}
	}
	/**
	 * The remaining TViewUpdate callbacks have empty bodies here.
	 */
	@Override
	public void setViewShow(Message msg) {

	}
	@Override
	public void setViewHide(Message msg) {

	}
	@Override
	public void setViewContent(Message msg) {


	}
	@Override
	public void viewGoNext(Message msg) {

	}

	@Override
	public void setToastShow(String msg, int Type) {

	}

	@Override
	public void viewToBack(Message msg) {
		switch (msg.what){
			// For message code 10000 the context is cast to TaskDetailActivity to show its dialog,
			// so the adapter must be built with that activity as its context.
			case 10000:
				TaskDetailActivity taskDetailActivity=(TaskDetailActivity)mcontext;
				taskDetailActivity.showDialog(mcontext);
				break;
		}

	}

	@Override
	public Context getContext() {
		return null;
	}

	//图片删除回调
	public interface DragerDelPic {
		/**
		 * Receives the index removed from this strip's list and the task position given to
		 * setData.
		 */
		void delPic(int position,int positionTask);
	}
}
