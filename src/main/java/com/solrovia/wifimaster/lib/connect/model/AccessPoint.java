package com.solrovia.wifimaster.lib.connect.model;

import android.net.wifi.WifiManager;

import com.wifi.support.core.model.ApInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One access point as the lists, the caches, the DAO and the intents carry it.
 */
public class AccessPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ssid;
	private String bssid;
	private int rssi = Integer.MIN_VALUE;
	private String keyTypeCode;
	private String keyName;
	private int type;
	private int state;
	private long timestamp;
	private int retryCount;
	private int source;
	private int networkId = -1;
	private boolean ignoredFlag;
	private ArrayList<ApInfo> pwdList;

	/**
	 * SSID and upper-cased BSSID: two radios of one network are two access points.
	 */
	public String getNetworkKey() {
		return ssid + "|" + (bssid == null ? "" : bssid.toUpperCase());
	}

	/**
	 * Signal level from 0 to 99; 0 without a reading.
	 */
	public int getLevel() {
		return rssi == Integer.MIN_VALUE ? 0 : WifiManager.calculateSignalLevel(rssi, 100);
	}

	/**
	 * The numeric key type kept in keyTypeCode (0 is an open network); 0 when it is not a number.
	 */
	public int getKeyType() {
		try {
			return Integer.parseInt(keyTypeCode);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Adds the keys of the given list that this access point does not hold yet.
	 */
	public void mergePwdList(List<ApInfo> list) {
		if (pwdList == null) {
			pwdList = new ArrayList<ApInfo>();
		}
		for (ApInfo info : list) {
			if (!pwdList.contains(info)) {
				pwdList.add(info);
			}
		}
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getKeyTypeCode() {
		return keyTypeCode;
	}

	public void setKeyTypeCode(String keyTypeCode) {
		this.keyTypeCode = keyTypeCode;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getNetworkId() {
		return networkId;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public void setIgnoredFlag(boolean ignoredFlag) {
		this.ignoredFlag = ignoredFlag;
	}

	public ArrayList<ApInfo> getPwdList() {
		return pwdList;
	}

	public void setPwdList(ArrayList<ApInfo> pwdList) {
		this.pwdList = pwdList;
	}
}
