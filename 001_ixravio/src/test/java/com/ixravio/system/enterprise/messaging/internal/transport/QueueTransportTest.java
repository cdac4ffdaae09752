/*
 * Checks three parts of the queue transport without contacting a queue manager: the names a queue
 * factory builds for one service under different exchange patterns and roles, how a failed send is
 * classified and described, and the error raised for a domain with no queue manager. The naming
 * test uses the factory resolved for qtest.ixravio.test. The last test goes through the public
 * client connector, so it follows the path from domain resolution to queue-factory lookup.
 */
package com.ixravio.system.enterprise.messaging.internal.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mq.MQException;
import com.ibm.mq.jms.MQQueue;
import com.ixravio.system.enterprise.messaging.ClientConnector;
import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.ExchangePattern;
import com.ixravio.system.enterprise.messaging.TransportException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.enterprise.messaging.queue.QueueFactory;
import com.ixravio.system.enterprise.messaging.queue.QueueFactoryResolver;
import com.ixravio.system.enterprise.messaging.queue.QueueRole;


import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Queue;

import org.junit.Test;

/**
 * The queue transport as far as it runs without a queue manager (the test settings name one for
 * qtest.ixravio.test at a loopback port that is never contacted, and none for dtest.ixravio.test).
 */
public class QueueTransportTest {

  /**
   * Wraps an MQException with the given reason code, and completion code 2, as the linked
   * exception of a JMSException. isServiceQueueUnavailable gives different answers for different
   * codes in this wrapper, so it reads the linked reason code.
   */
  private static JMSException sendFailure(int reasonCode) {
    JMSException e = new JMSException("send failed");
    e.setLinkedException(new MQException(2, reasonCode, null));
    return e;
  }

  /**
   * Works only on queues that are MQQueue instances; any other Queue implementation throws
   * ClassCastException here.
   */
  private static String name(Queue queue) {
    return ((MQQueue) queue).getBaseQueueName();
  }

  @Test
  public void queueNamesFollowThePatternAndRole() throws Exception {
    // Takes the first factory from the iterator; the test settings name one queue manager for this
    // domain.
    QueueFactory factory = QueueFactoryResolver.getInstance()
        .resolve(EnterpriseDomainResolver.getInstance().resolve("qtest.ixravio.test")).next();
    String oneWay = name(factory.getRequestQueue("orders", ExchangePattern.RDM));
    assertTrue(oneWay, oneWay.endsWith(".ORDERS"));
    // Derives the prefix from the one-way name, e.g. "P.ORDERS" gives "P.", so the assertions
    // below hold whatever prefix the settings produce.
    String prefix = oneWay.substring(0, oneWay.length() - "ORDERS".length());
    // The service name "Orders" is upper-cased in the queue name; a client request under RR gets
    // the SSREQ segment after the prefix.
    assertEquals(prefix + "SSREQ.ORDERS", name(factory.getQueue("Orders", QueueRole.CLIENT_REQUEST, ExchangePattern.RR, null)));
    assertEquals(prefix + "SSREP.ORDERS", name(factory.getReplyQueue("orders", ExchangePattern.RR)));
  }

  @Test
  public void missingServiceQueuesFallBackToTheBus() {
    // Three reason codes and an InvalidDestinationException count as a missing service queue;
    // another code or a JMSException with no linked exception does not.
    assertTrue(QueueAssistant.isServiceQueueUnavailable(sendFailure(2051)));
    assertTrue(QueueAssistant.isServiceQueueUnavailable(sendFailure(2268)));
    assertTrue(QueueAssistant.isServiceQueueUnavailable(sendFailure(2266)));
    assertTrue(QueueAssistant.isServiceQueueUnavailable(new InvalidDestinationException("gone")));
    assertFalse(QueueAssistant.isServiceQueueUnavailable(sendFailure(2059)));
    assertFalse(QueueAssistant.isServiceQueueUnavailable(new JMSException("no cause")));
    // The descriptive message ends with a hint naming the endpoint's service and domain.
    String message = QueueAssistant.getDescriptiveMessage(sendFailure(2051), new Endpoint("orders", "dtest.ixravio.test", ExchangePattern.RR));
    assertTrue(message, message.endsWith("Check the queues of service orders of domain dtest.ixravio.test: the queue manager reports a misconfiguration."));
  }

  @Test
  public void aDomainWithoutQueueManagersHasNoQueueFactories() {
    try {
      // The short name "dtest" is qualified before lookup, which is why the cause message names
      // dtest.ixravio.test.
      ClientConnector.getInstance().invoke(new NullMessage(7), new Endpoint("orders", "dtest", ExchangePattern.RDM));
      fail();
    } catch (TransportException e) {
      assertEquals("No Queue Factories were resolved for dtest.ixravio.test", e.getCause().getMessage());
    }
  }
}
