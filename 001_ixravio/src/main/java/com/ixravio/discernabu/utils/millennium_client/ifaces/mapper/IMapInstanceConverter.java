/*
 * Converts an Instance into a String-keyed map and fills an Instance from such a map; only filling
 * declares a checked exception.
 */
package com.ixravio.discernabu.utils.millennium_client.ifaces.mapper;

import com.ixravio.system.enterprise.data.Instance;

import java.util.Map;

/**
 * Converter for Instances to Map and vice-versa
 *
 */
public interface IMapInstanceConverter {
    public void mapToInstance(Map<String, Object> map, Instance inst) throws Exception;
    public Map<String, Object> instanceToMap(Instance inst);
}
