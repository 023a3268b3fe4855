/*
 * Holds the analytics settings: a Network value, a log-count limit, a time limit, an IDFA flag, a
 * list of disabled log type names and motion analysis parameters. Each shorter constructor fills
 * the remaining values and delegates to the next fuller one. The no-arg constructor therefore ends
 * at Network.ALL, 30 logs, 25 * 1000 = 25000 for the time, IDFA off and an empty disabled list.
 * Values are read through getters and there are no setters.
 */
package com.zenratec.herow.analytics.model;

import com.zenratec.herow.analytics.sqlite.MotionAnalysisParameters;
import com.zenratec.util.connection.Network;
import com.google.gson.annotations.SerializedName;

public class AnalyticSdkSetup {

	public static final String JSON_FIELD = "analytic";
	private static final int DEFAULT_MAX_LOGS = 30;
	private static final int DEFAULT_MAX_TIME = 25 * 1000;

	private Network network;
	private int maxLogs;
	private int maxTime;
	private boolean enableIdfa;
	private String[] disabledLogTypes;
	/**
	 * Read from the JSON key "motionAnalysis" rather than from the field name.
	 */
	@SerializedName("motionAnalysis")
	private MotionAnalysisParameters motionAnalysisParameters;

	public AnalyticSdkSetup(Network network, int maxLogs, int maxTime, boolean enableIdfa, String[] disabledLogTypes,
			MotionAnalysisParameters motionAnalysisParameters) {
		this.network = network;
		this.maxLogs = maxLogs;
		this.maxTime = maxTime;
		this.enableIdfa = enableIdfa;
		this.disabledLogTypes = disabledLogTypes;
		this.motionAnalysisParameters = motionAnalysisParameters;
	}

	public AnalyticSdkSetup(Network network, int maxLogs, int maxTime) {
		// Uses an empty disabled-type array rather than null and a default-constructed
		// MotionAnalysisParameters.
		this(network, maxLogs, maxTime, false, new String[0], new MotionAnalysisParameters());
	}

	public AnalyticSdkSetup(Network network) {
		this(network, DEFAULT_MAX_LOGS, DEFAULT_MAX_TIME);
	}

	public AnalyticSdkSetup() {
		this(Network.ALL);
	}

	public Network getNetwork() {
		return network;
	}

	public int getMaxLogs() {
		return maxLogs;
	}

	public int getMaxTime() {
		return maxTime;
	}

	public boolean isIdfaEnable() {
		return enableIdfa;
	}

	public String[] getDisabledLogTypes() {
		return disabledLogTypes;
	}

	public MotionAnalysisParameters getMotionAnalysisParameters() {
		return motionAnalysisParameters;
	}
}
