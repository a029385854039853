/*
 * Android list adapter over its own copy of T items. The constructor and setDataList copy entries
 * in, getCount and getItem read them, and subclasses build the row views with mInflater. Item ids
 * are plain positions.
 */
package com.pelneren.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/***
 * 数据和视图列表适配器
 *
 * @param <T> 数据类类型
 */
public abstract class ListAdapter<T> extends BaseAdapter {
    public Context mCtx;
    public LayoutInflater mInflater;
    T item;
    List<T> dataList = new ArrayList<T>();

    public ListAdapter(List<T> list, Context ctx) {
        if (list != null && !list.isEmpty()) {
            dataList.addAll(list);
        }
        mCtx = ctx;
        mInflater = LayoutInflater.from(mCtx);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        // Positions at or past the end give null; a negative position reaches ArrayList.get, which
        // throws.
        if (position >= dataList.size()) {
            return null;
        }
        item = dataList.get(position);
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public synchronized void setDataList(List<T> dataList) {
        // A null or empty list is ignored, so this never clears the adapter and sends no change
        // notice.
        if (dataList != null && !dataList.isEmpty()) {
            synchronized (this.dataList) {
                this.dataList.clear();
                this.dataList.addAll(dataList);
            }
            notifyDataSetChanged();
        }
    }

}
