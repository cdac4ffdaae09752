package com.ixravio.system.management;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * The service provider interface (SPI) is used to register an object in some context, such as a JMX server.
 */
public abstract class MBeanExporterSPI {

    /**
     * Implementations either register the object and return a handle for undoing it, or throw one
     * of the JMX registration exceptions.
     */
    public abstract Registration register(Object object, ObjectName objectName) throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException;

}
