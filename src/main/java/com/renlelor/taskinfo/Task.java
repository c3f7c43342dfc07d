/*
 * Holds one scheduled task's application name, prefix, cron text, description and enabled flag,
 * with no checks in its setters. A new Task has null strings and enabled false until the setters
 * are called.
 */
package com.renlelor.taskinfo;

/**
 * The scheduled task that getTaskInfo hands back to the caller.
 */
public class Task {

	private String appName;
	
	private String prefix;
	
	private String cron;
	
	private boolean enabled;
	
	private String desc;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getCron() {
		return cron;
	}

	public void setCron(String cron) {
		this.cron = cron;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
}
