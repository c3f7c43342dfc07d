/*
 * Runs TaskInfo's lookup and run-logging calls end to end against the TaskAdmServer from stubs,
 * which is started once on a free port before any test and stopped after all of them. Runs started
 * through registrarInicioDeTarea or registrarInicio are checked by reading the bitacora that the
 * server stored under the returned id, so the tests share that server's state. The last two tests
 * cover failure replies and input checks, where the calls return status -1 or null instead of
 * throwing.
 */
package com.renlelor.taskinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import stubs.TaskAdmServer;

/**
 * Runs TaskInfo against the stand-in of stubs/, reached through the JVM's proxy settings as a
 * caller would point it at any server.
 */
public class TaskInfoTest {

	private static TaskAdmServer servicio;

	private final TaskInfo taskInfo = new TaskInfo();

	private final Logger log = Logger.getLogger(TaskInfoTest.class);

	private final org.slf4j.Logger logSlf4j = LoggerFactory.getLogger(TaskInfoTest.class);

	@BeforeClass
	public static void iniciarServicio() throws Exception {
		servicio = new TaskAdmServer();
		int puerto = servicio.start(0);
		// Port 0 lets the OS choose the port, and start returns the one it chose. The proxy
		// properties are set only after that, so the plain-HTTP requests made in this JVM go to
		// the server on that port.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(puerto));
	}

	@AfterClass
	public static void detenerServicio() {
		servicio.stop();
	}

	private static TaskInfoRequest request(String environment, String prefixTask) {
		TaskInfoRequest request = new TaskInfoRequest();
		request.setEnvironment(environment);
		request.setPrefixTask(prefixTask);
		return request;
	}

	/**
	 * A null id fails here first. Otherwise getBitacora would give null and the field reads below
	 * would throw NullPointerException.
	 */
	private static JsonObject bitacora(Long idBitacora, String prefixTask, String tipoEjecucion) {
		assertNotNull(idBitacora);
		JsonObject bitacora = servicio.getBitacora(idBitacora);
		assertEquals(prefixTask, bitacora.get("prefixTask").getAsString());
		assertEquals(tipoEjecucion, bitacora.get("tipoEjecucion").getAsString());
		return bitacora;
	}

	/**
	 * Checks the fields that the server adds only when an end is registered: estatus, acciones and
	 * the fin time.
	 */
	private static void assertCerrada(JsonObject bitacora, String estatus, String acciones) {
		assertEquals(estatus, bitacora.get("estatus").getAsString());
		assertEquals(acciones, bitacora.get("acciones").getAsString());
		assertTrue(bitacora.has("fin"));
	}

	/** Observations long enough that the reply, which echoes them, takes more than one 1024-byte read. */
	private static String empleadosSinCuenta() {
		// 9 one-digit entries of 32 characters and 41 two-digit entries of 33 characters give 1641
		// characters. Every call builds the same text, so it can be compared after the round trip.
		StringBuilder observaciones = new StringBuilder();
		for (int i = 1; i <= 50; i++) {
			observaciones.append("Empleado ").append(i).append(" sin cuenta bancaria; ");
		}
		return observaciones.toString();
	}

	@Test
	public void getTaskInfo() {
		// Status 0 marks a found task, and each Task field is checked against the NOM-CALC entry.
		TaskInfoResponse response = taskInfo.getTaskInfo(request("desarrollo", "NOM-CALC"), log);
		assertEquals(0, response.getStatus());
		Task task = response.getTask();
		assertEquals("NOMINA", task.getAppName());
		assertEquals("NOM-CALC", task.getPrefix());
		assertEquals("0 0 2 * * ?", task.getCron());
		assertEquals("Calculo nocturno de la nomina", task.getDesc());
		assertTrue(task.isEnabled());

		// The reply for NOM-AUDIT, with its long description, is over 1024 bytes.
		assertTrue(taskInfo.getTaskInfo(request(TaskInfo.DESARROLLO, "NOM-AUDIT"), log).getTask().getDesc().length() > 900);
	}

	@Test
	public void getTaskInfoSlf4() {
		// INV-CIERRE comes back disabled. The NOM-AUDIT check repeats the long-reply case for the
		// slf4j variant in TEST.
		TaskInfoResponse response = taskInfo.getTaskInfoSlf4(request(TaskInfo.TEST, "INV-CIERRE"), logSlf4j);
		assertEquals(0, response.getStatus());
		assertEquals("INVENTARIO", response.getTask().getAppName());
		assertFalse(response.getTask().isEnabled());
		assertTrue(taskInfo.getTaskInfoSlf4(request(TaskInfo.TEST, "NOM-AUDIT"), logSlf4j).getTask().getDesc().length() > 900);
	}

