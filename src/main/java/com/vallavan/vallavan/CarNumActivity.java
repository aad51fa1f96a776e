/*
 * Lets the user look up either a car plate or a parking space, with the mode held in type. The
 * mode starts from the launching intent's "type" extra. The two radio buttons switch it, but only
 * when the matching permission flag in XgBaseApp is 1. The query button reads type when it is
 * clicked. In plate mode it joins the two spinner choices and the typed digits and opens
 * CarNumDetailActivity. In space mode it sends the space name to ParkingActivity. init() fills
 * both spinners from string arrays, with drop-down rows that mark the current selection.
 */
package com.vallavan.vallavan;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallavan.vallavan.base.BaseActivity;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.parking.ParkingActivity;
import com.vallavan.vallavan.utils.FgmtNavTitle;
import com.vallavan.vallavan.utils.ToastUtil;

public class CarNumActivity extends BaseActivity {
    public EditText Edt_Car;
    public EditText cheweiS;
    public Spinner sp_city;
    public Spinner sp_az;
    private TextView chaxun;
    /**
     * Mode flag: 0 means plate search, and any other value is treated as space search by onCreate.
     * The radio listener only ever sets 0 or 1.
     */
    private int type = 0;
    private RadioButton left_cheP;
    private RelativeLayout chep_rel;
    private RadioButton right_cheW;
    private LinearLayout ll_background;
    private ArrayAdapter<CharSequence> CityAdapter;
    private ArrayAdapter<CharSequence> AZAdapter;
    private FgmtNavTitle fgmtNavTitle;
    private XgBaseApp xgBaseApp;
    /**
     * Shared by both radio buttons. It is attached in onCreate after the views are looked up.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_cheP://选中车牌模式
                    // Plate mode needs getCarfind() == 1. Otherwise a toast is shown and the radio
                    // buttons go back to the current mode; type, title and visible fields keep it.
                    if (xgBaseApp.getCarfind() == 1) {
                        chep_rel.setVisibility(View.VISIBLE);
                        cheweiS.setVisibility(View.GONE);
                        type = 0;
                        fgmtNavTitle.setTitle("车 牌 查 询");
                    } else {
                        ToastUtil.ShowError(CarNumActivity.this, "请联系社区管理员开通权限！", 1);
                        (type == 0 ? left_cheP : right_cheW).setChecked(true);
                    }
                    break;
                // Mirrors the plate branch, but checks the space-search flag getSpacefind()
                // instead.
                case R.id.right_cheW://选中车位模式
                    if (xgBaseApp.getSpacefind() == 1) {
                        chep_rel.setVisibility(View.GONE);
                        cheweiS.setVisibility(View.VISIBLE);
                        type = 1;
                        fgmtNavTitle.setTitle("车 位 查 询");
                    } else {
                        ToastUtil.ShowError(CarNumActivity.this, "请联系社区管理员开通权限！", 1);
                        (type == 0 ? left_cheP : right_cheW).setChecked(true);
                    }
                    break;
            }
        }
    };
    private Context context;
    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_select);
        context = this;
        xgBaseApp = (XgBaseApp) getApplication();
        try {
            // getIntExtra returns 0 when the extra is absent, so a plain launch opens in plate
            // mode. The catch also falls back to plate mode.
            type = getIntent().getIntExtra("type", 0);
        } catch (Exception e) {
            type = 0;
            e.printStackTrace();
        }
        fm = getSupportFragmentManager();
        // The title fragment must sit in the layout under id top. The radio listener later
        // retitles it through this field.
        fgmtNavTitle = (FgmtNavTitle) fm.findFragmentById(R.id.top);
        fgmtNavTitle.setRightBtnDisplay(View.GONE);
        fgmtNavTitle.setOnClikeEvent(new FgmtNavTitle.OnNavClikeEvent() {
            @Override
            public void onRightBtnEvent(View v) {
            }

            @Override
            public void onLeftBtnEvent(View v) {
                exitAct();
            }

            @Override
            public void onRightTxVEvent(View v) {
            }
        });
        ll_background = findViewById(R.id.ll_background);
        ll_background.setBackgroundColor(getResources().getColor(R.color.white));
        sp_city = findViewById(R.id.sp_city_shownumber);
        sp_az = findViewById(R.id.sp_az_shownumber);
        Edt_Car = findViewById(R.id.et_showcarnumber);
        cheweiS = findViewById(R.id.cheweiS);
        chaxun = findViewById(R.id.chaxun);
        left_cheP = findViewById(R.id.left_cheP);
        chep_rel = findViewById(R.id.chep_rel);
        right_cheW = findViewById(R.id.right_cheW);
        left_cheP.setOnClickListener(clickListener);
        right_cheW.setOnClickListener(clickListener);
        // Sets the same checked state, title and field visibility that the radio listener sets, so
        // the first screen matches type. Permission flags are not rechecked here:
        // MainSelectActivtiy checks them before it passes type 0 or 1.
        if (type == 0) {
            left_cheP.setChecked(true);
            right_cheW.setChecked(false);
            fgmtNavTitle.setTitle("车 牌 查 询");
            chep_rel.setVisibility(View.VISIBLE);
            cheweiS.setVisibility(View.GONE);
        } else {
            left_cheP.setChecked(false);
            right_cheW.setChecked(true);
            fgmtNavTitle.setTitle("车 位 查 询");
            chep_rel.setVisibility(View.GONE);
            cheweiS.setVisibility(View.VISIBLE);
        }
        chaxun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type is read at click time, so the last accepted radio choice decides which
                // search runs.
                if (type == 0) {
                    String selectSheng = sp_city.getSelectedItem().toString(); //获取选中项
                    String aAndz = sp_az.getSelectedItem().toString();
                    String chepai = Edt_Car.getText().toString();
                    // Only the typed part is counted, not the spinner choices. For example,
                    // "12345" passes, while "1234" or an empty field shows the toast.
                    if (chepai.length() < 5) {
                        ToastUtil.ShowErrorCenter(context, "请输入5位车牌号", 1);
                    } else {
                        Intent toChePD = new Intent();
                        toChePD.setClass(context, CarNumDetailActivity.class);
                        // Joined with no separator. A province item P, letter item L and text
                        // "12345" give P + L + "12345" as the CheP extra.
                        String cheP = selectSheng + aAndz + chepai;
                        toChePD.putExtra("CheP", cheP);
                        startActAnim(toChePD);
                    }
                } else {
                    // Trimmed first, so input made only of spaces counts as empty and is rejected.
                    String cheWN = cheweiS.getText().toString().trim();
                    if (cheWN.length() <= 0) {
                        ToastUtil.ShowErrorCenter(context, "请输入车位名", 1);
                    } else {
                        Intent toParking = new Intent();
                        toParking.setClass(context, ParkingActivity.class);
                        toParking.putExtra("cheW", cheWN);
                        startActAnim(toParking);
                    }
                }
            }
        });
        // Runs last because the adapters built in init() read sp_city and sp_az, which must
        // already be found.
        init();
    }

    /**
     * 初始化数据
     */
    public void init() {
        Resources res = context.getResources();
        CharSequence[] cities = res.getTextArray(R.array.city);
        // The closed spinner uses shownumber_spinner. Each drop-down row is inflated fresh,
        // without reusing convertView. Its check image is set by comparing the row position with
        // the spinner's current selection, so only the selected row shows the chosen icon.
        CityAdapter = new ArrayAdapter<CharSequence>(context, R.layout.shownumber_spinner, cities) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(CarNumActivity.this.context)
                        .inflate(R.layout.spinner_item_layout, parent, false);
                TextView label = view.findViewById(R.id.spinner_item_label);
                ImageView check = view.findViewById(R.id.spinner_item_checked_image);
                label.setText(getItem(position));
                if (sp_city.getSelectedItemPosition() == position) {
                    check.setImageResource(R.drawable.singleselection_ischose);
                } else {
                    check.setImageResource(R.drawable.singleselection_notchose);
                }
                return view;
            }
        };
        CityAdapter.setDropDownViewResource(R.layout.spinner_item_layout);
        sp_city.setAdapter(CityAdapter);
        CharSequence[] letters = res.getTextArray(R.array.az);
        // Same row logic as the province adapter, but it compares against sp_az.
        AZAdapter = new ArrayAdapter<CharSequence>(context, R.layout.shownumber_spinner,
                letters) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = LayoutInflater.from(CarNumActivity.this.context)
                        .inflate(R.layout.spinner_item_layout, parent, false);
                TextView label = view.findViewById(R.id.spinner_item_label);
                ImageView check = view.findViewById(R.id.spinner_item_checked_image);
                label.setText(getItem(position));
                if (sp_az.getSelectedItemPosition() == position) {
                    check.setImageResource(R.drawable.singleselection_ischose);
                } else {
                    check.setImageResource(R.drawable.singleselection_notchose);
                }
                return view;
            }
        };
        AZAdapter.setDropDownViewResource(R.layout.spinner_item_layout);
        sp_az.setAdapter(AZAdapter);
        // Selects the first letter without animating the change.
        sp_az.setSelection(0, false);
    }
}
