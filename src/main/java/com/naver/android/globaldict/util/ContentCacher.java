/*
 * Process-wide string cache on an LruCache capped at 4 MB, where each entry's size is its byte
 * length in the default charset. putContent keeps the first value stored for a key, and getContent
 * returns null for keys that are absent or evicted.
 */
package com.naver.android.globaldict.util;

import android.support.v4.util.LruCache;

public class ContentCacher {
	private static ContentCacher contentCacher;
	private final LruCache cacherHelper;

	private ContentCacher() {

		int cacheSize = 4 * 1024 * 1024;
		cacherHelper = new LruCache(cacheSize) {
			// Size of an entry is the byte length of its content
			@Override
			protected int sizeOf(Object key, Object value) {
				return value.toString().getBytes().length;
			}

		};

	}

	public static synchronized ContentCacher getInstance() {
		if (contentCacher == null) {
			contentCacher = new ContentCacher();
		}

		return contentCacher;
	}

	public void putContent(String key, String content) {

		synchronized (this) {

			if (cacherHelper.get(key) == null) {
				cacherHelper.put(key, content);
			}
		}

	}

	public String getContent(String key) {
		return (String) cacherHelper.get(key);
	}

}
