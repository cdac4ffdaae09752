/*
 * Exposes a remote connection and its compiler as HTTP actions, chosen by the first path segment
 * after /mil. service dispatches each request to one handler, which reads request parameters,
 * calls an IMilleniumConnection or a MilleniumCompiler built on it, and writes plain text or
 * hand-built JSON. A single connection is kept in the servlet context attribute "connection" and
 * shared by all requests. login and firstTimeLogin set it, and getConnection creates one on first
 * use.
 */
package com.ixravio.mpagedev.utils.millennium_proxy;

import com.ixravio.discernabu.utils.millennium_client.ifaces.IMilleniumConnection;
import com.ixravio.discernabu.utils.millennium_client.ifaces.compiler.ICompilationResult;
import com.ixravio.discernabu.utils.millennium_client.ifaces.compiler.IMilleniumCompiler;
import com.ixravio.discernabu.utils.millennium_client.ifaces.mapper.IMessage;
import com.ixravio.discernabu.utils.millennium_client.impl.MilleniumConnection;
import com.ixravio.discernabu.utils.millennium_client.impl.compiler.MilleniumCompiler;
import com.ixravio.discernabu.utils.millennium_client.impl.mapper.Message;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.login.LoginException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.boon.json.ObjectMapper;
import org.boon.json.implementation.ObjectMapperImpl;

public class MillenniumProxyServlet extends HttpServlet {
	
	/**
	 * Logs in only when no connection is stored, then caches it in the context so that later calls
	 * and other actions reuse it.
	 */
	private IMilleniumConnection getConnection() throws LoginException{
		ServletContext ctx = getServletConfig().getServletContext();
		IMilleniumConnection con = (IMilleniumConnection) ctx.getAttribute("connection");
		if ( con == null ){
			con = new MilleniumConnection();
			con.login("example_user", "PASSWORD_PLACEHOLDER", "example_domain");
			ctx.setAttribute("connection", con );
		}
		return con;
	}
	
