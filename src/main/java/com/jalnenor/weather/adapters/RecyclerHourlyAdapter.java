/*
 * Shows hourly forecast rows, each with a time label, an icon and either a temperature or a
 * sunrise/sunset label. Data comes from the list given at construction or from the latest
 * setDataList call, and each replacement redraws all rows.
 */
package com.jalnenor.weather.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.weather.R;
import com.jalnenor.weather.entity.BvWeatherHourly;
import com.jalnenor.weather.network.util.log.TLog;

import java.util.ArrayList;

public class RecyclerHourlyAdapter extends RecyclerView.Adapter<RecyclerHourlyAdapter.ViewHolder> {

    private static final String TAG = RecyclerHourlyAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The empty list is replaced by the constructor argument, which is held without copying.
     */
    private ArrayList<BvWeatherHourly> mList = new ArrayList<>();
    final String degree =  "°";   // 摄氏度的单位；

    public RecyclerHourlyAdapter(Context ctx, ArrayList<BvWeatherHourly> list) {
        mContext = ctx;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_hourly_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 重点，绑定控件数据
     */
    @Override
    public void onBindViewHolder( ViewHolder holder, final int position) {
        BvWeatherHourly hourly = mList.get(position);
        holder.hourlyTime.setText(hourly.getHourlyPredictTime());  /// 日期显示
        // The value from getHourlyIcon is used directly as a drawable resource id.
        holder.hourlyIcon.setImageResource(hourly.getHourlyIcon()); /// 天气显示

        // Temperatures of 200 and 300 mark sunrise and sunset entries and show the matching string
        // instead of degrees; any other value, for example 18, shows as "18°" using the degree
        // field.
        if(hourly.getHourlyTemp() == 200) {
            holder.hourlyTemp.setText(mContext.getResources().getString(R.string.sun_rise));

        } else if(hourly.getHourlyTemp() == 300){
            holder.hourlyTemp.setText( mContext.getResources().getString(R.string.sun_down));

        } else {
            holder.hourlyTemp.setText(hourly.getHourlyTemp() + degree); /// 温度
        }
    }

    /**
     * 重写获取ITEM数量的方法
     */
    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 创建ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView hourlyTemp;  //daily hourly 每小时（day）温度
        TextView hourlyTime;  //daily hourly 每小时（day）时间点
        ImageView hourlyIcon; //weather状态 对应的图标
        LinearLayout root_view;

        public ViewHolder(View view) {
            super(view);
            hourlyTime = view.findViewById(R.id.tv_hourly_time);
            root_view = itemView.findViewById(R.id.layout_hourly_view_item);
            hourlyTemp = view.findViewById(R.id.tv_hourly_temp);
            hourlyIcon = view.findViewById(R.id.iv_hourly_icon);
        }
    }

    /**
     *  设置事件列表数据
     */
    public void setDataList(ArrayList<BvWeatherHourly> list) {
        // The list must be non-null because its size is logged; the null check below tests the old
        // list, which the constructor set.
        TLog.i(TAG, "setDataList:000000000 list = " + list.size());
        if(mList != null) {
            mList = list;
        }
        notifyDataSetChanged();
    }

}
