package com.jalnenor.weather.bvinterface;

import java.util.List;

/**
 * Row events of the city lists. Each screen implements what it needs and leaves the rest empty.
 */
public interface IBvRecyclerViewOperate {
    void onItemClick(int postion);

    void onItemClick(int postion, boolean ischeck);

    void onItemLongClick(int postion);

    void updateDataList();

    void onItemSingleDelete(int postion);

    void onRecyclerViewMoved(List<Long> selectedCityIndexList);
}
