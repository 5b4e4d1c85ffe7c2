package com.solrovia.wifimaster.lib.connect.cache;

import com.solrovia.wifimaster.lib.connect.model.AccessPoint;

import java.util.Comparator;

/**
 * @description 数据排序：先按类型降序，再按信号强度降序
 */
public final class RankedConnectCache extends SortedConnectCache {

	public RankedConnectCache(ConnectCache cache) {
        super(cache);
        this.comparator = new RankComparator();
    }
    
    static final class RankComparator implements Comparator<AccessPoint> { 
		@Override
		@SuppressWarnings("unused")
		public final int compare(AccessPoint source, AccessPoint target) {
			int dType = -1, v1 = -1, v2 = -1;
			
	        dType = source.getType(); 
	        if (dType == 0 && source.getKeyType() == 0) {
	            dType = 1;//无密码时按类型1排序
	        }
	        v1 = dType;

	        dType = target.getType();
	        if (dType == 0 && target.getKeyType() == 0) {
	        	dType = 1;//无密码时按类型1排序
	        }
	        v2 = dType;

	        // Sorts in descending order: a type 3 source against a type 1 target gives 1 - 3 = -2,
	        // so type 3 comes first. Equal ranks fall back to level, also descending.
	        int r = v2 - v1;
	        v1 = source.getLevel();
	        v2 = target.getLevel();
	        
	        r = r == 0 ? (v2 - v1) : r;
	        return r;
		}
    
	}
}
