package com.ixravio.discernabu.utils.millennium_client.impl.exceptions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RunProgramException extends Exception {

	private String programName;
	private String domain;
	private String user;
	private String error;
	private String originalMessage;
	private List<String> allErrors = new ArrayList<String>();
	
	/**
	 * Reads the private fields name, domain and user of the wrapped exception by reflection; if
	 * any is missing the original exception is rethrown instead.
	 */
	public RunProgramException(Exception originalException) throws Exception {
		super(originalException); 
		try {
			this.programName = (String) getFieldValue(originalException, "name");
			this.domain = (String) getFieldValue(originalException, "domain");
			this.user = (String) getFieldValue(originalException, "user");
			originalMessage = originalException.getMessage();
			
			// Gets the first error, from the cause
			error = (String) originalException.getCause().getMessage();
			
			// Now it starts at the cause of the exception to fill up a list of all errors
			getAllErrors((Exception) originalException.getCause());

		}
		catch (NoSuchFieldException e) {
			throw originalException;
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the chained "next" field of each exception until it is null, adding each message in
	 * order; the starting exception's own message is not added. Only script exceptions chain
	 * through "next": an exception without the field ends the chain.
	 */
	private void getAllErrors(Exception e) throws NoSuchFieldException, IllegalAccessException {
		Object next;
		try {
			next = getFieldValue(e, "next");
		}
		catch (NoSuchFieldException end) {
			return;
		}
		if (next == null) {
			return;
		}
		Exception nexte = (Exception) next;
		getAllErrors().add(nexte.getMessage());
		getAllErrors(nexte);
	}
	
	@Override
	public String getMessage() {
		String msg = "";
		msg += "\r\nError: " + error + "\r\n";
		msg += "Program: " + programName + "\r\n";
		msg += "Domain: " + domain + "\r\n";
		msg += "User: " + user + "\r\n";
		msg += "\r\n";
		msg += "--------------------------------- \r\n";
		msg += "COMPLETE ERROR OUTPUT \r\n";
		msg += "--------------------------------- \r\n";
		msg += originalMessage + "\r\n";
		for (String error : getAllErrors()) {
			msg += error + "\r\n";
		}
		msg += "======= END OF ERROR OUTPUT ======= \r\n";
		return msg;
	}
	
	/**
	 * Allows accessing fields that are private
	 * @param obj an object containing unknown fields
	 * @param field name of field
	 * @return the value of the field
	 * @throws NoSuchFieldException
	 * @throws IllegalAccessException
	 */
	private Object getFieldValue(Object obj, String field) throws NoSuchFieldException, IllegalAccessException {
		Field f = obj.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(obj);
	}

	public List<String> getAllErrors() {
		return allErrors;
	}
}