	@Test
	public void registrarInicioDeTarea() {
		Long id = taskInfo.registrarInicioDeTarea("NOM-CALC", TaskInfo.DESARROLLO, TaskInfo.TASK_MANUAL, log);
		// A start alone leaves the run open, because fin is added only when the end is registered.
		assertFalse(bitacora(id, "NOM-CALC", TaskInfo.TASK_MANUAL).has("fin"));
	}

	@Test
	public void registrarInicio() {
		Long id = taskInfo.registrarInicio("NOM-DISP", TaskInfo.PRODUCCION, TaskInfo.TASK_PROGRAMADA, logSlf4j);
		assertFalse(bitacora(id, "NOM-DISP", TaskInfo.TASK_PROGRAMADA).has("fin"));
	}

	@Test
	public void registrarFinDeTarea() {
		Long id = taskInfo.registrarInicioDeTarea("NOM-CALC", TaskInfo.TEST, TaskInfo.TASK_MANUAL, log);
		// The long observations must come back unchanged as acciones after being sent as form
		// data.
		taskInfo.registrarFinDeTarea(id, TaskInfo.FINALIZADA, "NOM-CALC", TaskInfo.TEST, empleadosSinCuenta(), log);
		assertCerrada(bitacora(id, "NOM-CALC", TaskInfo.TASK_MANUAL), TaskInfo.FINALIZADA, empleadosSinCuenta());
	}

	@Test
	public void registrarFin() {
		Long id = taskInfo.registrarInicio("NOM-DISP", TaskInfo.DESARROLLO, TaskInfo.TASK_PROGRAMADA, logSlf4j);
		// The status is stored as sent, so INCOMPLETA reads back from estatus.
		taskInfo.registrarFin(id, TaskInfo.INCOMPLETA, "NOM-DISP", TaskInfo.DESARROLLO, empleadosSinCuenta(), logSlf4j);
		assertCerrada(bitacora(id, "NOM-DISP", TaskInfo.TASK_PROGRAMADA), TaskInfo.INCOMPLETA, empleadosSinCuenta());
	}

	@Test
	public void respuestasDeErrorDelServicio() {
		// An unknown prefix gets a reply without admTareaProg, which getTaskInfo turns into status
		// -1, this message and a null task.
		TaskInfoResponse noRegistrada = taskInfo.getTaskInfo(request(TaskInfo.DESARROLLO, "NO-EXISTE"), log);
		assertEquals(-1, noRegistrada.getStatus());
		assertEquals("Tarea no registrada", noRegistrada.getMessage());
		assertNull(noRegistrada.getTask());

		TaskInfoRequest local = request(TaskInfo.DESARROLLO, "NOM-CALC");
		// The server answers this path with 404, and getTaskInfo reports that as status -1 rather
		// than throwing.
		local.setLocalAdmTaskInfo("http://tasks-dev.example/noServida");
		TaskInfoResponse sinServicio = taskInfo.getTaskInfo(local, log);
		assertEquals(-1, sinServicio.getStatus());
		assertEquals("No fue posible relizar la consulta", sinServicio.getMessage());

		// The same request succeeds in PRODUCCION, so the test expects setLocalAdmTaskInfo to have
		// no effect there.
		local.setEnvironment(TaskInfo.PRODUCCION);
		TaskInfoResponse produccion = taskInfo.getTaskInfo(local, log);
		assertEquals(0, produccion.getStatus());
		assertEquals("NOM-CALC", produccion.getTask().getPrefix());
	}

	@Test
	public void validacionesSinLlamadaHttp() {
		// An empty prefix fails with no request sent. For an environment that is not configured,
		// the message begins with the environment's name, as "QA Ambiente no configurado".
		TaskInfoResponse sinPrefijo = taskInfo.getTaskInfo(request(TaskInfo.DESARROLLO, ""), log);
		assertEquals(-1, sinPrefijo.getStatus());
		assertEquals("Faltan parámetros de entrada", sinPrefijo.getMessage());

		TaskInfoResponse sinAmbiente = taskInfo.getTaskInfo(request("QA", "TAREA"), log);
		assertEquals(-1, sinAmbiente.getStatus());
		assertEquals("QA Ambiente no configurado", sinAmbiente.getMessage());

		// The registering calls report the same input failures by returning null instead of a
		// status.
		assertNull(taskInfo.registrarInicioDeTarea("", TaskInfo.DESARROLLO, TaskInfo.TASK_MANUAL, log));

		// An environment that is not configured sends nothing and does not throw.
		assertNull(taskInfo.registrarInicioDeTarea("NOM-CALC", "QA", TaskInfo.TASK_MANUAL, log));
		assertNull(taskInfo.registrarInicio("NOM-CALC", "QA", TaskInfo.TASK_MANUAL, logSlf4j));
		taskInfo.registrarFinDeTarea(1L, TaskInfo.FINALIZADA, "NOM-CALC", "QA", "", log);
		taskInfo.registrarFin(1L, TaskInfo.FINALIZADA, "NOM-CALC", "QA", "", logSlf4j);
	}

}
