package com.renlelor.taskinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.log4j.Logger;
import org.junit.Test;

public class TaskInfoTest {

	private final TaskInfo taskInfo = new TaskInfo();

	private final Logger log = Logger.getLogger(TaskInfoTest.class);

	private static TaskInfoRequest request(String environment, String prefixTask) {
		TaskInfoRequest request = new TaskInfoRequest();
		request.setEnvironment(environment);
		request.setPrefixTask(prefixTask);
		return request;
	}

	@Test
	public void validacionesSinLlamadaHttp() {
		TaskInfoResponse sinPrefijo = taskInfo.getTaskInfo(request(TaskInfo.DESARROLLO, ""), log);
		assertEquals(-1, sinPrefijo.getStatus());
		assertEquals("Faltan parámetros de entrada", sinPrefijo.getMessage());

		TaskInfoResponse sinAmbiente = taskInfo.getTaskInfo(request("QA", "TAREA"), log);
		assertEquals(-1, sinAmbiente.getStatus());
		assertEquals("QA Ambiente no configurado", sinAmbiente.getMessage());

		assertNull(taskInfo.registrarInicioDeTarea("", TaskInfo.DESARROLLO, TaskInfo.TASK_MANUAL, log));
	}

}
