/*
 * Builds rows for Bluetooth devices kept in data, each a map with "liftname", "keyState" and
 * "dev", and forwards every button press to the hosting BlueControlActivity, so the Context passed
 * in must be that activity. keyState -1 shows a collapsed row with the name and a connect button.
 * 0, 1 and 2 show an expanded panel of three mode switches, where the active one is drawn open
 * with no listener and the other two call KtYYTX, KtKFTX or KtJZTX with the row index. When
 * isSuccess is false a no-data row offers a button that calls findBlue.
 */
package com.vallavan.vallavan.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavan.vallavan.BlueControlActivity;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.base.RepeatClick;

import java.util.ArrayList;
import java.util.HashMap;

public class BlueDevAdapter extends BaseAdapter {
    /**
     * Row maps need "liftname" and "keyState" for display and "dev" holding a BluetoothDevice for
     * the connect button.
     */
    public ArrayList<HashMap<String,Object>> data = null;
    /**
     * False switches to the no-data row; data must still hold at least one entry, since an empty
     * list returns null from getView.
     */
    public boolean isSuccess=true;
    public Context mContext;
    public LayoutInflater mInflate;

    public BlueDevAdapter(Context mContext) {
        this.mContext = mContext;
        data = new ArrayList<HashMap<String, Object>>();
        mInflate = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(position<0||data.size()<=0)
                return null;

        if(isSuccess) {
            // Only the inflation depends on this test. The key is base + position, so a view
            // recycled from another position is inflated again, while getViewHolder below runs for
            // every row and creates the holder on first use.
            if (convertView == null||convertView.getTag(2130837641+position)==null)
                convertView = mInflate.inflate(R.layout.activtiy_blue_item, null);
                final ViewHolder viewHolder = getViewHolder(convertView,2130837641+position);
                final HashMap<String, Object> map = data.get(position);
                String devName =map.get("liftname").toString();
                // keyState must parse as an integer: -1 gives the collapsed row, 0 to 3 the
                // expanded panel.
                final int connState = Integer.parseInt(map.get("keyState").toString());
                final int index = position;

                try {
                    // The background is reset to white on each bind; a failure is only printed.
                    viewHolder.blueadapter_ll.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The collapsed row shows just the title bar with the name.
                if (connState == -1) {
                    viewHolder.devTitel_rel.setVisibility(View.VISIBLE);
                    viewHolder.item_ll.setVisibility(View.GONE);
                    viewHolder.devName.setText(devName);
                } else {
                    viewHolder.devTitel_rel.setVisibility(View.GONE);
                    viewHolder.item_ll.setVisibility(View.VISIBLE);
                    // Drops the current connection, then calls disData_ref with this position, in
                    // that order.
                    viewHolder.disConnect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BlueControlActivity) mContext).disConnnect();
                            ((BlueControlActivity) mContext).disData_ref(position);
                        }
                    });
                    // In state 0 yyTx is drawn open and its listener removed, so pressing the
                    // active mode does nothing, while kfTx and jzTx request their modes. States 1
                    // and 2 follow the same pattern for kfTx and jzTx.
                    if (connState == 0) {
                        viewHolder.devState.setText("摇摇通行正常");
                        viewHolder.yyTx.setImageResource(R.drawable.switch_open);
                        viewHolder.kfTx.setImageResource(R.drawable.switch_close);
                        viewHolder.jzTx.setImageResource(R.drawable.switch_close);
                        viewHolder.yyTx.setOnClickListener(null);

                        viewHolder.kfTx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((BlueControlActivity) mContext).KtKFTX(index);
                            }
                        });
                        viewHolder.jzTx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((BlueControlActivity) mContext).KtJZTX(index);
                            }
                        });

                    } else if (connState == 1) {
                        viewHolder.devState.setText("开放通行");
                        viewHolder.yyTx.setImageResource(R.drawable.switch_close);
                        viewHolder.kfTx.setImageResource(R.drawable.switch_open);
                        viewHolder.jzTx.setImageResource(R.drawable.switch_close);
                        viewHolder.kfTx.setOnClickListener(null);

                        viewHolder.yyTx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((BlueControlActivity) mContext).KtYYTX(index);
                            }
                        });

                        viewHolder.jzTx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((BlueControlActivity) mContext).KtJZTX(index);
                            }
                        });
                    } else if (connState == 2) {
                        viewHolder.devState.setText("禁止通行");
                        viewHolder.yyTx.setImageResource(R.drawable.switch_close);
                        viewHolder.kfTx.setImageResource(R.drawable.switch_close);
                        viewHolder.jzTx.setImageResource(R.drawable.switch_open);
                        viewHolder.jzTx.setOnClickListener(null);

                        viewHolder.yyTx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((BlueControlActivity) mContext).KtYYTX(index);
                            }
                        });

                        viewHolder.kfTx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((BlueControlActivity) mContext).KtKFTX(index);
                            }
                        });
                    } else if (connState == 3) {
                        // State 3 makes all three switches clickable.
                        viewHolder.yyTx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((BlueControlActivity) mContext).KtYYTX(index);
                            }
                        });
                        viewHolder.kfTx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((BlueControlActivity) mContext).KtKFTX(index);
                            }
                        });
                        viewHolder.jzTx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((BlueControlActivity) mContext).KtJZTX(index);
                            }
                        });
                    }
                    // Both name labels show "liftname".
                    viewHolder.blueNameVal.setText(devName);
                    String tkName =map.get("liftname").toString();
                    viewHolder.devNameVal.setText(tkName);
                }
                // The connect listener is bound for every row in the data branch, collapsed or
                // expanded.
                viewHolder.connect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isFastClick filters repeated taps; the current connection is dropped
                        // before ConnDev connects to this row's device.
                        if (!RepeatClick.isFastClick()) {
                            BluetoothDevice bd = (BluetoothDevice) map.get("dev");
                            ((BlueControlActivity) mContext).disConnnect();
                            ((BlueControlActivity) mContext).ConnDev(bd, index);
                        }
                    }
                });
            }
            else {
                    // The no-data row keeps its holder under its own drawable-id key, apart from
                    // the device-row keys.
                    NoDataHolder nodataHolder ;
                    if (convertView == null||convertView.getTag(R.drawable.gray_map_border)==null)
                    {
                        nodataHolder = new NoDataHolder();
                        convertView = mInflate
                                .inflate(R.layout.activity_no_data, null);
                        nodataHolder.nodata = convertView.findViewById(R.id.findDev);
                        convertView.setTag(R.drawable.gray_map_border, nodataHolder);
                    }
                    else
                    {
                        nodataHolder = (NoDataHolder) convertView.getTag(R.drawable.gray_map_border);
                    }
                // Rebound on every call so the button always calls findBlue on the current
                // context.
                nodataHolder.nodata.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BlueControlActivity) mContext).findBlue();
                    }
                });
            }

        return convertView;
    }

    /**
     * Returns the holder stored on convertView under tag, creating and storing one on first use so
     * later binds skip the findViewById calls.
     */
    public ViewHolder getViewHolder(View convertView,int tag){
        ViewHolder holder = (ViewHolder) convertView.getTag(tag);
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(tag, holder);
        }
        return holder;
    }

    /**
     * Caches the views of one device row; built once per inflated view by getViewHolder.
     */
    public class ViewHolder {
        public RelativeLayout devTitel_rel;
        public TextView devName;
        public TextView connect;
        public LinearLayout item_ll;
        public TextView blueNameVal;
        public TextView devNameVal;
        public TextView devState;
        public ImageView yyTx;
        public ImageView kfTx;
        public ImageView jzTx;
        public TextView disConnect;
        public LinearLayout blueadapter_ll;

        public ViewHolder (View convertView) {
            devTitel_rel = convertView.findViewById(R.id.devTitel_rel);
            devName = convertView.findViewById(R.id.devName);
            connect = convertView.findViewById(R.id.connect);

            item_ll = convertView.findViewById(R.id.item_ll);
            blueNameVal = convertView.findViewById(R.id.blueNameVal);
            devNameVal = convertView.findViewById(R.id.devNameVal);
            devState = convertView.findViewById(R.id.devState);

            yyTx = convertView.findViewById(R.id.yyTx);
            kfTx = convertView.findViewById(R.id.kfTx);
            jzTx = convertView.findViewById(R.id.jzTx);
            disConnect = convertView.findViewById(R.id.disConnect);
            blueadapter_ll = convertView.findViewById(R.id.blueadapter_ll);
        }

    }

    /**
     * Caches the findDev view of the no-data row.
     */
    public class NoDataHolder
    {
        public TextView nodata;
    }

}
