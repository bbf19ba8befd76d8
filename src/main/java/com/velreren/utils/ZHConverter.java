/*
 * Converts Chinese text between Simplified and Traditional script through ICU transliteration,
 * passing null through.
 */
package com.velreren.utils;

import android.icu.text.Transliterator;

/**
 * 简繁转换，由系统 ICU 的 Transliterator 完成。
 */
public class ZHConverter {

	/**
	 * converterType 0：转为繁体；1：转为简体
	 */
	public static String convert(String text, int converterType) {
		if (text == null) {
			return null;
		}
		// Any type other than 0 selects Traditional to Simplified.
		return Transliterator.getInstance(converterType == 0 ? "Hans-Hant" : "Hant-Hans")
				.transliterate(text);
	}
}
