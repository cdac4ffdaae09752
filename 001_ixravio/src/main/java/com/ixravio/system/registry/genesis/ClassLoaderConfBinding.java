package com.ixravio.system.registry.genesis;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Title: ClassLoaderConfBinding.java
 * </p>
 * <p>
 * Description: Binds every configuration document of one resource name that a class loader finds,
 * in the order the loader returns them.
 * </p>
 * 
 */

public class ClassLoaderConfBinding extends ConfBinding {

	public ClassLoaderConfBinding() {
	}

	/** Sets the name of the resource to bind, for example <code>properties/config.ixravio</code>. */
	public void setResourceURI(String resourceURI) {
		this.resourceURI = resourceURI;
	}

	/** Creates the contexts of the resources that the loader finds under the resource name. */
	@Override
	public synchronized BindingContext[] create(ClassLoader loader)
			throws BindingContextCreationException {

		List<URL> urls;

		try {
			urls = Collections.list(loader.getResources(resourceURI));

		} catch (IOException cause) {
			throw new BindingContextCreationException("The resources, " + resourceURI
					+ ", cannot be listed.", cause);
		}

		for (URL url : urls) {
			addURL(url);
		}

		try {
			return create();

		} finally {
			for (URL url : urls) {
				removeURL(url);
			}
		}
	}

	/** Resource name. */
	private String resourceURI;
}
