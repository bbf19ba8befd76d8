/*
 * Writes a report string as UTF-8 bytes; any failure, such as missing storage, is only printed, so
 * callers never learn whether the file was written.
 */
package com.velreren.crash.report;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把错误报告写到 SD 卡的 /vm/.errorTrace.txt（SendEmailTask 发送的附件），覆盖上一份。
 */
public class Helper {

	public void SaveAsFile(String report, Context context) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "vm");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, ".errorTrace.txt"));
			out.write(report.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
