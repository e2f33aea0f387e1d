package com.elnora.ydh.agents.ui.adapter;

import java.util.List;

/**
 * A list adapter over items of type T.
 */
public interface IAdapter<T> {

    void addListData(List<T> listData);

    /**
     * Inserts the items starting at position, not at the end.
     */
    void addListData(int position, List<T> listData);

    T getData(int pos);

    T getItemById(Long id);

    List<T> getListData();

    void setListData(List<T> listData);
}
