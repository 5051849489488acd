/*
 * Feeds a list of RpRepeatCarInfoBean records into an Android list view, each row being one
 * TextView filled with a multi-line summary of one vehicle. The list is held by reference and
 * swapped through setDatas, which triggers a redraw. getCount, getItem and getItemId treat a null
 * list as empty, while getView reads the list without that check. The type string, fixed at
 * construction, picks the label shown next to every plate.
 */
package com.soltevan.pspmonitor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltevan.pspmonitor.beans.responsetBean.RpRepeatCarInfoBean;

import gov.fsm.cpsp.R;

import java.util.ArrayList;

public class RepeatCarInfoAdapter extends BaseAdapter {
    private ArrayList<RpRepeatCarInfoBean> datas;


    private LayoutInflater inflater;
    private Context context;

    /**
     * "L" selects the R.string.cat label in getView; any other value, including null, selects
     * R.string.moto.
     */
    private String type;

    public RepeatCarInfoAdapter(Context context, ArrayList<RpRepeatCarInfoBean> datas, String type) {
        super();
        this.context = context;
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);

        this.type = type;
    }

    public int getCount() {
        return this.datas != null ? this.datas.size() : 0;
    }


    @Override
    public RpRepeatCarInfoBean getItem(int position) {
        // Gives null instead of throwing when no list is set or the position is past the end.
        if (this.datas != null && position < datas.size()) {
            return datas.get(position);
        } else {
            return null;
        }

    }


    public long getItemId(int position) {
        if (this.datas != null && position < datas.size()) {
            // The bean's hashCode serves as the row id; positions past the end give 0.
            return datas.get(position).hashCode();
        } else {
            return 0;
        }
    }


    private class ViewHolder {
        TextView tvCarInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row without a tag has no holder to reuse, so a fresh row is inflated instead
        // of casting null.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_repeat_car_info, parent, false);

            holder = new ViewHolder();

            holder.tvCarInfo = convertView.findViewById(R.id.tv_repeat_car_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String typeName = "L".equals(this.type) ? context.getString(R.string.cat) : context.getString(R.string.moto);
        // When the position is past the end, a recycled row keeps the text it last showed.
        if (position < datas.size()) {
            RpRepeatCarInfoBean car = datas.get(position);
            // Example: plate "ab12" with type "L" gives "AB12(" plus the cat label plus ")", then
            // brand, model and colour each on its own line, ending with a newline.
            String carInfo = String.format("%s(%s)\n%s\n%s\n%s\n", car.getMATRICULA().toUpperCase(), typeName, car.getBRAND(), car.getMODEL(), car.getCOLOR());
            holder.tvCarInfo.setText(carInfo);
        }


        return convertView;
    }


    /**
     * Only the reference is replaced; notifyDataSetChanged makes the list view query getCount and
     * getView again.
     */
    public void setDatas(ArrayList<RpRepeatCarInfoBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }
}
