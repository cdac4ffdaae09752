package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.ExchangePattern;
import com.ixravio.system.i18n.util.MessageFormatter;
import com.ibm.mq.MQException;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;

/**
 * Assists the other classes in dealing with queue operations and errors.
 * 
 */
class QueueAssistant {

	/**
	 * Private constructor for utility class.
	 */
	private QueueAssistant() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the most descriptive of the {@code Throwable}s both wrapped and underlying in the JMSException. The reason
	 * this method is needed is that WebSphere MQ sets the linked exceptions inside all of its thrown JMSExceptions.
	 * 
	 * @param exception
	 *            the JMSException to query for its linked exception.
	 * @return null if exception was null or the JMSException's own or linked exceptions falling back on just the
	 *         JMSException.
	 */
	static Throwable getDescriptiveException(JMSException exception) {
		if (exception == null)
			return null;

		Exception linked = exception.getLinkedException();
		// Prefers the linked exception whenever there is one and falls back to the JMSException
		// itself.
		return linked != null ? linked : exception;
	}

	/**
	 * Returns a general message that should include useful information plus provide a logical deduction as to what may
	 * have caused the failure.
	 * 
	 * @param exception
	 *            the exception to query for its message, linked exceptions etc.
	 * @param endpoint
	 *            the endpoint last used in the transaction.
	 * @return null or a descriptive string containing best effort user interpretation.
	 */
	static String getDescriptiveMessage(JMSException exception, Endpoint endpoint) {
		if (exception == null)
			return null;

		// Starts empty, so the result gains no hint unless the conditions below hold.
		String misConfiguredDomainMessage = "";
		Exception cause = exception.getLinkedException();
		if (cause instanceof MQException) {
			MQException mqCause = (MQException) cause;
			// The hint is added only for the RR pattern when the linked MQ reason code is 2051 or
			// 2268.
			if (endpoint.getExchangePattern() == ExchangePattern.RR
					&& (mqCause.reasonCode == 2051 || mqCause.reasonCode == 2268)) {
				misConfiguredDomainMessage = getMisconfiguredMessage(endpoint);
			}
		}

		// cause may be null here and is then printed as the text "null".
		return exception.toString() + "(" + exception.getErrorCode() + "): " + cause + " "
				+ misConfiguredDomainMessage;
	}

	/**
	 * Returns a message string explaining how to check for misconfigured queues.
	 * 
	 * @param endpoint
	 *            endpoint which resulted in the exception.
	 * @return null or a descriptive string containing best effort user interpretation.
	 */
	static String getMisconfiguredMessage(Endpoint endpoint) {
		return MessageFormatter.formatMessageByKey(QueueAssistant.class.getName() + ".check_extraneous_queues",
				endpoint.getService(), endpoint.getDomain());
	}

	/**
	 * Determines whether a {@code JMSException} thrown during a send method call indicates a probable misconfiguration
	 * of the queue system. The following situations are contemplated:
	 * <ol>
	 * <li>if the exception has a linked {@code MQException} and the reason code is 2051, 2268 or 2266
	 * <li>the exception is of the type {@code InvalidDestinationException}
	 * </ol>
	 * 
	 * @param sendException
	 *            The JMS exception thrown by a send operation
	 * @return true if the exception indicates a service's queue is missing and should be added to the Queue Discovery
	 *         mechanism
	 */
	static boolean isServiceQueueUnavailable(JMSException sendException) {
		// Checked first because it needs no linked exception.
		if (sendException instanceof InvalidDestinationException) {
			return true;
		}

		// See if there is an underlying MQ exception with the correct reason code
		Throwable linked = sendException.getLinkedException();
		if (!(linked instanceof MQException)) {
			return false;
		}
		// Unlike getDescriptiveMessage, this also accepts 2266 and ignores the exchange pattern.
		int reasonCode = ((MQException) linked).reasonCode;
		return (reasonCode == 2051
				|| reasonCode == 2268
				|| reasonCode == 2266);
	}

}
