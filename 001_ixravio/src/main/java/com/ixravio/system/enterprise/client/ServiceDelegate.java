/*
 * Callbacks for a service call: begin with the call, prepare the request instance, translate the
 * reply into T, report an error and end.
 */
package com.ixravio.system.enterprise.client;

import com.ixravio.system.enterprise.data.Instance;

public interface ServiceDelegate<T>
{
	public void begin ( ServiceCall<T> call );

	public void prepare ( Instance req );

	public T translate ( Instance rep );

	public void error ( Exception e );

	public void end (  );
}
