package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;
import com.ixravio.system.i18n.I18nContext;

/**
 * Base class for legacy CRM request implementations.
 * <p>
 * Great portions of CRM calls are similar so common code is shared here.
 * 
 */
abstract class CrmCall<T> extends SrvCall<T> {
    /**
     * Id of the interface as passed in, kept because the decorated interface may carry a different
     * request id.
     */
    private final long originalRequestID;

    CrmCall(ConnectionImpl connection, Interface iface) {
        this(connection, iface, null);
    }

    CrmCall(ConnectionImpl connection, Interface iface, String mask) {
        // The interface is decorated before the superclass sees it, so every later use of iface
        // refers to the overridden binding and request id.
        super(connection, CrmInterfaceDecorator.getDefault().decorate(connection, iface, mask), CRMMetaData.REQ_META_DECL);

        this.originalRequestID = iface.getId();
    }

    /**
     * Populates the request instance through the sub-class and fills the request meta data with the CRM context of
     * the connection.
     * 
     * @param request
     *            The request to prepare.
     * @param requestMeta
     *            The request meta data to populate.
     */
    @Override
    protected final void prepare(Instance request, Instance requestMeta) {
        // The subclass fills the request before the metadata is populated.
        this.prepare(request);

        // Populates the meta data parameters with the connection's context.
        CRMMetaData.populateCrmMetaData(connection, originalRequestID, iface.getName(),I18nContext.getTimeZone(), requestMeta);
    }

    /**
     * This method must be implemented on all CRM calls to populate their request. CRM setup like the binding override
     * and the meta data is taken care of by this base class.
     */
    protected abstract void prepare(Instance request);
}
