package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.util.ArrayMap;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Map;

/**
 * Represents the type of transport used by clients and services.<br>
 * <br>
 * Currently, there are two mechanisms:
 * <ul>
 *   <li>{@link #BUS BUS}: Represents both a protocol and mechanism that uses the bus.</li>
 *   <li>{@link #QUEUE QUEUE}: Represents a protocol and mechanism that uses a queueing
 *   technology (JMS).</li>
 * </ul>
 */
final class TransportMechanism implements Serializable, Comparable<TransportMechanism> {
    /**
     * Indicates an endpoint that has the SystemBus protocol.
     */
    public static final TransportMechanism BUS = new TransportMechanism("BUS", 0);

    /**
     * Indicates an endpoint that has the Queue protocol.
     */
    public static final TransportMechanism QUEUE = new TransportMechanism("QUEUE", 1);

    /**
     * Make serialization/deserialization work correctly with this enum type.
     */
    private static final long serialVersionUID = 9077364132455262842L;

    /**
     * Information needed to contruct/reconstruct a local TransportMechanism
     */
    private final transient String name;
    /**
     * Not final because readObject has to restore it; the name is transient and is not written to
     * the stream.
     */
    private transient int ordinal;

    /**
     * Constructs this enum constant.
     * @param ident the enum's identifier.
     * @param ordinal the position of the enum constant in the enum's declaration.
     */
    private TransportMechanism(String ident, int ordinal) {
        this.name = ident;
        this.ordinal = ordinal;
    }

    /**
     * Returns the name of this enum constant.
     * @return the name of this enum constant.
     */
    public final String name() {
        return this.name;
    }

    /**
     * Returns the ordinal of this enum constant.
     * @return the ordinal of this enum constant.
     */
    public final int ordinal() {
        return this.ordinal;
    }

    /**
     * Returns the name of this enum constant.
     * @return the name of this enum constant.
     */
    public String toString() {
        return this.name;
    }

    /**
     * Compares this object with the specified object for order.
     * Returns a negative integer, zero, or a positive integer as this object
     * is less than, equal to, or greater than the specified object.<br>
     * <br>
     * Enum constants are only comparable to other enum
     * constants of the same enum type; and this method will compare them
     * based on their ordinal.
     * @return a negative integer, zero, or a positive integer as this object
     * is less than, equal to, or greater than the specified object.
     */
    public int compareTo(TransportMechanism object) throws ClassCastException {
        // Throws NullPointerException on a null argument; with BUS at 0 and QUEUE at 1, BUS sorts
        // first.
        return (ordinal < object.ordinal ? -1
                : (ordinal > object.ordinal ? 1 : 0));
    }

    /**
     * Returns the enum constant of the specified enum type with the
     * specified name. The name must match exactly an identifier used to
     * declare an enum constant in the type.
     * @param name the name of the constant to return.
     * @return the enum constant with said name, or <code>null</code> if there is none.
     * @see #toString()
     */
    public static TransportMechanism valueOf(String name) {
        return names.get(name);
    }

    /**
     * Returns an array containing the constants of this enum type, in the order they're
     * declared. This method may be used to iterate over the constants.
     * @return an array of the constants of this enum type, in the order they're declared.
     */
    public static TransportMechanism[] values() {
        // We want the constants to be immutable, and this helps enforce that guarantee.
        return (TransportMechanism[]) values.clone();
    }

    /**
     * Serializes the TransportMechanism in a manner such that the exact instance will
     * be reconstructed upon deserialization.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Only the ordinal is written; readResolve uses it to map back to the shared constant, so
        // == comparisons keep working after deserialization.
        out.writeInt(this.ordinal);
    }

    /**
     * Deserializes the TransportMechanism in a manner such that the exact instance will
     * be reconstructed.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.ordinal = in.readInt();
    }

    /**
     * Convert a serialized TransportMechanism to its runtime-correct counterpart.
     */
    protected Object readResolve() throws ObjectStreamException {
        // Ordinals are checked against the values array, so only 0 and 1 are accepted for the two
        // constants.
        if (this.ordinal < 0 || this.ordinal >= values.length) {
            throw new InvalidObjectException(this.ordinal + ": ordinal not recognized");
        }
        // Relies on the values array listing constants in ordinal order: BUS at 0, QUEUE at 1.
        return values[this.ordinal];
    }

    /**
     * Maintains the actual constants in an immutable manner.
     */
    private static final TransportMechanism[] values = { BUS, QUEUE };

    /**
     * Maintains the mappings from strings to their specific constants for fast lookups.
     */
    private static final Map<String, TransportMechanism> names;

    static {
        // Hard-code the initial capacity to conserve space.
        names = new ArrayMap<String, TransportMechanism>(values.length);

        // Names are registered in declaration order; valueOf returns null for anything not
        // registered.
        for (int i = 0, length = values.length; i < length; i++) {
            names.put(values[i].name(), values[i]);
        }
    }
}
