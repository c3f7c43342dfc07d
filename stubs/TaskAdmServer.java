/*
 * Loads the task list from stubs/tasks.json at start, then answers each request by parsing its
 * form body, branching on how the path ends, printing one line to stdout and writing a JSON reply.
 * Runs are kept in memory under ids from a counter that starts at 1, so they last only as long as
 * the instance.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the task-administration service, for tests and tries on this machine; it is not
 * the real service. It reads the registered tasks from stubs/tasks.json, keeps the runs (bitacoras)
 * in memory, and answers taskInfo, registrarInicioDeTarea and registrarFinDeTarea on any path that
 * ends in one of those names. TaskInfo reaches it through -Dhttp.proxyHost=localhost
 * -Dhttp.proxyPort=PORT. Start it from the project's root:
 * java -cp "target/lib/*" stubs/TaskAdmServer.java PORT
 */
public class TaskAdmServer implements HttpHandler {

	private final Gson gson = new Gson();

	private final Map<Long, JsonObject> bitacoras = new ConcurrentHashMap<Long, JsonObject>();

	private final AtomicLong ultimaBitacora = new AtomicLong();

	private JsonArray tareas;

	private HttpServer server;

	public static void main(String[] args) throws IOException {
		int puerto = new TaskAdmServer().start(Integer.parseInt(args[0]));
		System.out.println("TaskAdmServer escuchando en localhost:" + puerto);
	}

	/** Starts on the given port (0 for a free one) and returns the port it listens on. */
	public int start(int puerto) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "tasks.json"), StandardCharsets.UTF_8)) {
			tareas = gson.fromJson(reader, JsonArray.class);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public JsonObject getBitacora(Long idBitacora) {
		return bitacoras.get(idBitacora);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = leerFormulario(exchange);
		JsonObject respuesta = new JsonObject();
		int codigo = 200;
		String accion;
		if (path.endsWith("/taskInfo")) {
			JsonObject tarea = buscarTarea(form.get("prefixTask"));
			if (tarea != null) {
				respuesta.add("admTareaProg", tarea);
			}
			accion = "taskInfo " + form.get("prefixTask") + (tarea == null ? ": no registrada" : ": encontrada");
		} else if (path.endsWith("/registrarInicioDeTarea")) {
			if (buscarTarea(form.get("prefixTask")) != null) {
				long id = ultimaBitacora.incrementAndGet();
				JsonObject bitacora = new JsonObject();
				bitacora.addProperty("idBitacora", id);
				bitacora.addProperty("prefixTask", form.get("prefixTask"));
				bitacora.addProperty("tipoEjecucion", form.get("tipoEjecucion"));
				bitacora.addProperty("inicio", LocalDateTime.now().toString());
				bitacoras.put(id, bitacora);
				respuesta.addProperty("idBitacora", id);
				accion = "inicio de " + form.get("prefixTask") + ", bitacora " + id;
			} else {
				accion = "inicio de " + form.get("prefixTask") + ": no registrada";
			}
		} else if (path.endsWith("/registrarFinDeTarea")) {
			JsonObject bitacora = bitacoras.get(Long.valueOf(form.get("idBitacora")));
			if (bitacora != null) {
				bitacora.addProperty("estatus", form.get("estatus"));
				bitacora.addProperty("acciones", form.get("acciones"));
				bitacora.addProperty("fin", LocalDateTime.now().toString());
				respuesta = bitacora;
				accion = "fin de la bitacora " + form.get("idBitacora") + ", estatus " + form.get("estatus");
			} else {
				codigo = 404;
				accion = "fin de la bitacora " + form.get("idBitacora") + ": no existe";
			}
		} else {
			codigo = 404;
			accion = "ruta no servida";
		}
		System.out.println(exchange.getRequestHeaders().getFirst("Host") + " " + path + " -> " + codigo + " " + accion);
		byte[] cuerpo = gson.toJson(respuesta).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(codigo, cuerpo.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(cuerpo);
		}
	}

	private JsonObject buscarTarea(String prefixTask) {
		for (JsonElement tarea : tareas) {
			if (tarea.getAsJsonObject().get("tpPrefixStr").getAsString().equals(prefixTask)) {
				return tarea.getAsJsonObject();
			}
		}
		return null;
	}

	private static Map<String, String> leerFormulario(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String charset = "ISO-8859-1";
		if (contentType != null && contentType.contains("charset=")) {
			charset = contentType.substring(contentType.indexOf("charset=") + 8).trim();
		}
		ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[1024];
			int leidos;
			while ((leidos = in.read(buffer)) != -1) {
				cuerpo.write(buffer, 0, leidos);
			}
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String par : cuerpo.toString("ISO-8859-1").split("&")) {
			String[] partes = par.split("=", 2);
			if (partes[0].length() > 0) {
				form.put(URLDecoder.decode(partes[0], charset), partes.length > 1 ? URLDecoder.decode(partes[1], charset) : null);
			}
		}
		return form;
	}

}
