package com.ixravio.system.registry.genesis;

import com.ixravio.system.exception.ExceptionAdapter;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.registry.Registry;
import com.ixravio.system.util.ServiceProviderLookupFacility;
import com.ixravio.system.util.lang.ClassAssistant;

import java.util.Collection;

/**
 * <p>
 * Title: RegistryImpl.java
 * </p>
 * <p>
 * Description: Registry implementation. This registry is built from the binding contexts of the
 * binding manager.
 * </p>
 * 
 */

public class RegistryImpl extends Registry {

	private static final Tracer tracer = TracerManager.getManager().getTracer(RegistryImpl.class);

	public RegistryImpl(ClassLoader classLoader) {

		BindingManager bm = BindingManager.getInstance();

		/* Default and configuration bindings. */
		ClassLoaderConfBinding defaultBinding = new ClassLoaderConfBinding();
		defaultBinding.setRootPath("Default");
		defaultBinding.setResourceURI("properties/web.ixravio");
		// Both default bindings share priority zero; their relative order is left to the binding
		// manager.
		defaultBinding.setPriority(0);
		bm.addBinding(defaultBinding);

		ClassLoaderConfBinding configBinding = new ClassLoaderConfBinding();
		configBinding.setRootPath("Config");
		configBinding.setResourceURI("properties/config.ixravio");
		configBinding.setPriority(0);
		bm.addBinding(configBinding);

		@SuppressWarnings("unchecked")
		Class<BindingRegistrar>[] registrars = ServiceProviderLookupFacility.lookupServiceProviders(
				BindingRegistrar.class, BindingManager.class.getClassLoader());

		BindingRegistrar[] registrarInstances = new BindingRegistrar[registrars.length];

		// The bindings each registrar handed in, kept so that exactly these are removed again.
		Binding[][] registered = new Binding[registrars.length][];

		for (int i = 0; i < registrars.length; i++) {

			// Stores the instance, possibly null; a registrar that failed to construct hands in
			// no bindings, so the finally block has none of its to remove.
			BindingRegistrar registrarInstance = registrarInstances[i] = ClassAssistant
					.instantiateClassQuietly(registrars[i]);

			if (registrarInstance == null) { // Construction failed.
				tracer.trace("BindingRegistrar construction failed: class = {0}",
						registrars[i].getName());
				continue;
			}

			try {
				// A registrar that throws is traced and skipped, leaving the remaining registrars
				// and the registry build unaffected.
				Binding[] bindings = registered[i] = registrarInstances[i].getBindings();

				if (bindings != null) {
					for (Binding element : bindings) {
						bm.addBinding(element);
					}
				}

			} catch (Exception cause) {
				tracer.trace("BindingRegistrar exception: class = {0}", cause,
						new Object[] { registrars[i].getName() });
			}
		}

		try {
			// Contexts are only built after all bindings are registered, so they reflect every
			// registrar that succeeded.
			BindingContextRoot bcr = bm.create(classLoader);

			root = new GenesisContext();

			Collection<BindingContext> bcs = bcr.getBindingContexts();

			for (BindingContext bc : bcs) {
				createGenesisContext(root, bc);
			}

		} catch (BindingContextCreationException cause) {
			throw new ExceptionAdapter(cause);

		} finally {
			/* Clear the registry bindings from the BindingManager. */
			for (Binding[] bindings : registered) {
				if (bindings != null) {
					try {
						for (Binding binding : bindings) {
							bm.removeBinding(binding);
						}
					} catch (Exception e2) {
						tracer.trace("An exception occurred while removing a binding; it has been swallowed", e2);
					}
				}
			}
			bm.removeBinding(defaultBinding);
			bm.removeBinding(configBinding);
		}
	}

	/** Creates an genesis context from a binding context. */
	private void createGenesisContext(GenesisContext parent, BindingContext bc) {

		// Building the child registers it with its parent, so the return value is only needed for
		// recursion.
		GenesisContext created = new GenesisContext(parent, bc.getName(), bc.getValues());

		Collection<BindingContext> children = bc.getChildren();

		for (BindingContext child : children) {
			createGenesisContext(created, child);
		}
	}

	/** @see com.ixravio.system.registry.Registry#lookup(java.lang.String) */
	@Override
	public Context lookup(String path) {
		return root.lookup(path);
	}

	/** Root context of this factory. */
	private final GenesisContext root;
}
