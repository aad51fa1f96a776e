/*
 * Screen that shows one parking record: onCreate reads the "cheW" intent extra, opens a loading
 * dialog and asks HttpPresent to fetch the record. Results come back through the TViewUpdate
 * callbacks, with this activity passed as the view. setViewContent with what 1 fills the owner
 * name, rent end date and car-number list. setViewHide with what 1 only closes the dialog.
 * mypDialog is shared between onCreate and these callbacks, so any path that ends loading goes
 * through dismissDialog.
 */
package com.vallavan.vallavan;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavan.vallavan.adapter.CarNumAdapter;
import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.present.HttpPresent;
import com.vallavan.vallavan.utils.DialogLoading;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ParkingDetailActivtiy extends BaseActivity implements TViewUpdate {
    private DialogLoading mypDialog = null;
    private TextView Img_Back,theOwner, endTime;
    private ListView linksCar;
    private LinearLayout title_ll;
    private HttpPresent httpPresent;
    private CarNumAdapter carNumAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_detail);
        // Created before the views exist, but the request is only sent after initView, so
        // callbacks find the adapter and text views in place.
        httpPresent = new HttpPresent(this);
        initTitle();
        initView();
        try {
            String cheWN = getIntent().getStringExtra("cheW");
            // Kept in mypDialog so the asynchronous callbacks can close it later.
            mypDialog= DialogLoading.show(this, "\u6b63\u5728\u52a0\u8f7d...", false,null);
            httpPresent.getCheW(cheWN);

        }catch (Exception e){
            dismissDialog();
            e.printStackTrace();
        }
    }

    public void initTitle() {
        Img_Back= findViewById(R.id.Img_Back);
        Img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public void initView() {
        theOwner= findViewById(R.id.theOwner);
        endTime=findViewById(R.id.endTime);
        linksCar=findViewById(R.id.linksCar);
        title_ll= findViewById(R.id.title_ll);
        carNumAdapter=new CarNumAdapter(this);
        linksCar.setAdapter(carNumAdapter);
        title_ll.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void setViewShow(Message msg) {

    }

    @Override
    public void setViewHide(Message msg) {
        // Only code 1 closes the dialog; any other code is ignored.
        switch (msg.what){
            case 1:
                dismissDialog();
                break;
        }
    }

    @Override
    public void setViewContent(Message msg) {
        switch (msg.what){
            case 1:
                final HashMap<String,Object> map= (HashMap<String, Object>) msg.obj;
                // The view updates are posted with runOnUiThread, because views may only be
                // changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing "username" makes map.get return null and toString throw, which
                        // leaves the owner blank.
                        try {
                            String chezhu=map.get("username").toString();
                            theOwner.setText(chezhu);
                        }catch (Exception e){
                            theOwner.setText("");
                        }

                        try {
                            String rentenddate=map.get("rentenddate").toString();
                            endTime.setText(rentenddate);
                        }catch (Exception e){
                            endTime.setText("---");
                        }

                        try {
                            ArrayList<String> data=(ArrayList<String>) map.get("list");
                            // A null or empty list leaves the adapter's earlier rows unchanged.
                            if (data!=null&&data.size()>0){
                                carNumAdapter.data=data;
                                carNumAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after all three fields are handled, even if some of them failed.
                        dismissDialog();
                    }
                });
                break;
        }
    }

    @Override
    public void setViewDataChange(Message msg) {

    }

    @Override
    public void viewGoNext(Message msg) {

    }

    @Override
    public void viewToBack(Message msg) {

    }

    @Override
    public void setToastShow(String msg, int Type) {
        ToastUtil.ShowErrorCenter(this, msg,Type);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void dismissDialog(){
        // Errors are swallowed, so this can be called when mypDialog is still null or already
        // dismissed.
        try {
            DialogLoading.dismissDialog(mypDialog);
        }catch (Exception e){

        }
    }
}
