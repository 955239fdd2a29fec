/*
 * Lists city names as plain text rows and reports a tapped row's position to the registered
 * IBvRecyclerViewOperate. The row count and contents come from whichever list was passed last,
 * through the constructor or setDataList, and each change redraws every row.
 */
package com.jalnenor.weather.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.weather.R;
import com.jalnenor.weather.bvinterface.IBvRecyclerViewOperate;
import com.jalnenor.weather.network.util.log.TLog;

import java.util.ArrayList;

public class RecyclerCityAddAdapter extends RecyclerView.Adapter<RecyclerCityAddAdapter.ViewHolder> {

    private static final String TAG = RecyclerCityAddAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mCityList = new ArrayList<>();
    final String degree =  "°";   // 摄氏度的单位；
    /**
     * Must be set through setOnListener before any row is tapped, since the click handler calls it
     * without a null check.
     */
    IBvRecyclerViewOperate mIBvRecyclerViewOperate;

    public RecyclerCityAddAdapter(Context ctx, ArrayList<String> list) {
        mContext = ctx;
        // Keeps the caller's list itself rather than a copy, so later edits to it appear after the
        // next notify.
        mCityList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_city_add_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 重点，绑定控件数据
     */
    @Override
    public void onBindViewHolder( ViewHolder holder, final int position) {
        String cityInfo = mCityList.get(position);
        holder.city.setText(cityInfo);
        // The position is fixed when the row is bound; rebinding after a data change refreshes it.
        holder.root_view.setOnClickListener(view -> {
            mIBvRecyclerViewOperate.onItemClick(position);
        });
    }

    /**
     * 重写获取ITEM数量的方法
     */
    @Override
    public int getItemCount() {
        return mCityList.size();
    }

    /**
     * 创建ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView city;  ///地区名字
        LinearLayout root_view;

        public ViewHolder(View view) {
            super(view);
            city = view.findViewById(R.id.tv_add_city);
            root_view = itemView.findViewById(R.id.root_linear_view);
        }
    }

    /**
     *  设置事件列表数据
     */
    public void setDataList(ArrayList<String> list) {
        // The new list must not be null, since its size is read for this log line.
        TLog.i(TAG, "setDataList:000000000 list = " + list.size());
        if(mCityList != null) {
            mCityList = list;
        }
        notifyDataSetChanged();
    }

    public void setOnListener(IBvRecyclerViewOperate recyclerViewOperate) {
        mIBvRecyclerViewOperate = recyclerViewOperate;
    }

}
