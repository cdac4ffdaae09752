package com.ixravio.security.enterprise.jaas.internal.credentials;

import com.ixravio.system.util.ArrayMap;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Map;

/**
 * Represents an authority, identified by name and ordinal.
 * 
 * <p>
 * The known values are {@link Authority#MILLENNIUM} and {@link Authority#NHS}. Deserialization
 * resolves to the matching constant by ordinal.
 * </p>
 */
public final class Authority implements Serializable {
    /**
     * The MILLENNIUM HIS Authority.
     */
    public static final Authority MILLENNIUM = new Authority("MILLENNIUM", 0);
    /**
     * The NHS Authority.
     */
    public static final Authority NHS = new Authority("NHS", 1);

    private static final long serialVersionUID = 340781316745561926L;
    private static final Authority[] values = new Authority[] { Authority.MILLENNIUM, Authority.NHS };
    private static final Map<String, Authority> names = new ArrayMap<String, Authority>(
            values.length);

    static {
        int length = values.length;

        for (int i = 0; i < length; i++) {
            names.put(values[i].name(), values[i]);
        }
    }

    /**
     * Returns the {@code Authority} with the specified name.
     * 
     * @param name An {@code Authority} name.
     * @return The {@code Authority} with the given name, or {@code null} if no such {@code
     *         Authority} was found.
     */
    public static Authority valueOf(String name) {
        return names.get(name);
    }

    /**
     * Returns an array of all known {@code Authority} values.
     * 
     * @return An array of all known {@code Authority} values.
     */
    public static Authority[] values() {
        Authority[] _values = new Authority[values.length];
        System.arraycopy(values, 0, _values, 0, values.length);
        return _values;
    }

    private transient String name;
    private transient int ordinal;

    private Authority(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
    }

    /**
     * Compares this {@code Authority} with the given {@code Authority} by ordinal.
     * 
     * <p>
     * {@code Authority}s are comparable to themselves only. Results produced are undefined when
     * comparing incompatible objects.
     * </p>
     * 
     * @param object The second {@code Authority} with which this {@code Authority} is compared. If
     *            the other {@code Authority} is {@code null}, a {@link NullPointerException} will be
     *            thrown.
     * @return The value {@code 0} if this {@code Authority}'s ordinal is equal to that of {@code
     *         object}; a value less than {@code 0} if this {@code Authority}'s ordinal is less than
     *         that of {@code object}; and a value greater than {@code 0} if this {@code
     *         Authority}'s ordinal is greater than that of {@code object}.
     */
    public int compareTo(Object object) {
        if (this == object) {
            return 0;
        }

        Authority _object = (Authority) object;
        return ordinal < _object.ordinal ? -1 : ordinal > _object.ordinal ? 1 : 0;
    }

    /**
     * Returns this {@code Authority}'s name.
     * 
     * @return This {@code Authority}'s name.
     */
    public String name() {
        return name;
    }

    /**
     * Returns this {@code Authority}'s ordinal.
     * 
     * @return This {@code Authority}'s ordinal.
     */
    public int ordinal() {
        return ordinal;
    }

    private void readObject(ObjectInputStream in) throws IOException {
        ordinal = in.readInt();
    }

    private Object readResolve() throws ObjectStreamException {
        if ((ordinal >= 0) && (ordinal < values.length)) {
            return values[ordinal];
        }
        throw new InvalidObjectException(ordinal + ": ordinal not recognized");
    }

    /**
     * Returns a string representation of this {@code Authority}.
     * 
     * @return A string representation of this {@code Authority}.
     */
    @Override
    public String toString() {
        return name;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(ordinal);
    }
}
