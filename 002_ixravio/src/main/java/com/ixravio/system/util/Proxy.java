package com.ixravio.system.util;

/**
 * In the event that you're annotating an object with another API and it is
 * conceivable that the {@code com.ixravio.system.util} API can be introduced
 * upstream, then implement {@code Proxy} in your class. This can be used to help
 * overcome our API dependency issue.
 *
 * @param <A>
 *            the object being proxied
 */
public interface Proxy<A> {
	/**
	 * This method provides the proxied object for the entity, but hides the
	 * actual type to reduce dependency upon the {@code com.ixravio.system.util}
	 * API.
	 *
	 * @return the object being proxied
	 */
	A getProxiedObject();
}
