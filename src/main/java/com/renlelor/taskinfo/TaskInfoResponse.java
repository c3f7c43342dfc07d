package com.renlelor.taskinfo;

/**
 * Result of getTaskInfo and the type into which every reply of the service is parsed. Status -1
 * marks a failure, with its message; admTareaProg and idBitacora are the reply's JSON keys.
 */
public class TaskInfoResponse {

	private int status;
	
	private String message;
	
	private Task task;
	
	private AdmTareaProg admTareaProg;
	
	private Long idBitacora;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public AdmTareaProg getAdmTareaProg() {
		return admTareaProg;
	}

	public Long getIdBitacora() {
		return idBitacora;
	}
	
}
