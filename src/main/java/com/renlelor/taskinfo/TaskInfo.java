/*
 * Calls a remote task administration service over HTTP POST with form-encoded parameters. It
 * offers three operations, each in a log4j and an slf4j variant: fetching a scheduled task's
 * definition, registering the start of a run (which returns a log id), and registering the end of
 * that run with that id. The end call sends nothing when the id is null, so it depends on a start
 * call that returned an id. Every method picks an endpoint from the environment name, builds its
 * own HTTP client, reads the whole reply body, parses it with Gson into TaskInfoResponse, and
 * closes the client in a finally block. The class keeps no state between calls; its only fields
 * are static constants.
 */
package com.renlelor.taskinfo;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;

public class TaskInfo {
	
	/**
	 * The three environment names are compared with the caller's environment after upper-casing
	 * it, so "desarrollo", "Test" and "PRODUCCION" all match.
	 */
	public static final String DESARROLLO ="DESARROLLO";
	public static final String TEST= "TEST";
	public static final String PRODUCCION = "PRODUCCION";
	/**
	 * Compared with the state string of the task record returned by the service to decide whether
	 * the task is enabled.
	 */
	public static final String ACTIVO ="A";
	public static final String TASK_MANUAL ="M";
	public static final String TASK_PROGRAMADA ="P";
	public static final String EJECUTADA ="E";
	public static final String FINALIZADA ="F";
	public static final String INCOMPLETA ="I";

	
	/**
	 * Never throws for HTTP or I/O failures. Instead it returns a response with status -1 and a
	 * message. On success it fills in a Task and leaves status and message as a new
	 * TaskInfoResponse holds them.
	 */
	public TaskInfoResponse getTaskInfo(TaskInfoRequest taskInfoRequest, Logger log){
		
 
		TaskInfoResponse taskInfoResponse = new TaskInfoResponse();
		String prefix = "TASK-INFO | ";
		
		CloseableHttpClient clientPost =null;
		String url = "";
		try {
		
			// Validation comes before the environment lookup, so a null environment never reaches
			// the toUpperCase calls below. An empty prefix such as "" is rejected here with the
			// same message as a null one.
			if(taskInfoRequest.getEnvironment() ==null || taskInfoRequest.getPrefixTask() == null || taskInfoRequest.getPrefixTask().length()==0) {
				taskInfoResponse.setStatus(-1);
				taskInfoResponse.setMessage("Faltan parámetros de entrada");
				log.error(prefix +  taskInfoResponse.getMessage() );
				return taskInfoResponse;
			}
			
			// If the environment is "desarrollo", upper-casing gives "DESARROLLO", which matches
			// this branch and selects the development endpoint.
			if( TaskInfo.DESARROLLO.equals(taskInfoRequest.getEnvironment().toUpperCase() ) ) {
				url = "http://tasks-dev.example/taskInfo";
				// A non-null local address from the request replaces the default endpoint, but
				// only in the development and test branches.
				if(taskInfoRequest.getLocalAdmTaskInfo()!=null) {
					url= taskInfoRequest.getLocalAdmTaskInfo();
				}
					
			}else if(TaskInfo.TEST.equals(taskInfoRequest.getEnvironment().toUpperCase()) ) { 
				url = "http://tasks-test.example/taskInfo";
				if(taskInfoRequest.getLocalAdmTaskInfo()!=null) {
					url= taskInfoRequest.getLocalAdmTaskInfo();
				}
			
			}
			else if(TaskInfo.PRODUCCION.equals(taskInfoRequest.getEnvironment().toUpperCase() ) ){ 
				// The production branch has no local override, so getLocalAdmTaskInfo is ignored
				// for production.
				url = "http://203.0.113.33:7070/adm/taskInfo";
			
			}else {
				// For an environment such as "QA", the message becomes "QA Ambiente no
				// configurado". No request is sent, and clientPost is still null, so the finally
				// block has nothing to close.
				taskInfoResponse.setStatus(-1);
				taskInfoResponse.setMessage(taskInfoRequest.getEnvironment()+ " Ambiente no configurado");
				log.error(prefix +  taskInfoResponse.getMessage() );
				return taskInfoResponse;
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The task prefix is the only form field this lookup sends.
			params.add(new BasicNameValuePair("prefixTask", taskInfoRequest.getPrefixTask()));
			
			// useSystemProperties makes the client take settings such as proxy configuration from
			// JVM system properties. A new client is built on every call and released in the
			// finally block.
			clientPost = HttpClientBuilder.create().useSystemProperties().build();
			  HttpPost post = new HttpPost(url);
			  post.setEntity(new UrlEncodedFormEntity(params));
			  // Connection or protocol failures are thrown here as IOException or
			  // ClientProtocolException and handled by the catch blocks below.
			  CloseableHttpResponse response = clientPost.execute(post);	
			  
			  
			  log.debug(prefix +"-----------------------------------------------------");
			  log.debug(prefix + "Obteniendo información de la tarea programada");
			  // Logs the whole request as JSON at debug level, including any local endpoint
			  // override.
			  log.debug(prefix + new Gson().toJson(taskInfoRequest) );  
			  log.info(prefix  + response.getStatusLine().getStatusCode());
			  log.debug(prefix  + response.getStatusLine());
			  log.debug(prefix +"----------------------------------------");
			  
			  

				// Only status 200 counts as success. A reply such as 201 or 404 takes the else
				// branch and yields status -1.
				if(response.getStatusLine().getStatusCode()==200) {
					  
					  byte[] buffer = new byte[1024];
					  int bytesRead   = 0;
					  
					  // With no entity, or with an empty body below, neither a task nor status -1
					  // is set, so the caller receives the response in its initial state.
					  if(response.getEntity() !=null) {
						  InputStream inputStream = response.getEntity().getContent();
						  
							  BufferedInputStream bis = new BufferedInputStream(inputStream);
							  // The reads of up to 1024 bytes are gathered first. The whole body is
							  // then decoded with the platform default charset and parsed as JSON once.
							  ByteArrayOutputStream body = new ByteArrayOutputStream();
							  while ( ( bytesRead = bis.read(buffer)) != -1 ) {
								  body.write(buffer, 0, bytesRead);
							  }
							  if ( body.size() > 0 ) {
								  String chunk = body.toString();
								  log.debug(chunk);
								  
								  // The rsp null check covers a body that Gson turns into null, so
								  // that case is handled like a missing task record.
								  TaskInfoResponse rsp =new Gson().fromJson(chunk,TaskInfoResponse.class);
								  if(rsp!=null && rsp.getAdmTareaProg()!= null) {
									  // The returned Task is built from five fields of the
									  // service's task record. Status and message of the outgoing
									  // response are left untouched on this path.
									  Task task = new Task();
									  task.setAppName(rsp.getAdmTareaProg().getAppRefStr());
									  task.setPrefix(rsp.getAdmTareaProg().getTpPrefixStr());
									  task.setCron( rsp.getAdmTareaProg().getTpCronStr());
									  // A task is enabled only when its state is exactly ACTIVO.
									  // Any other value, including null, means disabled.
									  task.setEnabled(ACTIVO.equals( rsp.getAdmTareaProg().getTpEstStr()));
									  task.setDesc(rsp.getAdmTareaProg().getTpDescStr());
									  taskInfoResponse.setTask(task);
								  }else {
									  // The service answered 200 but sent no task record, which is
									  // reported as an unregistered task.
									  taskInfoResponse.setStatus(-1);
									  taskInfoResponse.setMessage("Tarea no registrada");
								  }
							  }
						  }
					  
					  
				
				}else {
					  // The message is fixed text; the actual status code appears only in the info
					  // log above.
					  taskInfoResponse.setStatus(-1);
					  taskInfoResponse.setMessage("No fue posible relizar la consulta");	
					  log.error(prefix +  taskInfoResponse.getMessage() );
				}
			  
		} catch (ClientProtocolException e) {
		
			// ClientProtocolException is a subclass of IOException, so it has to be caught before
			// the IOException block for both handlers to compile. Here it is logged with the
			// prefix but without the stack trace.
			e.printStackTrace();
			log.error(prefix + e.getMessage() );
			taskInfoResponse.setStatus(-1);
			taskInfoResponse.setMessage(e.getMessage());
		}catch (IOException e) {
			e.printStackTrace();
			log.error(e.getMessage(),e );
			taskInfoResponse.setStatus(-1);
			taskInfoResponse.setMessage(e.getMessage());
		}
		finally {
			// clientPost is still null when the method returned during validation, so the close
			// only runs after a client was built.
			if(clientPost != null) {
				try {
					clientPost.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return taskInfoResponse;
	}
	
	
	
	/**
	 * Registers the start of a run and returns the log id from the service. Null is returned
	 * whenever the prefix or environment is missing or unknown, the reply is not 200, the body is
	 * empty, the reply carries no id, or an exception occurs. Callers must handle null.
	 */
	public Long registrarInicioDeTarea( String prefixTask , String environment, String tipoDeEjecucion, Logger log){
		
		// Stays null unless a 200 reply with a non-empty body yields an id, which makes null the
		// single signal for every failure case.
		Long idBitacora=null;
		String url = null;
		CloseableHttpClient clientPost =null;
		try {
		
			// A null environment, a null prefix or an empty prefix skips the request entirely and
			// falls through to return null.
			if(environment !=null && prefixTask != null && prefixTask.length()>0) {
				 
				// Unlike the task lookup, registration takes no local endpoint override; each
				// environment maps to one fixed address.
				if(DESARROLLO.equals(environment.toUpperCase())) {
					url = "http://tasks-dev.example/registrarInicioDeTarea";
				}else if(TEST.equals(environment.toUpperCase())) {
					url = "http://tasks-test.example/registrarInicioDeTarea";
				}else if(PRODUCCION.equals(environment.toUpperCase())) {
					url = "http://203.0.113.33:7070/adm/registrarInicioDeTarea";
				}else {
					// Returning from inside the try still runs the finally block, which finds
					// clientPost null and skips the close.
					return null;
				}
				
				log.debug("URL:" + url);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Two form fields are sent: the task prefix and the execution type exactly as the
				// caller passed it.
				params.add(new BasicNameValuePair("prefixTask", prefixTask));
				params.add(new BasicNameValuePair("tipoEjecucion",tipoDeEjecucion));
				
				clientPost = HttpClientBuilder.create().useSystemProperties().build();
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params));
				CloseableHttpResponse response = clientPost.execute(post);	
				
				
				log.debug(prefixTask +"-----------------------------------------------------");
				log.debug(prefixTask + " Registrando inicio de tarea" );  
				log.info(prefixTask + " " + response.getStatusLine().getStatusCode());
				log.debug(prefixTask + " " + response.getStatusLine());
				
				log.debug(prefixTask +"----------------------------------------");
				
				 
				
				 // A non-200 reply is only logged through the status line above and leaves
				 // idBitacora null.
				 if(response.getStatusLine().getStatusCode()==200) {
					 
					 byte[] buffer = new byte[1024];
					 int bytesRead   = 0;
					 
					 if(response.getEntity() !=null) {
						 InputStream inputStream = response.getEntity().getContent();
						 
						 BufferedInputStream bis = new BufferedInputStream(inputStream);
						 
						 TaskInfoResponse rsp;
						 
						 // The whole body is read first and then parsed once for the id.
						 ByteArrayOutputStream body = new ByteArrayOutputStream();
						 while ( ( bytesRead = bis.read(buffer)) != -1 ) {
							 body.write(buffer, 0, bytesRead);
						 }
						 if ( body.size() > 0 ) {
							 String chunk = body.toString();
							 log.debug(chunk);
							 
							  rsp =new Gson().fromJson(chunk,TaskInfoResponse.class);
							  
							  // A reply that parses but lacks an id returns null, the same as a
							  // network failure, so callers cannot tell the two apart.
							  if(rsp!= null && rsp.getIdBitacora()!= null) {
								  idBitacora = rsp.getIdBitacora();
							 }
							 
						}
					}
				}
			}
			
		} catch (ClientProtocolException e) {
			// This exception goes only to standard error, not to the supplied logger, and the
			// method still returns null.
			e.printStackTrace();
			 
		}catch (IOException e) {
			e.printStackTrace();
			log.error(e.getMessage(),e );
			 
		}
		finally {
			if(clientPost != null) {
				try {
					clientPost.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return idBitacora;
	}
	
	
	/**
	 * Sends nothing back to the caller. Every outcome, including failures, shows up only in logs
	 * or on standard error.
	 */
	public void registrarFinDeTarea( Long idBitacora , String estatus , String prefixTask , String environment, String observaciones, Logger log){
		
	 
		String url = null;
		CloseableHttpClient clientPost =null;
		
		try {
			
			// A null id, as registrarInicioDeTarea returns on any failure, skips the end
			// registration without any log entry.
			if(idBitacora != null) {
				 
				// The environment is matched like in the start call, but only after the id check.
				// An unknown name returns before any request is built.
				if(DESARROLLO.equals(environment.toUpperCase())) {
					url = "http://tasks-dev.example/registrarFinDeTarea";
				}else if(TEST.equals(environment.toUpperCase())) {
					url = "http://tasks-test.example/registrarFinDeTarea";
				}else if(PRODUCCION.equals(environment.toUpperCase())) {
					url = "http://203.0.113.33:7070/adm/registrarFinDeTarea";
				}else {
					return;
				}
				
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The id is sent as its decimal text, so 42L becomes "42".
				params.add(new BasicNameValuePair("idBitacora", idBitacora.toString()));
				params.add(new BasicNameValuePair("estatus", estatus));
				// The caller's observations travel under the form field name "acciones".
				params.add(new BasicNameValuePair("acciones", observaciones));
				
				clientPost = HttpClientBuilder.create().useSystemProperties().build();
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params));
				CloseableHttpResponse response = clientPost.execute(post);	
				
				 
				
				  log.debug("-----------------------------------------------------");
				  log.debug(prefixTask + " Registrando fin de tarea" );  
				  log.info(prefixTask + " " + response.getStatusLine().getStatusCode());
				  log.debug(prefixTask + " " + response.getStatusLine());
				  log.debug(prefixTask + "----------------------------------------");
				  
				  // The reply is read only on status 200. Other codes are visible only in the
				  // logged status line.
				  if(response.getStatusLine().getStatusCode()==200) {
					  
					  byte[] buffer = new byte[1024];
					  int bytesRead   = 0;
					  
					  if(response.getEntity() !=null) {
						  InputStream inputStream = response.getEntity().getContent();
						  
							  BufferedInputStream bis = new BufferedInputStream(inputStream);
							  // The whole body is parsed only so that it can be logged again as JSON.
							  // Nothing read here changes any state.
							  ByteArrayOutputStream body = new ByteArrayOutputStream();
							  while ( ( bytesRead = bis.read(buffer)) != -1 ) {
								  body.write(buffer, 0, bytesRead);
							  }
							  if ( body.size() > 0 ) {
								  String chunk = body.toString();
								  log.debug(chunk);
								  
								  TaskInfoResponse rsp =new Gson().fromJson(chunk,TaskInfoResponse.class);
								  
								  log.info(new Gson().toJson(rsp));
						 }
					}
				}
			}
			
		} catch (ClientProtocolException e) {
			// As in the start call, this exception is printed to standard error only.
			e.printStackTrace();
			 
		}catch (IOException e) {
			e.printStackTrace();
			log.error(e.getMessage(),e );
			 
		}
		finally {
			if(clientPost != null) {
				try {
					clientPost.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	 
	}
	
	
	
	
	/**
	 * Same flow as getTaskInfo, with the same endpoints, override rules and error messages, but it
	 * logs through an slf4j logger.
	 */
	public TaskInfoResponse getTaskInfoSlf4(TaskInfoRequest taskInfoRequest, org.slf4j.Logger log){
		
		 
		TaskInfoResponse taskInfoResponse = new TaskInfoResponse();
		String prefix = "TASK-INFO | ";
		
		CloseableHttpClient clientPost =null;
		String url = "";
		try {
		
			// Validation happens first, so environment is non-null in every comparison that
			// follows.
			if(taskInfoRequest.getEnvironment() ==null || taskInfoRequest.getPrefixTask() == null || taskInfoRequest.getPrefixTask().length()==0) {
				taskInfoResponse.setStatus(-1);
				taskInfoResponse.setMessage("Faltan parámetros de entrada");
				log.error(prefix +  taskInfoResponse.getMessage() );
				return taskInfoResponse;
			}
			
			if( TaskInfo.DESARROLLO.equals(taskInfoRequest.getEnvironment().toUpperCase() ) ) {
				url = "http://tasks-dev.example/taskInfo";
				// The local override applies in development and test only, the same as in the
				// log4j variant.
				if(taskInfoRequest.getLocalAdmTaskInfo()!=null) {
					url= taskInfoRequest.getLocalAdmTaskInfo();
				}
					
			}else if(TaskInfo.TEST.equals(taskInfoRequest.getEnvironment().toUpperCase()) ) { 
				url = "http://tasks-test.example/taskInfo";
				if(taskInfoRequest.getLocalAdmTaskInfo()!=null) {
					url= taskInfoRequest.getLocalAdmTaskInfo();
				}
			
			}
			else if(TaskInfo.PRODUCCION.equals(taskInfoRequest.getEnvironment().toUpperCase() ) ){ 
				url = "http://203.0.113.33:7070/adm/taskInfo";
			
			}else {
				// An unknown environment returns before any client is created, so the finally
				// block closes nothing.
				taskInfoResponse.setStatus(-1);
				taskInfoResponse.setMessage(taskInfoRequest.getEnvironment()+ " Ambiente no configurado");
				log.error(prefix +  taskInfoResponse.getMessage() );
				return taskInfoResponse;
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("prefixTask", taskInfoRequest.getPrefixTask()));
			
			// Each call builds its own client from JVM system properties and closes it in finally.
			clientPost = HttpClientBuilder.create().useSystemProperties().build();
			  HttpPost post = new HttpPost(url);
			  post.setEntity(new UrlEncodedFormEntity(params));
			  CloseableHttpResponse response = clientPost.execute(post);	
			  
			  
			  log.debug(prefix +"-----------------------------------------------------");
			  log.debug(prefix + "Obteniendo información de la tarea programada");
			  log.debug(prefix + new Gson().toJson(taskInfoRequest) );  
			  log.info(prefix  + response.getStatusLine().getStatusCode());
			  log.debug(prefix  + response.getStatusLine());
			  log.debug(prefix +"----------------------------------------");
			  
			  

				// Only an exact 200 is treated as success. Every other code produces status -1
				// with a fixed message.
				if(response.getStatusLine().getStatusCode()==200) {
					  
					  byte[] buffer = new byte[1024];
					  int bytesRead   = 0;
					  
					  if(response.getEntity() !=null) {
						  InputStream inputStream = response.getEntity().getContent();
						  
							  BufferedInputStream bis = new BufferedInputStream(inputStream);
							  // The reads of up to 1024 bytes are gathered first. The whole body is
							  // then decoded with the platform default charset and parsed as JSON once.
							  ByteArrayOutputStream body = new ByteArrayOutputStream();
							  while ( ( bytesRead = bis.read(buffer)) != -1 ) {
								  body.write(buffer, 0, bytesRead);
							  }
							  if ( body.size() > 0 ) {
								  String chunk = body.toString();
								  log.debug(chunk);
								  
								  // Parsing happens once on the full body, so a JSON document
								  // split across several 1024-byte reads is still read correctly.
								  TaskInfoResponse rsp =new Gson().fromJson(chunk,TaskInfoResponse.class);
								  if(rsp!=null && rsp.getAdmTareaProg()!= null) {
									  Task task = new Task();
									  task.setAppName(rsp.getAdmTareaProg().getAppRefStr());
									  task.setPrefix(rsp.getAdmTareaProg().getTpPrefixStr());
									  task.setCron( rsp.getAdmTareaProg().getTpCronStr());
									  // Enabled only when the state equals ACTIVO.
									  task.setEnabled(ACTIVO.equals( rsp.getAdmTareaProg().getTpEstStr()));
									  task.setDesc(rsp.getAdmTareaProg().getTpDescStr());
									  taskInfoResponse.setTask(task);
								  }else {
									  // Reached when the reply has no task record, or when the
									  // body parses to null.
									  taskInfoResponse.setStatus(-1);
									  taskInfoResponse.setMessage("Tarea no registrada");
								  }
							  }
						  }
					  
					  
				
				}else {
					  taskInfoResponse.setStatus(-1);
					  taskInfoResponse.setMessage("No fue posible relizar la consulta");	
					  log.error(prefix +  taskInfoResponse.getMessage() );
				}
			  
		} catch (ClientProtocolException e) {
		
			// This catch must stay ahead of the IOException catch, because ClientProtocolException
			// extends IOException.
			e.printStackTrace();
			log.error(prefix + e.getMessage() );
			taskInfoResponse.setStatus(-1);
			taskInfoResponse.setMessage(e.getMessage());
		}catch (IOException e) {
			e.printStackTrace();
			log.error(e.getMessage(),e );
			taskInfoResponse.setStatus(-1);
			taskInfoResponse.setMessage(e.getMessage());
		}
		finally {
			if(clientPost != null) {
				try {
					clientPost.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return taskInfoResponse;
	}
	
	
	
	/**
	 * Same as registrarInicioDeTarea but logs through slf4j. It returns null on missing input, an
	 * unknown environment, a non-200 reply, an empty body, an absent id, or an exception.
	 */
	public Long registrarInicio( String prefixTask , String environment, String tipoDeEjecucion, org.slf4j.Logger logslf4j){
		
		// Null is returned for every failure, so callers must check it before passing it to
		// registrarFin.
		Long idBitacora=null;
		String url = null;
		CloseableHttpClient clientPost =null;
		try {
		
			// A missing environment or an empty prefix returns null without any request or log
			// entry.
			if(environment !=null && prefixTask != null && prefixTask.length()>0) {
				 
				if(DESARROLLO.equals(environment.toUpperCase())) {
					url = "http://tasks-dev.example/registrarInicioDeTarea";
				}else if(TEST.equals(environment.toUpperCase())) {
					url = "http://tasks-test.example/registrarInicioDeTarea";
				}else if(PRODUCCION.equals(environment.toUpperCase())) {
					url = "http://203.0.113.33:7070/adm/registrarInicioDeTarea";
				}else {
					// Unknown environments return null before any URL is logged or any client is
					// created.
					return null;
				}
				
				logslf4j.debug("URL:" + url);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("prefixTask", prefixTask));
				// The execution type is sent unchanged next to the task prefix.
				params.add(new BasicNameValuePair("tipoEjecucion",tipoDeEjecucion));
				
				clientPost = HttpClientBuilder.create().useSystemProperties().build();
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params));
				CloseableHttpResponse response = clientPost.execute(post);	
				
				
				logslf4j.debug(prefixTask +"-----------------------------------------------------");
				logslf4j.debug(prefixTask + " Registrando inicio de tarea" );  
				logslf4j.info(prefixTask + " " + response.getStatusLine().getStatusCode());
				logslf4j.debug(prefixTask + " " + response.getStatusLine());
				
				logslf4j.debug(prefixTask +"----------------------------------------");
				
				 
				
				 // A non-200 status leaves idBitacora null, so the caller gets the same null as
				 // for a network error.
				 if(response.getStatusLine().getStatusCode()==200) {
					 
					 byte[] buffer = new byte[1024];
					 int bytesRead   = 0;
					 
					 if(response.getEntity() !=null) {
						 InputStream inputStream = response.getEntity().getContent();
						 
						 BufferedInputStream bis = new BufferedInputStream(inputStream);
						 
						 TaskInfoResponse rsp;
						 
						 // The whole body is read first and then parsed once for the id.
						 ByteArrayOutputStream body = new ByteArrayOutputStream();
						 while ( ( bytesRead = bis.read(buffer)) != -1 ) {
							 body.write(buffer, 0, bytesRead);
						 }
						 if ( body.size() > 0 ) {
							 String chunk = body.toString();
							 logslf4j.debug(chunk);
							 
							  rsp =new Gson().fromJson(chunk,TaskInfoResponse.class);
							  
							  // Only an id found in the parsed reply replaces the initial null.
							  if(rsp!= null && rsp.getIdBitacora()!= null) {
								  idBitacora = rsp.getIdBitacora();
							 }
							 
						}
					}
				}
			}
			
		} catch (ClientProtocolException e) {
			// Printed to standard error only; the slf4j logger does not receive this exception.
			e.printStackTrace();
			 
		}catch (IOException e) {
			e.printStackTrace();
			logslf4j.error(e.getMessage(),e );
			 
		}
		finally {
			if(clientPost != null) {
				try {
					clientPost.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return idBitacora;
	}
	
	
	/**
	 * The slf4j counterpart of registrarFinDeTarea. It sends the id, status and observations, and
	 * reports the outcome only through logs.
	 */
	public void registrarFin( Long idBitacora , String estatus , String prefixTask , String environment, String observaciones, org.slf4j.Logger logslf4j){
		
	 
		String url = null;
		CloseableHttpClient clientPost =null;
		
		try {
			
			// Without an id from registrarInicio, no end registration is attempted.
			if(idBitacora != null) {
				 
				if(DESARROLLO.equals(environment.toUpperCase())) {
					url = "http://tasks-dev.example/registrarFinDeTarea";
				}else if(TEST.equals(environment.toUpperCase())) {
					url = "http://tasks-test.example/registrarFinDeTarea";
				}else if(PRODUCCION.equals(environment.toUpperCase())) {
					url = "http://203.0.113.33:7070/adm/registrarFinDeTarea";
				}else {
					return;
				}
				
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Form fields idBitacora, estatus and acciones carry the id as decimal text, the
				// status, and the observations.
				params.add(new BasicNameValuePair("idBitacora", idBitacora.toString()));
				params.add(new BasicNameValuePair("estatus", estatus));
				params.add(new BasicNameValuePair("acciones", observaciones));
				
				clientPost = HttpClientBuilder.create().useSystemProperties().build();
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params));
				CloseableHttpResponse response = clientPost.execute(post);	
				
				 
				
				  logslf4j.debug("-----------------------------------------------------");
				  logslf4j.debug(prefixTask + " Registrando fin de tarea" );  
				  logslf4j.info(prefixTask + " " + response.getStatusLine().getStatusCode());
				  logslf4j.debug(prefixTask + " " + response.getStatusLine());
				  logslf4j.debug(prefixTask + "----------------------------------------");
				  
				  // Non-200 replies are not read, and nothing signals the failure to the caller.
				  if(response.getStatusLine().getStatusCode()==200) {
					  
					  byte[] buffer = new byte[1024];
					  int bytesRead   = 0;
					  
					  if(response.getEntity() !=null) {
						  InputStream inputStream = response.getEntity().getContent();
						  
							  BufferedInputStream bis = new BufferedInputStream(inputStream);
							  // The reads are collected into one buffer so the whole body is
							  // decoded with the platform default charset and parsed once, only to
							  // be logged again as JSON.
							  ByteArrayOutputStream body = new ByteArrayOutputStream();
							  while ( ( bytesRead = bis.read(buffer)) != -1 ) {
								  body.write(buffer, 0, bytesRead);
							  }
							  if ( body.size() > 0 ) {
								  String chunk = body.toString();
								  logslf4j.debug(chunk);
								  
								  TaskInfoResponse rsp =new Gson().fromJson(chunk,TaskInfoResponse.class);
								  
								  logslf4j.info(new Gson().toJson(rsp));
						 }
					}
				}
			}
			
		} catch (ClientProtocolException e) {
			// Only printed to standard error, without a message on the slf4j logger.
			e.printStackTrace();
			 
		}catch (IOException e) {
			e.printStackTrace();
			logslf4j.error(e.getMessage(),e );
			 
		}
		finally {
			// Runs on every path, including the early return for an unknown environment, where
			// clientPost is still null.
			if(clientPost != null) {
				try {
					clientPost.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	 
	}
	
	

}
