package com.ixravio.system.registry.genesis;

/**
 * <p>
 * Title: BindingRegistrar.java
 * </p>
 * <p>
 * Description: Service provider that hands the registry further bindings, beside the default and
 * configuration bindings. Providers are listed in
 * <code>META-INF/services/com.ixravio.system.registry.genesis.BindingRegistrar</code>.
 * </p>
 * 
 */

public interface BindingRegistrar {

	/** Returns the bindings of this registrar; may be <code>null</code>. */
	Binding[] getBindings();
}
