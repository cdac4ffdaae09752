/*
 * Declares an unsigned-short element and handles only its SRV type code. Version 1 writes code 11
 * as a ushort and versions 2 and 3 write it as an unsigned byte. Both decoders check the low five
 * bits of the type info against 11 and throw UnexpectedTypeException on any other code.
 */
package com.ixravio.system.enterprise.data.internal;

import com.ixravio.system.enterprise.data.Type;
import com.ixravio.system.enterprise.data.decl.UShortDeclaration;

import java.io.IOException;

class UShortDeclarationImpl extends AbstractDeclaration implements UShortDeclaration {

	/** <code>serialVersionUID</code> */
	private static final long serialVersionUID = -1827060860845703368L;

	UShortDeclarationImpl(String name) {
		super(name, Type.USHORT);
	}

	/** {@inheritDoc} */
	@Override
	public void encodeSRV1(SRVOutputStream data) throws IOException {
		data.writeUShort(11);
	}

	/** {@inheritDoc} */
	@Override
	public void decodeSRV1(SRVInputStream data, int typeInfo) throws IOException {
		// Only the low five bits hold the type code; e.g. typeInfo 43 (binary 101011) masks to 11
		// and passes.
		short typeCode = (short) (typeInfo & 31);

		if (typeCode != 11) {
			throw new UnexpectedTypeException(getName(), typeCode, (short) 11);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void encodeSRV2Or3(SRVOutputStream data) throws IOException {
		data.writeUByte((short) 11);
	}

	/** {@inheritDoc} */
	@Override
	public void decodeSRV2Or3(SRVInputStream data, short typeInfo) throws IOException {
		short typeCode = (short) (typeInfo & 31);

		if (typeCode != 11) {
			throw new UnexpectedTypeException(getName(), typeCode, (short) 11);
		}
	}

}
