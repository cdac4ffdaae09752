/*
 * Sends a plain key-value map as a service request and hands the reply back as a map. prepare and
 * translate both go through one converter, which defaults to MapInstanceConverter when none is
 * given. Keys and value types in the map decide which request fields get set. The reply's nested
 * structs and lists come back as nested maps and lists of maps.
 */
package com.ixravio.discernabu.utils.millennium_client.impl.delegates;

import com.ixravio.discernabu.utils.millennium_client.ifaces.mapper.IMapInstanceConverter;
import com.ixravio.discernabu.utils.millennium_client.impl.mapper.MapInstanceConverter;
import com.ixravio.system.enterprise.client.AbstractServiceDelegate;
import com.ixravio.system.enterprise.data.Instance;

import java.util.Map;

public class MapProgramDelegate extends AbstractServiceDelegate {

	private Map<String, Object> request;
	private IMapInstanceConverter converter;

	public MapProgramDelegate(Map<String, Object> request, IMapInstanceConverter converter) {
		this.request = request;
		this.converter = converter;
		if (converter == null) {
			this.converter = new MapInstanceConverter();
		}
	}
	
	public MapProgramDelegate(Map<String, Object> request) {
		this(request, null);
	}

	@Override
	public void prepare(Instance req) {
		// Conversion failures are printed and rethrown, so a partly filled request is not sent.
		try {
			converter.mapToInstance(request, req);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Request map could not be converted", e);
		}		
	}

	@Override
	public Object translate(Instance instance) {
		// Only fields declared on the reply instance appear in the returned map.
		return converter.instanceToMap(instance);		
	}

}
