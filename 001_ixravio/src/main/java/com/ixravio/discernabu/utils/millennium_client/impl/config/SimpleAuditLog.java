/*
 * Writes each audit event as a block between start and end marker lines: the context name, the
 * event name, then the name and string value of every data item in iteration order.
 */
package com.ixravio.discernabu.utils.millennium_client.impl.config;

import com.ixravio.security.auditing.AuditContext;
import com.ixravio.security.auditing.AuditLog;
import com.ixravio.security.auditing.data.AuditData;
import com.ixravio.security.auditing.data.EventName;
import com.ixravio.security.auditing.data.Status;
import com.ixravio.security.auditing.exception.AuditException;

import java.util.Collection;

/**
 * Audit log that prints audit events to standard output.
 */
public class SimpleAuditLog extends AuditLog {

	public SimpleAuditLog() {
		super();
	}

	@Override
	public void log(AuditContext context, EventName eventName, Status status, Collection<AuditData> data) throws AuditException {
		System.out.println("-- AUDIT --");
		System.out.println(context.getContextName());
		System.out.println(eventName.getEventName());
		// An empty data collection yields only the context and event names between the markers.
		for(AuditData dt : data){
			System.out.println(dt.getName());
			System.out.println(dt.asString());
		}
		System.out.println("-- /AUDIT --");
	}	
}
