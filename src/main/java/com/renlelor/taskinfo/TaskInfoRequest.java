/*
 * Mutable bean holding four string fields, each exposed through a plain getter and setter with no
 * checks, so every field reads as null until its setter runs.
 */
package com.renlelor.taskinfo;

public class TaskInfoRequest {

	private String environment;
	
	private String prefixTask;
	
	private String localAdmTaskInfo;
	
	private String tipoEjecucion;

	public String getEnvironment() {
		return environment;
	}

	/**
	 * Any string is stored as given, including null or empty, and replaces the previous value.
	 */
	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getPrefixTask() {
		return prefixTask;
	}

	public void setPrefixTask(String prefixTask) {
		this.prefixTask = prefixTask;
	}

	public String getLocalAdmTaskInfo() {
		return localAdmTaskInfo;
	}

	public void setLocalAdmTaskInfo(String localAdmTaskInfo) {
		this.localAdmTaskInfo = localAdmTaskInfo;
	}

	public String getTipoEjecucion() {
		return tipoEjecucion;
	}

	public void setTipoEjecucion(String tipoEjecucion) {
		this.tipoEjecucion = tipoEjecucion;
	}
	
}
