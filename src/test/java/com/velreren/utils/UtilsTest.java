/*
 * Pins three utilities under Robolectric: MD5Util gives lower-case hex, ZHConverter converts by
 * mode, and VersionParser reads version, uri and desc from update XML.
 */
package com.velreren.utils;

import static org.junit.Assert.assertEquals;

import com.velreren.entity.Version;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void md5IsLowerCaseHexOfTheUtf8Bytes() {
		assertEquals("d18902dd4cc8df459a9e769dc749888d", MD5Util.getMD5String("密码123"));
	}

	@Test
	public void zhConverterZeroGivesTraditionalAndOneSimplified() {
		// Mode 0 turns simplified characters into traditional ones, and mode 1 turns them back.
		assertEquals("廣東省", ZHConverter.convert("广东省", 0));
		assertEquals("广东省", ZHConverter.convert("廣東省", 1));
	}

	@Test
	public void versionParserReadsTheUpdateFile() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><version>12</version>"
				+ "<uri>http://mall-updates.example:8080/up/ubuy12.apk</uri><desc>修复问题</desc></update>";
		// The XML is parsed from UTF-8 bytes, so the Chinese description must survive decoding.
		Version v = VersionParser.getNewVersionInfo(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals(12, v.getVersionCode());
		assertEquals("http://mall-updates.example:8080/up/ubuy12.apk", v.getUri());
		assertEquals("修复问题", v.getDescription());
	}
}
