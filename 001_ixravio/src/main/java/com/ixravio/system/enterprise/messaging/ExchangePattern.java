package com.ixravio.system.enterprise.messaging;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Exchange Pattern.
 * <p>
 * An exchange pattern describes the interaction between a client and a server
 * at an application level.
 * 
 */
public final class ExchangePattern implements Serializable, Comparable<ExchangePattern> {

	/* Static Fields. */

	/**
	 * Exchange patterns by name and by ordinal.
	 */
	private static final Map<String, ExchangePattern> VALUES_MAP = new HashMap<String, ExchangePattern>(4);
	/**
	 * Index i holds the constant whose ordinal is i, and values() returns a copy of this array.
	 */
	private static final ExchangePattern[] VALUES_ARRAY = new ExchangePattern[4];

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Request-Reply.
	 * <p>
	 * Not one-way.
	 */
	public static final ExchangePattern RR = new ExchangePattern(0, "RR", false);

	/**
	 * Remote Procedure Call.
	 * <p>
	 * Not one-way.
	 */
	public static final ExchangePattern RPC = new ExchangePattern(1, "RPC",
			false);

	/**
	 * RDM exchange pattern.
	 * <p>
	 * One-way.
	 */
	public static final ExchangePattern RDM = new ExchangePattern(2, "RDM",
			true);

	/**
	 * Datagram.
	 * <p>
	 * One-way.
	 */
	public static final ExchangePattern DG = new ExchangePattern(3, "DG", true);

	static {
		// This block runs after the four constants above are built, since static initializers run
		// in source order; moving it earlier would store nulls.
		VALUES_MAP.put(RR.name(), RR);
		VALUES_ARRAY[0] = RR;
		VALUES_MAP.put(RPC.name(), RPC);
		VALUES_ARRAY[1] = RPC;
		VALUES_MAP.put(RDM.name(), RDM);
		VALUES_ARRAY[2] = RDM;
		VALUES_MAP.put(DG.name(), DG);
		VALUES_ARRAY[3] = DG;
	}

	/**
	 * Obtain array of valid exchange pattern values.
	 * 
	 * @return array of exchange patterns.
	 */
	public static ExchangePattern[] values() {
		// The array is cloned so callers cannot replace the shared constants.
		return (ExchangePattern[]) VALUES_ARRAY.clone();
	}

	/**
	 * Obtain an exchange pattern by name.
	 * 
	 * @param name
	 * @return the exchange pattern or null if the name is not found.
	 */
	public static ExchangePattern valueOf(final String name) {
		// Lookup is case-sensitive, and an unknown or null name returns null.
		return VALUES_MAP.get(name);
	}

	/* Instance Fields. */

	/**
	 * Ordinal.
	 */
	private final transient int ordinal;

	/**
	 * One-Way.
	 */
	private final transient boolean oneWay;

	/**
	 * Name.
	 */
	private final String name;

	/* Constructors. */

	/**
	 * Construct an Exchange Pattern.
	 */
	private ExchangePattern(final int ord, final String nm,
			final boolean oneWayFlg) {
		super();
		// Ordinal and one-way are transient and are restored only because readResolve swaps in the
		// constant.
		this.ordinal = ord;
		this.name = nm;
		this.oneWay = oneWayFlg;
	}

	/* Accessor Methods. */

	/**
	 * Obtain the name of this exchange pattern
	 * 
	 * @return the name.
	 */
	public String name() {
		return name;
	}

	/**
	 * Obtain the ordinal of this exchange pattern.
	 * 
	 * @return the ordinal.
	 */
	public int ordinal() {
		return ordinal;
	}

	/**
	 * Determine if the exchange pattern is one-way.
	 * 
	 * @return true if one way flow.
	 */
	public boolean isOneWay() {
		return oneWay;
	}

	/* Methods. */

	/**
	 * Compare to another exchange pattern based on its ordinal.
	 * 
	 * @return less than, equal to or greater than depending on the relative
	 *         ordinals.
	 */
	public int compareTo(final ExchangePattern obj) {
		// Throws NullPointerException when obj is null.
		final int objOrdinal = obj.ordinal;
		if (ordinal < objOrdinal) {
			return -1;
		} else if (ordinal > objOrdinal) {
			return 1;
		} else {
			return 0;
		}
	}
	
	 public int hashCode() {
	 // Identity hash and identity equals are correct because each pattern exists once per class
	 // loader, guaranteed by readResolve and the blocked clone.
	 return super.hashCode();
	 } 

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 * 
	 * Obtain an indication whether or not the object is equal
	 * to another exchange pattern.
	 * 
	 */
	public boolean equals(final Object obj) {
		return super.equals(obj);
	}

	/**
	 * Obtain descriptive name of this.
	 * 
	 * @return the name.
	 */
	public String toString() {
		return name;
	}

	protected Object clone() throws CloneNotSupportedException {
        // Cloning is refused so that identity equality keeps holding.
        throw new CloneNotSupportedException();
    }

    /**
     * Resolve a deserialized instance to the matching constant.
     */
    protected Object readResolve() throws ObjectStreamException {
        // Only the name is serialized, and the result is swapped for the shared constant; an
        // unknown name fails rather than producing a second instance.
        Object match = VALUES_MAP.get(name);

        if (match == null) {
            throw new InvalidObjectException(
                    "An unexpected name, " + name //$NON-NLS-1$
                            + ", for the ExchangePattern enum was encountered."); //$NON-NLS-1$
        }

        return match;
    }
}
