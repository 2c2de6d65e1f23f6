/*
 * Turns plain text into styled text for TextViews. txtToImg draws every emotion code listed by
 * EmotionTool as its drawable, and setFontStyleBuilder colours the first occurrence of a
 * substring.
 */
package com.renbelor.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.renbelor.enums.Emotion;

public class SpannableTool {

	/**
	 * 把文字中的表情代码显示成表情图片
	 */
	public static SpannableString txtToImg(String text, Context context) {
		SpannableString spn = new SpannableString(text);
		// Each emotion in the list is searched for independently across the whole original text.
		for (Emotion emotion : EmotionTool.getEmotion().getEmotionList()) {
			String name = emotion.getName();
			int start = text.indexOf(name);
			while (start >= 0) {
				Drawable d = context.getResources().getDrawable(emotion.getDrawable());
				int size = (int) context.getResources().getDisplayMetrics().density * 20;
				d.setBounds(0, 0, size, size);
				// The span covers exactly the code's characters, so the code text is drawn as the
				// image; ALIGN_BOTTOM lines the image up with the bottom of the line.
				spn.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), start, start + name.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes after the match, so every occurrence gets its own span: "ab
				// ab" with code "ab" gets spans at 0 and 3.
				start = text.indexOf(name, start + name.length());
			}
		}
		return spn;
	}

	/**
	 * text 中的 part 显示为 color 颜色
	 */
	public static SpannableStringBuilder setFontStyleBuilder(Context context, String text, String part, int color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		int start = text.indexOf(part);
		// Only the first occurrence is coloured. When part is absent, the text comes back without
		// any span.
		if (start >= 0) {
			builder.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
