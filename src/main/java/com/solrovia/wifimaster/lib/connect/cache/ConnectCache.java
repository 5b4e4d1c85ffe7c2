package com.solrovia.wifimaster.lib.connect.cache;

import com.solrovia.wifimaster.lib.connect.model.AccessPoint;

import java.util.List;

/**
 * @description 连接缓存
 */
public abstract class ConnectCache {

    /**
     * @description 刷新缓存状态
     * @methodName refresh
     */
    public abstract void refresh();

    /**
     * @description 根据索引获取AccessPoint
     * @methodName getItem
     * @param index
     */
    public abstract AccessPoint getItem(int index);

    /**
     * @description 根据key获取AccessPoint
     * @methodName getItemByKey
     * @param key
     */
    public abstract AccessPoint getItemByKey(String key);

    /**
     * @description 将ap放入缓存，key已存在则覆盖已有的
     * @methodName put
     * @param key
     * @param value
     */
    public abstract void put(String key, AccessPoint value);

    /**
     * @description 缓存中删除key
     * @methodName remove
     * @param key
     */
    public abstract AccessPoint remove(String key);

    /**
     * @description 清空缓存
     * @methodName clear
     */
    public abstract void clear();

    /**
     * @description 获取缓存数据列表
     * @methodName getItems
     */
    public abstract List<AccessPoint> getItems();

    /**
     * @description 获取缓存大小
     * @methodName size
     */
    public abstract int size();
}
