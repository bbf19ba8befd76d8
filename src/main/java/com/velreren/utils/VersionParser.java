/*
 * Pull-parses the update XML in one pass into a Version: each recognised start tag reads its text,
 * other tags are stepped over, and a tag missing from the feed leaves that field unset.
 */
package com.velreren.utils;

import android.util.Xml;

import com.velreren.entity.Version;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析新版本文件：
 * &lt;update&gt;&lt;version&gt;12&lt;/version&gt;&lt;uri&gt;apk 地址&lt;/uri&gt;&lt;desc&gt;说明&lt;/desc&gt;&lt;/update&gt;
 */
public class VersionParser {

	public static Version getNewVersionInfo(InputStream is) throws Exception {
		Version version = new Version();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("version".equals(name)) {
					// The version text must be an integer after trimming, or NumberFormatException
					// ends the parse; desc alone keeps its whitespace.
					version.setVersionCode(Integer.parseInt(parser.nextText().trim()));
				} else if ("uri".equals(name)) {
					version.setUri(parser.nextText().trim());
				} else if ("desc".equals(name)) {
					version.setDescription(parser.nextText());
				}
			}
			type = parser.next();
		}
		return version;
	}
}
