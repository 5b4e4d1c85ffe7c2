package com.solrovia.wifimaster.lib.connect.cache;

import com.solrovia.wifimaster.lib.connect.model.AccessPoint;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @description 基于ConcurrentHashMap缓存
 */
public final class MapConnectCache extends ConnectCache {

    /**
     * @Fields map : 基于ConcurrentHashMap缓存
     */
	private boolean dirty;
    private final ConcurrentHashMap<String, AccessPoint> map = new ConcurrentHashMap<String, AccessPoint>();
    /**
     * This is a copy of the map values. getItems returns this same list while dirty is true, so a
     * caller's in-place reordering lasts until the next put or remove.
     */
    private CopyOnWriteArrayList<AccessPoint> snapshot;
    
    @Override
    public final synchronized void refresh() {
        Collection<AccessPoint> collection = this.map.values();
        this.snapshot = new CopyOnWriteArrayList<AccessPoint>(collection);
        this.dirty = true;
    }

    @Override
    public final AccessPoint getItem(int index) {
    	try{
    		// Reads the snapshot without rebuilding it. Before the first refresh, or for an
    		// out-of-range index, the exception is caught and null is returned.
    		return this.snapshot.get(index);
    	} catch(Exception e){
    		e.printStackTrace();
    	}    	
		return null;
    }

    @Override
    public final AccessPoint getItemByKey(String key) {
        AccessPoint result = null;
        if (this.map != null && key != null) {
            result = this.map.get(key);
        }
        return result;
    }

    @Override
    public final synchronized void put(String key, AccessPoint value) {
    	this.dirty = false;
        this.map.put(key, value);
    }
    
    @Override
    public final synchronized AccessPoint remove(String key) {
    	this.dirty = false;
        return this.map.remove(key);
    }
    
    @Override
    public final int size() {
        return this.map == null ? 0 : this.map.size();
    }

    @Override
    public final void clear() {
    	if(this.map == null){
    		if(this.snapshot!=null)
    			this.snapshot.clear();
    	}
    	else{
	        this.map.clear();
	        if(this.snapshot!=null)
	            this.snapshot.clear();
    	}
    }
    
    @Override
    public final synchronized List<AccessPoint> getItems() {
    	// dirty is true only from a refresh until the next put or remove. False means the snapshot
    	// lags behind the map.
    	if(!dirty ){
    		this.refresh();
    	}
        return this.snapshot;
    }
}
