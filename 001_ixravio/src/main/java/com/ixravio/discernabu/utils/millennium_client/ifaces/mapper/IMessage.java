/*
 * Extends map reading with a failure check, a verbose status string and direct access to the
 * underlying contents map.
 */
package com.ixravio.discernabu.utils.millennium_client.ifaces.mapper;

import java.util.Map;

public interface IMessage extends IMapReader {
    String getVerboseStatusString() throws Exception;

    /**
     * @return Reference to the message contents
     */
    Map<String, Object> getContents();
    
    boolean isFailed() throws Exception;
}
