/*
 * Lazily created singleton over two static collections. The first getEmotion() call fills a list
 * with every Emotion constant. The string-keyed map is filled only by setEmotion.
 */
package com.renbelor.tools;

import com.renbelor.enums.Emotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmotionTool {
	private static Map<String, Emotion> emotionMap = null;
	private static List<Emotion> emotionList = null;
	private static EmotionTool mEmotion = null;

	static {
		emotionMap = new HashMap<String, Emotion>();
		emotionList = new ArrayList<Emotion>();
	}

	/**
	 * Not synchronized. The list is filled once, in Emotion's declaration order.
	 */
	public static EmotionTool getEmotion() {
		if (mEmotion == null) {
			mEmotion = new EmotionTool();
			if (emotionList.size() == 0)
				getEmotionUrl();
		}
		return mEmotion;
	}

	public static void setEmotion(String emotion, Emotion mEmotion) {
		emotionMap.put(emotion, mEmotion);
	}

	/**
	 * Returns null for any key never registered through setEmotion.
	 */
	public Emotion getEmotion(String emotion) {
		return emotionMap.get(emotion);
	}

	private static void getEmotionUrl() {
		Emotion maps[] = Emotion.values();
		for (Emotion emotion : maps) {
			emotionList.add(emotion);
		}
	}

	/**
	 * Returns the shared static list itself, so changes made by a caller are seen by every caller.
	 */
	public List<Emotion> getEmotionList() {
		return emotionList;
	}
}
