package com.ixravio.discernabu.utils.millennium_client.ifaces.mapper;

import java.util.Map;

/**
 * MapReader abstraction
 *
 */
public interface IMapReader {
    /**
     * Get the element at the given index of the Map list
     * @param i index of the element
     * @return the element at the given index
     */
    public IMapReader get(int i) throws Exception;

    /**
     * Get the specified Map
     * @param name
     * @return the Map by the specified key
     */
    public IMapReader get(String name);

    /**
     * Get Map contents
     */
    public Map<String, Object> getMap();

    /**
     * Getter
     * @param key Property to access
     * @return The value of requested property
     * @throws Exception When the property can't be read
     */
    public Object val(String key) throws Exception;
}
