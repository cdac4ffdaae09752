package com.ixravio.system.registry.genesis.properties;

import com.ixravio.system.registry.RegistryException;

/**
 *  Thrown when a resource that the registry requires cannot be found
 *  by the class loader.
 */
public class PropertiesResourceMissingException extends RegistryException {

    /**
     *  Constructs the exception for the resource that is missing.
     *  @param resource the name of the resource that cannot be found
     */
    public PropertiesResourceMissingException(String resource) {
        super("The resource, " + resource + ", cannot be found.", null);
    }

    private static final long serialVersionUID = 1L;
}
