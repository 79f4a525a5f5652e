package com.ez08.support.common;

import java.util.HashMap;

/**
 * Shared tables. dic maps an emotion code such as "[3]" to its drawable id; Emotion_GridView fills
 * it and MediaHelper.formatText reads it.
 */
public final class Constants {
	public static final HashMap<String, Integer> dic = new HashMap<String, Integer>();
}
