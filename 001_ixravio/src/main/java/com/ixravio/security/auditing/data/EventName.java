package com.ixravio.security.auditing.data;

import java.io.Serializable;

/**
 * The name and type of an auditable event, such as "Logon Attempt" of type "Security".
 */
public final class EventName implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String eventName;

	private final String eventType;

	public EventName(String eventName, String eventType)
	{
		this.eventName = eventName;
		this.eventType = eventType;
	}

	public String getEventName()
	{
		return eventName;
	}

	public String getEventType()
	{
		return eventType;
	}
}
