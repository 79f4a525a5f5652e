/*
 * Keeps, for each page name, a stack of cached command requests, where each entry is a list of
 * intents, so that going back can re-issue an earlier request. push appends an entry after
 * dropping a duplicated top and trims the stack to five. pop removes the current entry and hands
 * back the one beneath it, removing the page key once its stack is empty. touch records activity
 * time, and purgeExpired wipes everything after fifteen idle minutes. pushMainPlaceholder resets a
 * page's stack to a single main-page marker.
 */
package com.ez08.support;

import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 请求栈缓存类
 * 
 *
 */
public final class RequestCache {
	/**
	 * Maps a page name to a Vector stack, oldest entry first; each entry is a Vector of Intents.
	 */
	private static Hashtable/*<String, Vector<Vector<Intent>>>*/ cache = new Hashtable();
	/**
	 * Milliseconds of the last touch; 0 means never touched, which stops purgeExpired from
	 * clearing.
	 */
	private static long lastTouchTime = 0;
	
	public static Vector/*Vector<Intent>*/ getLatest(String page) {
		Vector/*Vector<Intent>*/ reqs = (Vector) cache.get(page);
		if (reqs != null && reqs.size() > 0) {
			return (Vector) reqs.lastElement();
		}
		return null;
	}
	
	public static void purgeExpired() {
		// 900000 ms is 15 minutes; for example, a touch at t and a check at t+900001 ms clears
		// every page.
		if ((System.currentTimeMillis() - lastTouchTime) > 900000	// 超过15分钟未访问
				&& lastTouchTime != 0) {	// 曾经访问过
			cache.clear();
		}
	}
	
	/**
	 * 在需要处理退栈时缓存一个请求
	 * @param page 目前正在显示的界面
	 * @param cmdReq 命令请求
	 */
	public static void push(String page, Vector/*Vector<Intent>*/ cmdReq) {
		if (cmdReq == null) {
			return;
		}
		
		Vector/*Vector<Vector<Intent>>*/ stack = (Vector) cache.get(page);
		if (stack == null) {
			stack = new Vector();
			cache.put(page, stack);
		}
		
		// Before adding, the two entries already on top are compared, and the top one is dropped
		// when they match. This keeps back-to-back repeats from filling the stack; the new request
		// itself is not compared.
		if (stack.size() > 1) {
			// 进行通信去重复
			Vector/*Vector<Intent>*/ top = (Vector) stack.lastElement();
			Vector/*Vector<Intent>*/ nxtop = (Vector) stack.elementAt(stack.size()-2);
			if (isSameRequest(top, nxtop)) {
				stack.remove(top);
			}
		}
		
		stack.add(cmdReq);
		
		// The cap is five: a sixth add removes index 0, the oldest entry.
		if (stack.size() > 5) {
			// 最多缓存5层
			stack.remove(0);
		}
	}
	
	/**
	 * Two request lists match only when they have the same length and each pair at the same index
	 * matches: the same object, or equal actions ignoring case, plus equal extras. The sn and tid
	 * keys are ignored in the extras. If either side has no extras, that pair counts as matching.
	 */
	private static boolean isSameRequest(Vector/*vector<Intent>*/ nxtTop, Vector lastTop) {
		if (nxtTop.size() == lastTop.size()) {
			for (int i=0; i<nxtTop.size(); ++i) {
				Intent nxt = (Intent) nxtTop.elementAt(i);
				Intent las = (Intent) lastTop.elementAt(i);
				
				// 各个字段比较
				boolean same = true;
				IntentHolder ih = new IntentHolder(nxt);
				if (las == ih.intent) {
					// 同一个Intent
					same = true;
				} else {
					// 比较Action是否相同
					String action = las.getAction();
					String aa = ih.intent.getAction();
					if (action == null || aa == null) {
						// 任意一个为null
						same = false;
					} else if (action.equalsIgnoreCase(aa) == false) {
						// action 不同
						same = false;
					} else {
						// 比较bundle是否相同
						Bundle l1 = ih.intent.getExtras();
						Bundle l2 = las.getExtras();
						if (l1 == l2) {
							// 相同的 bundle
							same = true;
						} else if (l1 == null || l2 == null) {
							// 其中一个为 null
							same = true;
						} else {
							// 逐个字段比较bundle是否相同
							// 过滤掉tid 和 sn 
							l1 = (Bundle) l1.clone();
							l2 = (Bundle) l2.clone();
							l1.remove("sn");
							l2.remove("sn");
							l1.remove("tid");
							l2.remove("tid");
							if (l1.size() == l2.size()) {
								String[] keys = new String[l1.size()];
								l1.keySet().toArray(keys);
								for (int x=0; x<keys.length; ++x) {
									Object o1 = l1.get(keys[x]);
									Object o2 = l2.get(keys[x]);
									if (o1 == null ? o2 != null : o1.equals(o2) == false) {
										same = false;
										break;
									}
								}
							} else {
								// bundle大小不同
								same = false;
							}
						}
					}
				}
				
				if (same == false) {
					// 只要任意一个不同，就不是同一个请求
					return false;
				}
			}
			
			return true;	// 两栈中的所有元素都相同
		}
		
		return false;	// 栈大小不同
	}
	
	/**
	 * 退栈,并从返回已缓存的命令请求
	 * @param page 从那个页面返回
	 * @param cs 对应ui显示栈cs
	 */
	public static synchronized Vector/*Vector<Intent>*/ pop(String page, Vector/*Vector<Intent>*/ cs) {
		// cs, the entry for the page being left, is removed first; the entry below it is then
		// removed and returned. With a stack of [A, B] and cs equal to B, it returns A and leaves
		// the stack empty, but the key stays until a later pop finds it empty.
		Vector/*Vector<Intent>*/ r = null;
		Vector/*Vector<Vector<Intent>>*/ stack = (Vector) cache.get(page);
		if (stack != null && stack.size() > 0) {
			// 退掉上次缓存的请求
			stack.remove(cs);
			
			if (stack.size() > 0) {
				r = (Vector) stack.lastElement();
				stack.remove(r);
			} else {
				// The page key is dropped only when nothing is left after removing cs, and null is
				// returned.
				cache.remove(page);
			}
		}
		return r;
	}
	
	public static void touch() {
		lastTouchTime = System.currentTimeMillis();
	}
	
	public static void removeKey(String key) {
		cache.remove(key);
	}
	
	public static void clearAll() {
		cache.clear();
	}
	
	/**
	 * A null page is ignored; otherwise the page's stack ends up holding exactly one entry, a
	 * single ez08.show.main intent.
	 */
	public static void pushMainPlaceholder(String mainPage) {
		// 清空该页面的栈缓存
		if (mainPage != null) {
			Vector stackToEmpty = (Vector) cache.get(mainPage);
			if (stackToEmpty != null) {
				stackToEmpty.clear();
				
			} else {
				stackToEmpty = new Vector();
				cache.put(mainPage, stackToEmpty);
			}
			
			// 将一个占位符，放入清空后的cache
			Intent it = new Intent("ez08.show.main");
			Vector/*Vector<Intent>*/ cs = new Vector();
			cs.add(it);
			stackToEmpty.add(cs);
		}
	}
}
