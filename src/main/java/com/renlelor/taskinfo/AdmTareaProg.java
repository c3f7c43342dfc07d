package com.renlelor.taskinfo;

/**
 * The scheduled task as the service sends it. Gson fills the fields from the reply.
 */
public class AdmTareaProg {

	private String appRefStr;
	
	private String tpPrefixStr;
	
	private String tpCronStr;
	
	private String tpEstStr;
	
	private String tpDescStr;

	public String getAppRefStr() {
		return appRefStr;
	}

	public String getTpPrefixStr() {
		return tpPrefixStr;
	}

	public String getTpCronStr() {
		return tpCronStr;
	}

	public String getTpEstStr() {
		return tpEstStr;
	}

	public String getTpDescStr() {
		return tpDescStr;
	}
	
}
