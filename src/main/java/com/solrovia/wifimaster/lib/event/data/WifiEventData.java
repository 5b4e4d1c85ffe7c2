/*
 * Serializable holder with one public AccessPoint field as its payload.
 */
package com.solrovia.wifimaster.lib.event.data;

import com.solrovia.wifimaster.lib.connect.model.AccessPoint;

import java.io.Serializable;

public final class WifiEventData implements Serializable {

	public AccessPoint accessPoint;
}
