/*
 * Registers a standard MBean through MBeans.register and checks on the platform MBean server that
 * it is registered, exposes its attribute, and is gone after unregister.
 */
package com.ixravio.system.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * MBeans.register with no exporter service provider: the platform MBean server.
 */
public class MBeansTest {

	/**
	 * Under the standard MBean convention, the interface is named after the class plus "MBean",
	 * and the getter getCount becomes the attribute "Count".
	 */
	public interface CounterMBean {
		int getCount();
	}

	public static class Counter implements CounterMBean {
		public int getCount() {
			return 42;
		}
	}

	@Test
	public void registersOnThePlatformServer() throws Exception {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("com.ixravio.test:type=Counter");
		Registration registration = MBeans.register(new Counter(), name);
		assertTrue(server.isRegistered(name));
		// getAttribute returns an Integer, which compares equal to the boxed 42.
		assertEquals(42, server.getAttribute(name, "Count"));
		registration.unregister();
		assertFalse(server.isRegistered(name));
	}
}
