/*
 * The start-up response; its "version" JSON object fills a VersionInfo, which getVersionInfo
 * returns.
 */
package com.solririo.measure;

import com.solririo.measure.datacenter.BaseInfo;
import com.solririo.measure.datacenter.JSONField;
import com.solririo.measure.datacenter.VersionInfo;

public class StartupInfo extends BaseInfo {
	@JSONField(key = "version")
	VersionInfo versionInfo;

	public StartupInfo() {
	}

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}
}
