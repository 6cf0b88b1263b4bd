/*
 * Process-wide singleton that holds the current image selection in pick order, bounded by pickMax.
 * isMax turns true when the list reaches the limit and false on any removal. A single listener
 * gets (pickMax, count) after each add or remove. setPickMax starts a new session by clearing the
 * list.
 */
package com.ralsaren.multiimagepickerplugin;

import java.util.ArrayList;

/**
 * 描述：图片选择
 */
public class ImagePicker {

    private ImagePicker() {
    }

    /**
     * The nested holder class builds the singleton the first time getInstance is called.
     */
    private static class Instance {
        private static ImagePicker ImagePicker = new ImagePicker();
    }

    public static ImagePicker getInstance() {
        return Instance.ImagePicker;
    }

    private int pickMax;
    public ArrayList<ImageItem> list = new ArrayList<>();
    public Boolean isMax = false;

    /**
     * 设置选择数量
     **/
    public void setPickMax(int max) {
        this.pickMax = max;
        this.list.clear();
        isMax =false;
    }

    /**
     * Refuses once the list is full and reports whether the item was added. With pickMax 3, the
     * third add sets isMax and a fourth returns false without notifying the listener.
     */
    public boolean addItem(ImageItem item) {
        boolean isAdd = false;
        if (list.size() < pickMax) {
            isAdd = true;
            list.add(item);
            if(pickMax==list.size()){
               isMax=true;
            }
            if (dataChange != null) {
                dataChange.onDataChange(pickMax, list.size());
            }
        }
        return isAdd;
    }

    /**
     * Clears isMax and notifies the listener even when the item was not in the list.
     */
    public void removeItem(ImageItem item) {
        list.remove(item);
        isMax=false;
        if (dataChange != null) {
            dataChange.onDataChange(pickMax, list.size());
        }
    }

    /**
     * Returns the 1-based position found with equals, or an empty string when the item is absent.
     */
    public String findIndex(ImageItem item) {
        int s = 0;
        for (int i = 0; i < list.size(); i++) {
            if (item.equals(list.get(i))) {
                s = i + 1;
                break;
            }

        }
        return s==0?"":s + "";
    }


    interface DataChangeListener {
        void onDataChange(int pickMax, int pickNum);
    }

    private ImagePicker.DataChangeListener dataChange;

    /**
     * 监听数据变化
     **/
    public void addDataChangeListener(ImagePicker.DataChangeListener listener) {
        this.dataChange = listener;
        dataChange.onDataChange(pickMax, list.size());
    }

    /**
     * 移除数量变化监听
     **/
    public void removeDataChangeListener() {
        this.dataChange = null;
    }

}
