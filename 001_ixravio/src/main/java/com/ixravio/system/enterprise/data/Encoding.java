package com.ixravio.system.enterprise.data;

/**
 * The encoding scheme. This declares the encoding scheme for serialized instance data.
 */
public enum Encoding {
	/** Service mode 1 */
	SRV_1,
	/** Service mode 2 */
	SRV_2,
	/** Service mode 3 */
	SRV_3;
}
