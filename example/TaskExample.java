/*
 * Looks up the scheduled task named by the environment and prefix given as the two command-line
 * arguments and prints it. When the task is enabled, it records a manual run's start and then
 * closes that run under the returned idBitacora. If no task comes back, it prints the status and
 * message instead and records nothing.
 */
import com.renlelor.taskinfo.Task;
import com.renlelor.taskinfo.TaskInfo;
import com.renlelor.taskinfo.TaskInfoRequest;
import com.renlelor.taskinfo.TaskInfoResponse;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Example of a scheduled task that uses the library: java ... example/TaskExample.java ENVIRONMENT PREFIX
 */
public class TaskExample {

	public static void main(String[] args) {
		BasicConfigurator.configure();
		Logger log = Logger.getLogger(TaskExample.class);
		// Both arguments are required, because fewer than two throws
		// ArrayIndexOutOfBoundsException before any request is made.
		String environment = args[0];
		String prefixTask = args[1];

		TaskInfo taskInfo = new TaskInfo();
		TaskInfoRequest request = new TaskInfoRequest();
		request.setEnvironment(environment);
		request.setPrefixTask(prefixTask);
		TaskInfoResponse response = taskInfo.getTaskInfo(request, log);
		Task task = response.getTask();
		if (task == null) {
			System.out.println("status " + response.getStatus() + ": " + response.getMessage());
			return;
		}
		System.out.println(task.getPrefix() + " (" + task.getAppName() + ") " + task.getDesc() + ", cron " + task.getCron() + ", habilitada " + task.isEnabled());

		if (task.isEnabled()) {
			Long idBitacora = taskInfo.registrarInicioDeTarea(prefixTask, environment, TaskInfo.TASK_MANUAL, log);
			System.out.println("idBitacora " + idBitacora);
			taskInfo.registrarFinDeTarea(idBitacora, TaskInfo.FINALIZADA, prefixTask, environment, "Ejecucion de ejemplo", log);
		}
	}

}
