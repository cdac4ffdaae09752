/*
 * Walks a nested map-and-list tree one step at a time. get(String) moves into a child map, or into
 * a list while keeping the current map. get(int) then picks one map from that list. val returns a
 * raw value from the current map and fails if that map is null.
 */
package com.ixravio.discernabu.utils.millennium_client.impl.mapper;

import com.ixravio.discernabu.utils.millennium_client.ifaces.mapper.IMapReader;

import java.util.List;
import java.util.Map;

public class MapReader implements IMapReader {
	private Map<String, Object> map;
	private List<Map<String, Object>> list;
	
	public MapReader(Map<String, Object> map, List<Map<String, Object>> list) {
		this.setMap(map);
		this.list = list;
	}

	public MapReader(Map<String, Object> map) {
		this(map, null);
	}

	@Override
	public IMapReader get(int i) throws Exception {
		if (list == null) {
			throw new Exception("Cannot get element, since the list is null.");
		}
		// The returned reader holds no list, so a further get(int) on it throws.
		return new MapReader(list.get(i));
	}

	@Override
	public IMapReader get(String fieldName) {
		Object item = getMap().get(fieldName);
		if (item instanceof List) {
			// The reader keeps the parent map, so val on it still reads the parent's fields.
			return new MapReader(getMap(), (List<Map<String, Object>>) item);
		}
		else {
			// A missing key gives a reader with a null map, which val then rejects; a value that
			// is neither a list nor a map fails the cast.
			return new MapReader((Map<String, Object>) getMap().get(fieldName));
		}
	}

	@Override
	public Object val(String fieldName) throws Exception {
		if (getMap() == null) {
			throw new Exception("Could not get value for '" + fieldName + "': the map is null");
		}
		return getMap().get(fieldName);
	}
	
	@Override
	public Map<String, Object> getMap() {
		return map;
	}
	
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

}
