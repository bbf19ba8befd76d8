/* Stand-in for com.xiaomi.market.sdk.UpdateResponse (Xiaomi app-store update SDK): the fields CheckNewVersion reads. */
package com.xiaomi.market.sdk;

public class UpdateResponse {
	public String versionName;
	public int versionCode;
	public String updateLog;
	public String path;
}
