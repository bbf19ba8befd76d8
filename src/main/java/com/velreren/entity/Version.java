/*
 * Mutable record of an update check: versionCode, download uri, description and a newVersion flag.
 * Nothing here compares versionCode with the running app; newVersion is set from outside.
 */
package com.velreren.entity;

public class Version {
	private int versionCode;
	private String uri;
	private String description;
	private boolean newVersion;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isNewVersion() {
		return newVersion;
	}

	public void setNewVersion(boolean newVersion) {
		this.newVersion = newVersion;
	}
}
