package com.solrovia.wifimaster.lib.connect.cache;

import com.solrovia.wifimaster.lib.connect.model.AccessPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @description 排序缓存：委托给另一个缓存，刷新时按comparator排序
 */
public abstract class SortedConnectCache extends ConnectCache{

    private ConnectCache delegate = null;
    private boolean sorted;

    public SortedConnectCache(ConnectCache cache) {
        this.delegate = cache;
    }

    @Override
    public final synchronized void refresh() {
        this.delegate.refresh();
        List<AccessPoint> items = this.delegate.getItems();
        ArrayList<AccessPoint> results = new ArrayList<AccessPoint>(items);
        try {
        	Collections.sort(results, this.comparator);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // Writes the sorted order back into the delegate's own list, so the delegate's getItem and
        // getItems serve that order.
        items.clear();
        items.addAll(results);
        
        this.sorted = true;
    }

    @Override
    public final List<AccessPoint> getItems() {
    	return this.delegate.getItems();
    }
    
    @Override
    public final synchronized AccessPoint getItem(int index) {
    	// put and remove clear sorted, so the next indexed or keyed read sorts again. getItems
    	// skips this check.
    	if(!this.sorted){
    		this.refresh();
    	}
        return this.delegate.getItem(index);
    }

    @Override
    public final synchronized AccessPoint getItemByKey(String key) {
    	if(!this.sorted){
    		this.refresh();
    	}
        return this.delegate.getItemByKey(key);
    }

    @Override
    public final synchronized int size() {
        return this.delegate.size();
    }

    @Override
    public final synchronized void clear() {
        this.delegate.clear();
    }
    
    @Override
    public final synchronized AccessPoint remove(String key) {
    	this.sorted = false;
        return this.delegate.remove(key);
    }
    
    @Override
    public final synchronized void put(String key, AccessPoint value) {
    	this.sorted = false;
        this.delegate.put(key, value);
    }

    protected Comparator<AccessPoint> comparator = null;
}
