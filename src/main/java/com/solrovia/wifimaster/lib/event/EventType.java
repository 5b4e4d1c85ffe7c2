/*
 * Events that EventDispatcher keys its listener lists by: state change, connect, disconnect and
 * authentication failure.
 */
package com.solrovia.wifimaster.lib.event;

public enum EventType {
	
	/**
	 * 
	 * WiFi状态改变
	 * 
	 */
	WIFI_STATE_CHANGED,
	
	/**
	 * 
	 * 监听WiFi连接成功
	 *  
	 */
	WIFI_CONNECTED,
	
	/**
	 * 
	 * 监听WiFi连接断开
	 * 
	 */
	WIFI_DISCONNECTED,
	
	/**
	 * 
	 * WiFi验证失败
	 * 
	 */
	AUTHENTICATING_ERROR;

};
