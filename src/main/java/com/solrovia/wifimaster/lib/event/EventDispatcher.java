/*
 * Static publish-subscribe registry mapping each EventType to listeners held by SoftReference.
 * Registering alone does not keep a listener alive, and cleared references are skipped.
 * addListener ignores a listener already present for that type. fireEvent calls live listeners in
 * registration order on the caller's thread.
 */
package com.solrovia.wifimaster.lib.event;

import android.content.Intent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class EventDispatcher {
	private static ConcurrentHashMap<EventType, ArrayList<SoftReference<EventListener>>> listeners = new ConcurrentHashMap<EventType, ArrayList<SoftReference<EventListener>>>();

	public static void addListener(EventType type,
			EventListener l) {
		ArrayList<SoftReference<EventListener>> list = listeners.get(type);

		if (list == null) {
			list = new ArrayList<SoftReference<EventListener>>();
		}

		SoftReference<EventListener> ref = new SoftReference<EventListener>(l);
		
		// 判断一下防止重复添加
		Iterator<SoftReference<EventListener>> it = list.iterator();
		SoftReference<EventListener> t;
		while (it.hasNext()) {
			t = it.next();
			if (t == null) {
				continue;
			}
			EventListener e = t.get();
			if (e == null) {
				continue;
			}
			if (e == l) {
				return;
			}
		}

		list.add(ref);
		listeners.put(type, list);
	}

	public static void removeListener(EventType type, EventListener l) {
		ArrayList<SoftReference<EventListener>> list = listeners.get(type);

		if (list != null) {
			// Stops after removing the first matching entry.
			for (int i = 0; i < list.size(); i++) {
				SoftReference<EventListener> ref = list.get(i);
				if (ref.get() == l) {
					list.remove(i);
					return;
				}
			}
		}
	}

	public static void fireEvent(EventType type, Intent intent) {
		ArrayList<SoftReference<EventListener>> list = listeners.get(type);

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				EventListener el = list.get(i).get();
				if (el != null) {
					el.onEvent(type,intent);
				}

			}
		}

	}

	/**
	 * Listeners must accept a null intent from this overload.
	 */
	public static void fireEvent(EventType type){	
		fireEvent(type, null);
	}

}
