package com.ixravio.system.enterprise.messaging.queue;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class QueueRole implements Serializable, Comparable<QueueRole>{
    
    private static final long serialVersionUID = 1L;

    /**
     * Maps names to constants for valueOf and for restoring deserialized instances.
     */
    private static final Map<String, QueueRole> VALUES_MAP = new HashMap<String, QueueRole>(6);
    
    /**
     * Sized for exactly the three constants below; adding a constant means resizing this array.
     */
    private static final QueueRole[] VALUES_ARRAY = new QueueRole[3];

/**
 * The value of the queue is the role of the client for request messages.
 */
    public static final QueueRole CLIENT_REQUEST = new QueueRole(0, "CLIENT_REQUEST");
    
/**
 * The value of the queue is the role of the client for reply messages.
 */    
    public static final QueueRole CLIENT_REPLY = new QueueRole(1, "CLIENT_REPLY");
    
/**
 * The value of the queue is the role of the server for request messages.
 */    
    public static final QueueRole SERVER_REQUEST = new QueueRole(2, "SERVER_REQUEST");

    
    
    static{
        // This block runs after the constant initializers above, so the constants are already
        // built here.
        VALUES_MAP.put(CLIENT_REQUEST.name(), CLIENT_REQUEST);
        VALUES_ARRAY[0] = CLIENT_REQUEST;

        VALUES_MAP.put(CLIENT_REPLY.name(), CLIENT_REPLY);
        VALUES_ARRAY[1] = CLIENT_REPLY;

        VALUES_MAP.put(SERVER_REQUEST.name(), SERVER_REQUEST);
        VALUES_ARRAY[2] = SERVER_REQUEST;

    }
        /**
    * Returns a copy of the the enumerated values.
    * @return A QueueRole array containing the enumerated values.
    */
    public static QueueRole[] values(){
        return VALUES_ARRAY.clone();
    }

    /**
    * Returns the enumerated element value matching the string.
    *
    * @param name The name of the enumerated element to look up.
    * @return The enumerated element corresponding to the string's value or null if not found.
    */
    public static QueueRole valueOf(String name){
        // Returns null for an unknown name or for null, and does not throw.
        return (QueueRole)VALUES_MAP.get(name);
    }
    
    /**
     * The ordinal is transient and is not serialized; readResolve restores the real constant by
     * name, which brings back its ordinal.
     */
    private final transient int ordinal;
    private final String name;

    private QueueRole(int ordinal, String name){
        this.ordinal = ordinal;
        this.name = name;
    }

    public String name(){
        return this.name;
    }

    public int ordinal(){
        return this.ordinal;
    }

    /**
     * Orders constants by declaration: CLIENT_REQUEST, then CLIENT_REPLY, then SERVER_REQUEST.
     */
    public int compareTo(QueueRole obj) throws ClassCastException {
        if (ordinal < obj.ordinal)
            return -1;
        else if (ordinal > obj.ordinal)
            return 1;
        else return 0;
    }

    /**
     * Identity equality and hashing are correct only because each constant exists once, which
     * readResolve preserves.
     */
    public int hashCode(){
        return super.hashCode();
    }

    public boolean equals(Object obj){
        return super.equals(obj);
    }

    public String toString(){
        return this.name;
    }

    /**
     * Cloning is refused so that no second instance of a constant can exist.
     */
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Swaps a deserialized copy for the canonical constant; an unknown name fails with
     * InvalidObjectException.
     */
    private Object readResolve() throws ObjectStreamException {
        Object match = VALUES_MAP.get(this.name);
        if (match == null){
            throw new InvalidObjectException("An unexpected name, " + this.name + ", for the QueueRole enum was encountered.");
        }
        return match;
    }
}
