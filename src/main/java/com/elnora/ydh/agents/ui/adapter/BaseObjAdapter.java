/*
 * Backs an Android list adapter with a list of items that is created on first use, and finds each
 * item's id by reflection. The add, insert, delete and replace methods create the list when it is
 * missing. getCount, getItem and getItemById catch errors and fall back to 0 or null. Positions
 * are found first by equals and then by the reflected id, which also feeds getItemId. No mutator
 * calls notifyDataSetChanged, so callers must call it after changing the data for the view to
 * refresh.
 */
package com.elnora.ydh.agents.ui.adapter;

import android.widget.BaseAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseObjAdapter<T> extends BaseAdapter implements IAdapter<T> {

    /**
     * 需要显示的数据
     */
    List<T> listData;

    @Override
    public void addListData(List<T> listData) {
        getListDataInternal().addAll(listData);
    }

    @Override
    public void addListData(int position,List<T> listData) {
        // Throws IndexOutOfBoundsException when position is negative or greater than the current
        // size.
        getListDataInternal().addAll(position,listData);
    }

    private List<T> getListDataInternal() {
        if (listData == null) {
            listData = new ArrayList<>();
        }
        return listData;
    }

    /**
     * 替换数据
     *
     * @param o
     */
    public void replaceItem(T o) {
        // When the item is found by id, the stored item is removed and the new one is inserted at
        // the same index: old A (id 5) at index 2 becomes B (id 5) at index 2. deleteItem finds
        // the same index again, and an item that matches nothing leaves the list unchanged.
        int index = indexOf(o);
        if (index != -1) {
            deleteItem(o);
            addItem(index, o);
        }
    }

    /**
     * 插入数据
     *
     * @param pos
     * @param o
     */
    public void addItem(int pos, T o) {
        getListDataInternal().add(pos, o);
    }

    /**
     * Equality is tried first; only when that fails are ids compared, and an item that lacks an id
     * (-1) matches no other item by id.
     */
    private int indexOf(T o) {
        List<T> list = getListDataInternal();
        int objectIndex = list.indexOf(o);
        if (objectIndex != -1) {
            return objectIndex;
        }
        // 未找到相同对象时按ID查找
        long targetId = getItemIdInternal(o);
        int index = -1;
        list = getListDataInternal();
        int len = list.size();
        // A linear scan in which the first item whose id equals the target wins, e.g. ids [3, 5,
        // 5] with target 5 give index 1.
        for (int i = 0; i < len; i++) {
            o = list.get(i);
            long id = getItemIdInternal(o);
            if (targetId != -1 && targetId == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 删除数据
     *
     * @param o
     */
    public void deleteItem(T o) {
        int index = indexOf(o);
        if (index != -1) {
            getListDataInternal().remove(index);
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            // A null list throws here and the exception is caught, so the count is 0 instead of a
            // crash.
            count = listData.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * adapter for inner call
     *
     * @param pos
     * @return
     */
    @Override
    public T getData(int pos) {
        // Unlike getItem there is no guard, so a null list or a bad position throws to the caller.
        return listData.get(pos);
    }

    /**
     * outer call use
     *
     * @param position
     * @return
     */
    @Override
    public T getItem(int position) {
        T item = null;
        try {
            item = listData.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * 根据id获取数据源里面的item对象
     *
     * @param id
     * @return
     */
    @Override
    public T getItemById(Long id) {
        int count = getCount();
        T item = null;
        try {
            for (int i = 0; i < count; i++) {
                // Long.equals compares against the long from getItemId, boxed. A null id throws
                // inside the try, so the method then returns null.
                if (id.equals(getItemId(i))) {
                    item = getItem(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // A position out of range gives a null item, and the id of a null item resolves to -1.
        T o = getItem(position);
        return getItemIdInternal(o);
    }

    /**
     * 获取对象对应的ID，如果返回-1，则常规代表获取不到
     *
     * @param data
     * @return
     */
    private long getItemIdInternal(T data) {
        return getId(data);
    }

    @Override
    public List<T> getListData() {
        return listData;
    }

    @Override
    public void setListData(List<T> listData) {
        this.listData = listData;
    }

    /**
     * Tries a public getId() method, including inherited ones, and then a public field named id;
     * getLong widens int, short, byte and char fields. A null obj, or an object with neither
     * member, yields -1. Example: a getId() that returns Integer 7 gives 7L.
     */
    public long getId(Object obj) {
        long id;
        try {
            Method m = obj.getClass().getMethod("getId");
            // getId may return any number type; any other return type, or null, falls through
            // to the field lookup.
            id = ((Number) m.invoke(obj)).longValue();
        } catch (Exception e) {
            try {
                Field f = obj.getClass().getField("id");
                id = f.getLong(obj);
            } catch (Exception ex) {
                e.printStackTrace();
                id = -1;
            }
        }
        return id;
    }
}
