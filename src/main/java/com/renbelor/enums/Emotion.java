/*
 * Pairs each emotion's bracketed text code with its drawable resource. The order of the constants
 * is the order values() returns them in.
 */
package com.renbelor.enums;

import com.renbelor.R;

/**
 * 表情，文字代码和图片
 */
public enum Emotion {
	SMILE("[微笑]", R.drawable.smile), BIGGRIN("[呲牙]", R.drawable.biggrin), LOL("[大笑]", R.drawable.lol),
	TITTER("[偷笑]", R.drawable.titter), HA("[哈哈]", R.drawable.ha), LOVELINESS("[可爱]", R.drawable.loveliness),
	SHY("[害羞]", R.drawable.shy), KISS("[亲亲]", R.drawable.kiss), TONGUE("[调皮]", R.drawable.tongue),
	KU("[酷]", R.drawable.ku), SWEAT("[流汗]", R.drawable.sweat), CRY("[哭]", R.drawable.cry),
	SAD("[难过]", R.drawable.sad), HUFFY("[生气]", R.drawable.huffy), MAD("[抓狂]", R.drawable.mad),
	SHOCKED("[惊讶]", R.drawable.shocked), FUNK("[惊恐]", R.drawable.funk), YI("[咦]", R.drawable.yi),
	YIWEN("[疑问]", R.drawable.yiwen), YUN("[晕]", R.drawable.yun), FENDOU("[奋斗]", R.drawable.fendou),
	HUG("[拥抱]", R.drawable.hug), HANDSHAKE("[握手]", R.drawable.handshake), VICTORY("[胜利]", R.drawable.victory),
	OK("[OK]", R.drawable.ok), PIG("[猪头]", R.drawable.pig), BEER("[啤酒]", R.drawable.beer),
	CAKE("[蛋糕]", R.drawable.cake), CALL("[电话]", R.drawable.call), MOON("[月亮]", R.drawable.moon),
	TIME("[时间]", R.drawable.time);

	/**
	 * This field holds the text code. getName() therefore differs from the enum's own name():
	 * SMILE.getName() returns "[微笑]", while SMILE.name() returns "SMILE".
	 */
	private String name;
	private int drawable;

	/**
	 * Both values are fixed at class load and have no setters, so each constant's code and picture
	 * never change.
	 */
	private Emotion(String name, int drawable) {
		this.name = name;
		this.drawable = drawable;
	}

	public String getName() {
		return name;
	}

	public int getDrawable() {
		return drawable;
	}
}
