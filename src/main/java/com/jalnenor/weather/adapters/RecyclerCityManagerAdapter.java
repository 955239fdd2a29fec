/*
 * Shows saved weather cities as rows with temperature, weather text and a weather-based
 * background, and manages swipe-to-delete, edit-mode selection and drag reordering through
 * mItemTouchHelper. Outside edit mode, a left swipe records that row in mSwipePostion and
 * mSwipeDirect, and rebinding then reveals its delete button; a long press enters edit mode, where
 * rows can be ticked and dragged. Row 0 stays fixed: it is never swiped, dragged, ticked or
 * replaced by a drop. A drag swaps neighbouring entries and their _id values and saves both
 * through BvProvider; on release, the listener gets the cityIndex of each selected city.
 */
package com.jalnenor.weather.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.weather.R;
import com.jalnenor.weather.bvinterface.IBvItemTouchHelperAdapter;
import com.jalnenor.weather.bvinterface.IBvRecyclerViewOperate;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.network.util.log.TLog;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.utils.WeatherInfoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerCityManagerAdapter extends RecyclerView.Adapter<RecyclerCityManagerAdapter.ViewHolder> implements IBvItemTouchHelperAdapter {

    private static final String TAG = RecyclerCityManagerAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference from the constructor or setDataList; drags reorder it in place, and it
     * also serves as the lock for onItemMove.
     */
    private ArrayList<BvWeatherCity> mCityList;
    final String degree =  "°";   // 摄氏度的单位；
    private boolean mIsEditable = false;  // 可进行编辑状态
    /**
     * Position of the row whose delete button is shown, or -1 when there is none; set by
     * onItemDismiss and cleared by a long press or a delete.
     */
    private int mSwipePostion = -1;
    /**
     * Direction of the last swipe; the delete button shows only when it equals
     * ItemTouchHelper.LEFT for the row in mSwipePostion.
     */
    private int mSwipeDirect = -1;
    /**
     * Raised by onMoved during a drag and cleared in clearView, so the listener hears of a reorder
     * once per drag.
     */
    private boolean mIsMoved = false;
    /**
     * Refilled on each drag release and handed to onRecyclerViewMoved.
     */
    private List<Long> mSelectedCityIndexList = new ArrayList<>();

    /**
     * Has to be set through setOnListener before any click, long press, delete or drag, since each
     * of these calls it directly.
     */
    IBvRecyclerViewOperate mIBvRecyclerViewOperate;

    public RecyclerCityManagerAdapter(Context ctx, ArrayList<BvWeatherCity> list) {
        mContext = ctx;
        mCityList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_city_manager_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 重点，绑定控件数据
     */
    @Override
    public void onBindViewHolder( ViewHolder holder, final int position) {
        TLog.d(TAG, "onBindViewHolder: position = " + position);
        final BvWeatherCity cityInfo = mCityList.get(position);
        // A null weather string means no weather has been fetched yet; such rows show dashes and
        // the local label instead of a city name.
        if(cityInfo.getJsonCityWeather() != null) {
            String degree; // 当前天，摄氏度；
            String weather;  // 天气情况；
            try {
                // Expects "current" with temp, weather and weather_id, plus a "hourly" array whose
                // first entry's "day" value picks the background together with weather_id. A
                // missing key throws JSONException, which stops the remaining updates for this
                // row and shows "--" for its temperature and weather.
                JSONObject contentObj = new JSONObject(cityInfo.getJsonCityWeather());
                JSONObject weatherDetailObj = contentObj.getJSONObject("current");
                int temp = weatherDetailObj.getInt("temp");
                degree = temp + "°";  ///当前温度；
                holder.temperature.setText(degree);
                weather = weatherDetailObj.getString("weather");
                holder.weather.setText(weather);

                JSONArray hourJsonArray = contentObj.getJSONArray("hourly");
                int weatherId = weatherDetailObj.getInt("weather_id");  ///天气的状态如晴天、多云等；
                // The day flag is read from the first hourly entry, not from current, and together
                // with weather_id it chooses the row background.
                int day = ((JSONObject)hourJsonArray.get(0)).getInt("day");

                displayBackground(holder, weatherId, day);

            } catch (JSONException e) {
                e.printStackTrace();
                // As without weather data, so the row keeps nothing of another city.
                holder.temperature.setText("--");
                holder.weather.setText("--");
            }
            // Set even after a parse failure, so the row still names its city.
            holder.city.setText(cityInfo.getCityName());

        } else { ///还没有天气数据时，显示为本地
            holder.temperature.setText("--");
            holder.weather.setText("--");
            holder.city.setText(mContext.getString(R.string.string_local));
        }
        // Recycled holders may carry another row's state, so both icons are hidden before the edit
        // and swipe branches decide.
        holder.sort.setVisibility(View.GONE);
        holder.delete.setVisibility(View.GONE);

        // Edit mode shows the sort handle and a tick icon that mirrors cityInfo.selected, except
        // on row 0; every other case hides both and resets the tick.
        if(mIsEditable && position != 0) {
            holder.sort.setVisibility(View.VISIBLE);
            holder.checkValue.setVisibility(View.VISIBLE);
            if(cityInfo.selected) {
                holder.checkValue.setImageResource(R.drawable.icon_selected);
            } else {
                holder.checkValue.setImageResource(R.drawable.icon_select);
            }
        } else {
            holder.sort.setVisibility(View.GONE);
            holder.checkValue.setVisibility(View.GONE);
            holder.checkValue.setImageResource(R.drawable.icon_select);
        }

        // City and weather become INVISIBLE, keeping their space, while the delete button shows
        // only on the one row swiped left.
        if(mSwipePostion == position && mSwipeDirect == ItemTouchHelper.LEFT) {
            setCityAndWeatherVisibility(holder, View.INVISIBLE);
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            setCityAndWeatherVisibility(holder, View.VISIBLE);
            holder.delete.setVisibility(View.GONE);
        }

        if(!mIsEditable) {
            mItemTouchHelper.startSwipe(holder);
        }

        // A long press drops any revealed delete button. Outside edit mode it also enters edit
        // mode, with one listener call and a full refresh. It then starts dragging this row unless
        // it is row 0; in edit mode only the drag part runs.
        holder.root_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mSwipePostion = -1;
                mSwipeDirect = -1;
                if(!mIsEditable) {
                    mIsEditable = true;
                    mIBvRecyclerViewOperate.onItemLongClick(position);
                    notifyDataSetChanged();
                }
                TLog.d(TAG, "onLongClick: position = " + position + " mItemTouchHelper = " + mItemTouchHelper);
                if(position != 0) {  ///第一个不可移动
                    mItemTouchHelper.startDrag(holder);
                }
                return true;
            }
        });

        // In edit mode a tap flips selected and swaps the tick icon in place without a rebind,
        // then reports the position and the new state. Outside edit mode it reports only the
        // position. In edit mode, row 0 ignores taps.
        holder.root_view.setOnClickListener(view -> {
            TLog.i(TAG, "click position = " + position);
            if(mIsEditable && position != 0) { ///编辑状态下，第一位不可选择；
                if(cityInfo.selected) {
                    cityInfo.selected = false;
                    holder.checkValue.setImageResource(R.drawable.icon_select);
                } else {
                    cityInfo.selected = true;
                    holder.checkValue.setImageResource(R.drawable.icon_selected);
                }
                mIBvRecyclerViewOperate.onItemClick(position, cityInfo.selected);
            } else if(!mIsEditable){
                mIBvRecyclerViewOperate.onItemClick(position);
            }
        });

        // Swipe state is cleared before the listener is told, and no refresh happens here, so
        // removing the row and redrawing are left to the listener.
        holder.delete.setOnClickListener(v -> {
            mSwipePostion = -1;
            mSwipeDirect = -1;
            mIBvRecyclerViewOperate.onItemSingleDelete(position);
        });
    }

    private void setCityAndWeatherVisibility(ViewHolder holder, int visible) {
        holder.city.setVisibility(visible);
        holder.weather.setVisibility(visible);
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
        TextView temperature; /// 温度
        TextView city;  ///地区名字
        TextView weather; /// 天气情况，如多云、晴朗等
        ImageView sort; ///排序图标
        ImageView delete;  ///删除按钮；
        ImageView checkValue;  //选择判断按钮；
        RelativeLayout root_view;  ///带长按操作的列表Item
        ConstraintLayout root_left_view;   ///左边背景；

        public ViewHolder(View view) {
            super(view);
            sort = view.findViewById(R.id.iv_sort);
            weather = view.findViewById(R.id.tv_weather);
            city = view.findViewById(R.id.tv_city);
            root_view = itemView.findViewById(R.id.root_relative_view);
            root_left_view = itemView.findViewById(R.id.root_constraint_view);

            delete = view.findViewById(R.id.iv_single_delete);
            checkValue = view.findViewById(R.id.iv_check);

            temperature = view.findViewById(R.id.tv_temperature);

            // Consumes long presses until onBindViewHolder installs the real handler.
            root_view.setOnLongClickListener(v -> {
                return true;
            });
        }
    }

    /**
     *  设置事件列表数据
     */
    public void setDataList(ArrayList<BvWeatherCity> list) {
        TLog.d(TAG, "setDataList:000000000 list = " + list);
        if(mCityList != null) {
            mCityList = list;
        }
        notifyDataSetChanged();
    }

    /**
     * 拖拽中的函数
     *
     * @param fromPosition 从哪个位置
     * @param toPosition 开始拖动到哪个位置
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Locks on the list while it is read and reordered.
        synchronized (mCityList) {
            TLog.i(TAG, "onItemMove bvNoteTypeList.size : " + mCityList.size() + " , fromPosition : " + fromPosition
                    + " , toPosition : " + toPosition);
            // Only upper bounds are checked; a position past the end leaves the list as it is.
            if (fromPosition < mCityList.size() && toPosition < mCityList.size()) {
                Collections.swap(mCityList, fromPosition, toPosition);  ///交换值；
                BvWeatherCity cityFrom = mCityList.get(fromPosition);
                BvWeatherCity cityTo = mCityList.get(toPosition);

                // After the swap, the _id values are swapped back so that ids stay with positions,
                // not with cities. Example: A with _id 11 at 1 and B with _id 12 at 2; moving 1 to
                // 2 leaves B at 1 with _id 11 and A at 2 with _id 12.
                int idFrom = cityFrom.get_id();  ///交换_id；
                cityFrom.set_id(cityTo.get_id());
                cityTo.set_id(idFrom);

                // Both rows are written back, so the stored order matches the list after each step
                // of a drag.
                BvProvider.updateAndInsertWeatherCity(cityFrom);  ///更新数据
                BvProvider.updateAndInsertWeatherCity(cityTo);  ///更新数据

                notifyItemMoved(fromPosition,toPosition);
            }
        }
    }

    /**
     * Records the swiped row and direction and redraws everything; a left swipe reveals that row's
     * delete button, and a right swipe on it hides the button again.
     */
    @Override
    public void onItemDismiss(int position, int direct) {
        TLog.i(TAG, "onItemDismiss: position = " + position );
        mSwipePostion = position;
        mSwipeDirect = direct;
        notifyDataSetChanged();
    }

    public ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            TLog.d(TAG, "getMovementFlags: ");
            int swipeFrags = 0;
            int dragFrags = 0;
            if(mIsEditable) {
                // 设置可拖拽方向的，这里只同意上下拖拽。
                dragFrags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                if(viewHolder.getAdapterPosition() == 0) {  ///第一个不可移动
                    dragFrags = 0;
                }
            } else if(viewHolder.getAdapterPosition() != 0) {
                // 已左滑出删除按钮的项可右滑恢复，其余项只能左滑
                swipeFrags = (mSwipeDirect == ItemTouchHelper.LEFT
                        && viewHolder.getAdapterPosition() == mSwipePostion) ?
                                ItemTouchHelper.RIGHT :
                                ItemTouchHelper.LEFT;
            }

            return makeMovementFlags(dragFrags, swipeFrags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            TLog.d(TAG, "getMovementFlags: ");
            // A drop onto row 0 is ignored, which keeps the first city in place.
            if(target.getAdapterPosition() != 0) {
                onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            }
            return true;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            TLog.d(TAG, "onMoved");
            mIsMoved = true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            onItemDismiss(viewHolder.getAdapterPosition(), direction);
            TLog.i(TAG, "onSwiped: direction = "+viewHolder.getAdapterPosition());
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            TLog.i(TAG, "clearView adapter position is " + viewHolder.getAdapterPosition());
            // A holder released at position 0 skips the refill, so the previously collected list
            // is the one reported.
            if (viewHolder.getAdapterPosition() != 0) {
                // 拖拽结束,收集选中城市的index并通知监听者
                mSelectedCityIndexList.clear();
                for (BvWeatherCity city : mCityList) {
                    if (city.selected) {
                        mSelectedCityIndexList.add(city.getCityIndex());
                    }
                }
            }
            // Only a drag that actually moved rows reaches the listener; the flag is reset first,
            // ready for the next drag.
            if (mIsMoved) {
                mIsMoved = false;
                mIBvRecyclerViewOperate.onRecyclerViewMoved(mSelectedCityIndexList);
            }
        }

    });

    /**
     * Switching mode redraws every row, which shows or hides the sort and tick icons.
     */
    public void setEditStatus(boolean isEdit) {
        mIsEditable = isEdit;
        notifyDataSetChanged();
    }

    public boolean getEditStatus() {
        return mIsEditable;
    }

    public void setOnListener(IBvRecyclerViewOperate recyclerViewOperate) {
        mIBvRecyclerViewOperate = recyclerViewOperate;
    }

    private void displayBackground(ViewHolder viewHolder, int watherId, int day) {
        // The name is "bg_weather_city_" plus the index chosen by WeatherInfoUtils; an index of 3
        // gives bg_weather_city_3, which is then looked up by name as a resource id.
        String background =  "bg_weather_city_" + WeatherInfoUtils.getBgIndexByWeatherIdAndTime(watherId, day);

        TLog.d(TAG, "displayBackground: bgName = " + background);

        int resId = ViewUtils.getResourceIdByIdentifier(mContext, background);

        viewHolder.root_left_view.setBackgroundResource(resId);
    }

}
