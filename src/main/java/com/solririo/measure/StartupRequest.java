package com.solririo.measure;

import com.solririo.measure.datacenter.BaseRequestEntity;

/**
 * Asks the server at start-up for the current version; only the common parameters are sent.
 */
public class StartupRequest extends BaseRequestEntity {
	@Override
	public String getRequestUrl() {
		return Config.server + "/startup";
	}
}
