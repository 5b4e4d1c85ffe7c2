/*
 * Callback that EventDispatcher invokes with the fired type and an optional intent.
 */
package com.solrovia.wifimaster.lib.event;

import android.content.Intent;

public interface EventListener {
	public void onEvent(EventType type, Intent intent);
}