	/**
	 * Escapes text for a JSON string literal, and the order of the replacements matters. An
	 * already-escaped \" first gains a backslash and then has its quote escaped, giving \\\",
	 * which decodes back to \". A bare a"b becomes a\"b.
	 */
	private String formatJsonResponse(String str){
		return str.replace("\\\"", "\\\\\"")
				.replace("\"", "\\\"")
				.replace("\r\n","\\n")
				.replace("\n","\\n")
				.replace("\t", "\\t");
	}
	
	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// getPathInfo is the part after /mil, so "/compile/x" splits into "", "compile" and "x",
		// and args[1] holds the action name.
		String[] args = request.getPathInfo().split("/");
		try{
			if ( args[1].equals("program")){
				program(request,response);
				return;
			}else if ( args[1].equals("mpage")){
				mpage(request, response);
				return;
			}else if ( args[1].equals("reports")){
				reports(request, response);
				return;
			}else if ( args[1].equals("login")){
				login(request, response);
				return;
			}else if ( args[1].equals("firstTimeLogin")){
				firstTimeLogin(request, response);
				return;
			}else if ( args[1].equals("loginInfo")){
				loginInfo(request, response);
				return;
			}else if ( args[1].equals("compile") ){
				compile(request,response);
				return;
			}else if ( args[1].equals("save")){
				save(request,response);
				return;
			}
		}catch(Exception e){
			throw new ServletException(e);
		}
		response.getOutputStream().print("Could not find action: " + args[1]);	
	}
	
	/**
	 * Logs in with the user, password and domain parameters, and only on success replaces the
	 * shared connection. A failure writes a JSON error and leaves the stored connection as it was.
	 */
	private void login(HttpServletRequest request,HttpServletResponse response){
		try{
			IMilleniumConnection con = new MilleniumConnection();
			con.login(request.getParameter("user"), request.getParameter("password"), request.getParameter("domain"));
			ServletContext ctx = getServletConfig().getServletContext();
			ctx.setAttribute("connection", con);
			response.getOutputStream().print("{ \"status\": \"success\" }");
		}catch(Exception e){
			try {
				response.getOutputStream().print("{ \"status\": \"error\", \"message\": \"" + e.getMessage() + "\"}");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();			
		}
	}
	
	/**
	 * Logs in only when no connection is stored yet, otherwise it answers in plain text.
	 */
	private void firstTimeLogin(HttpServletRequest request,HttpServletResponse response){
		try{
			ServletContext ctx = getServletConfig().getServletContext();
			IMilleniumConnection con = (IMilleniumConnection) ctx.getAttribute("connection");
			if ( con != null ){
				response.getOutputStream().print("User is already logged in.");
				return;
			}
			login(request,response);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The program name is the last URL segment, so .../mil/reports/abc gives abc, and a missing
	 * blobIn becomes empty. The reply is typed as JSON only when it starts with "{", and errors go
	 * to stderr with no response body.
	 */
	private void reports(HttpServletRequest request,HttpServletResponse response){
		String params = request.getParameter("parameters");
		String blobIn = request.getParameter("blobIn");
		String url = request.getRequestURL().toString();
		String programName = url.substring(url.lastIndexOf("/") + 1);
		if ( blobIn == null ){
			blobIn = "";
		}
		try{
			String reply = getConnection().runMPage(programName, params, blobIn);
			if ( reply.startsWith("{") ){
				response.setContentType("application/json");
			}
			response.getOutputStream().print(reply);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the "request" parameter into an IMessage, runs the named program and writes the reply
	 * back as JSON. Any failure writes only the exception message.
	 */
	private void program(HttpServletRequest request,HttpServletResponse response) throws IOException{
		String requestJson = request.getParameter("request");
		String url = request.getRequestURI();
		String programName = url.substring(url.lastIndexOf("/") + 1);
		try{
			IMessage msg = jsonToMessage( requestJson);
			IMessage reply = getConnection().runProgram(programName,msg);
			String replyStr = messageToJson(reply);
			response.getOutputStream().print(replyStr);
		}catch(Exception e){
			response.getOutputStream().print(e.getMessage());
		}
	}

	/**
	 * Like reports, but reads its parameters from "request", sends an empty blob and prints the
	 * elapsed time to stdout. Dividing nanoseconds by 1,000,000 gives milliseconds, so 2,500,000
	 * ns prints 2.5.
	 */
	private void mpage(HttpServletRequest request, HttpServletResponse response) throws IOException {
    	long start = System.nanoTime();
		String params = request.getParameter("request");
		String url = request.getRequestURI();
		String programName = url.substring(url.lastIndexOf("/") + 1);
		try{
			String reply = getConnection().runMPage(programName,params,"");
			response.getOutputStream().print(reply);
			long end = System.nanoTime();
			double diff = (end - start)/1000000.0;
			System.out.println("Total time: " + diff);
		}catch(Exception e){
			response.getOutputStream().print(e.getMessage());
		}
	}

	/**
	 * Only exceptions from compiler.save become a JSON "exception" reply, while a getConnection
	 * failure propagates to service.
	 */
	private void save(HttpServletRequest request, HttpServletResponse response) throws Exception{
		IMilleniumCompiler compiler = new MilleniumCompiler( getConnection() );
		String dir  = request.getParameter("ccldir");
		String filename = request.getParameter("filename");
		String contents = request.getParameter("contents");
		response.setContentType("application/json");
		try{
			compiler.save(dir, filename , contents);	
		}catch(Exception e){
			response.getOutputStream().print("{\"exception\": \"" + e.getMessage() + "\"}");
			return;
		}
		response.getOutputStream().print("{\"success\":true}");
		
	}

	private void compile(HttpServletRequest request, HttpServletResponse response) throws Exception {
		IMilleniumCompiler compiler = new MilleniumCompiler( getConnection() );
		String dir  = request.getParameter("ccldir");
		String filename = request.getParameter("filename");
		String contents = request.getParameter("contents");
		// Compile errors arrive inside the result, not as exceptions. Each error and warning is
		// escaped and joined with commas, so two errors give ["a","b"] and none give [].
		ICompilationResult result = compiler.compile(dir, filename , contents);
		String json = "{";
		json += "\"costInfo\": \"" + result.getCostInfo() + "\",";
		json += "\"failed\": " + (result.hasFailed()?"true":"false")+ ","; 
		String errors = "";
		for (String error : result.getErrors()) {
			if ( errors.length() != 0 ) errors +=",";
			errors += "\"" + formatJsonResponse(error) + "\"";
		}
		json += "\"errors\": [" + errors+ "],"; 
		String warnings = "";
		for (String warning : result.getWarnings()) {
			if ( warnings.length() != 0 ) warnings +=",";
			warnings += "\"" + formatJsonResponse(warning) + "\"";
		}
		json += "\"warnings\": [" + warnings+ "],"; 
		json += "\"listing\": \"" + formatJsonResponse(result.getListing()) + "\"}"; 
		
		response.setContentType("application/json");

		response.getOutputStream().print(json);
		

	}

	/**
	 * Reads the stored attribute directly instead of calling getConnection, so this action never
	 * triggers a login.
	 */
	private void loginInfo(HttpServletRequest request, HttpServletResponse response) throws Exception{
    	
		ServletContext ctx = getServletConfig().getServletContext();
		
		IMilleniumConnection con = (IMilleniumConnection) ctx.getAttribute("connection");
		String reply = "{\"username\":\"" + con.getUsername() + "\", \"domain\":\"" + con.getDomain() + "\"}";
		response.setContentType("application/json");

		response.getOutputStream().print(reply);
    	
	}

	/**
	 * The parsed JSON map becomes the message contents, and the parse time in milliseconds is
	 * printed to stdout.
	 */
	private IMessage jsonToMessage(String json){
		long start = System.nanoTime();
		ObjectMapper mapper = new ObjectMapperImpl();
		Map<String,Object> contents = mapper.readValue(json, Map.class);
		IMessage msg = new Message(contents);
		long end = System.nanoTime();
		double diff = (end - start)/1000000.0;
		System.out.println("jsonToMessage: "+ diff);
		return msg;
	}
	
	/**
	 * Serializes only the contents map, the inverse of jsonToMessage.
	 */
	private String messageToJson(IMessage msg){
		ObjectMapper mapper = new ObjectMapperImpl();
		return mapper.writeValueAsString(msg.getContents());
	}
	
}
