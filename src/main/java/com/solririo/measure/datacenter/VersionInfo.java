package com.solririo.measure.datacenter;

/**
 * The newest version the server offers.
 */
public class VersionInfo extends BaseInfo {
	@JSONField(key = "version")
	String versionID;
	@JSONField(key = "description")
	String description;
	@JSONField(key = "url")
	String downloadUrl;
	@JSONField(key = "md5")
	String md5;
	@JSONField(key = "force")
	boolean needForceDown;
	/**
	 * Told by the server; 2 means there is no update.
	 */
	@JSONField(key = "level")
	int updateLevel;

	public String getVersionID() {
		return versionID;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getMd5() {
		return md5;
	}

	public boolean isNeedForceDown() {
		return needForceDown;
	}

	public int checkUpdateLevel() {
		return updateLevel;
	}
}
