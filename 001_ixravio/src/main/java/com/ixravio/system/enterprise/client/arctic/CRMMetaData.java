package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.data.Declaration;
import com.ixravio.system.enterprise.data.DeclarationFactory;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;

import java.util.TimeZone;
import java.util.zip.CRC32;

/**
 * Request meta data of the CRM calls.
 * <p>
 * Every CRM request carries the application context that CrmBeginApp returned for the
 * connection's user: the application, the original request number and its CPM send indicator
 * (the per-request entries that the begin-app delegate cleared from the encoded request info),
 * the encoded request info with its checksum, and the caller's properties. The field positions
 * are those of {@link I_CrmMeta}.
 */
final class CRMMetaData {

    /**
     * The application begun for every CRM request.
     */
    static final long APP_ID = 3202004;

    /**
     * Positions of the three parts within the meta data.
     */
    private static final int INPUT = 0;
    private static final int ENCRYPTED = 1;
    private static final int PROPERTIES = 2;

    /**
     * Marshal code of the encoded request info, which CRMBeginAppDelegate writes as SRV 1.
     */
    private static final int MARSHAL_SRV1 = 0;

    private static final String PROPERTY_TIME_ZONE = "timezone";

    /**
     * Declaration of the CRM request meta data.
     */
    static final StructDeclaration REQ_META_DECL;

    static {
        DeclarationFactory factory = DeclarationFactory.getFactory();
        StructDeclaration property = factory.createStruct(new Declaration[] {
                factory.createString("propname"), factory.createString("propvalue") });
        REQ_META_DECL = factory.createStruct(new Declaration[] {
                factory.createStruct("input", new Declaration[] {
                        factory.createLong("appid"), factory.createLong("taskid"), factory.createLong("stepid"),
                        factory.createLong("cpmprocess"), factory.createLong("origstepid"),
                        factory.createLong("deststepid") }),
                factory.createStruct("encrypted", new Declaration[] {
                        factory.createAsIs("appinfo"), factory.createAsIs("taskinfo"), factory.createULong("crc"),
                        factory.createLong("marshal") }),
                factory.createStruct("properties", new Declaration[] { factory.createList("proplist", property) }) });
    }

    /**
     * Fills the request meta data of a CRM request.
     * 
     * @param conn the connection the request is sent on
     * @param requestId the request number as the interface was found, before any override
     * @param requestName the interface name, for the error message
     * @param tz the caller's time zone
     * @param requestMeta an instance of {@link #REQ_META_DECL}
     * @throws CRMRequestNotAssociatedException if the application authorizes requests and this one
     *             is not among them
     */
    static void populateCrmMetaData(ConnectionImpl conn, long requestId, String requestName, TimeZone tz,
            Instance requestMeta) {
        CRMAppCredential app = CRMAppCredentialManager.getApplication(conn, APP_ID);

        // A null result means no application context could be begun; the request then carries
        // the properties only.
        if (app != null) {
            // Requests are null when the domain skipped the authorization (ATR) lists.
            CRMRequestAttributes request = null;
            if (app.requests != null) {
                request = app.getRequest(requestId);
                if (request == null) {
                    throw new CRMRequestNotAssociatedException(requestId, requestName);
                }
            }

            Instance input = requestMeta.getStruct(INPUT);
            input.setLong(I_CrmMeta.Input.APPID, app.applicationId);
            input.setLong(I_CrmMeta.Input.STEPID, requestId);
            if (request != null) {
                input.setLong(I_CrmMeta.Input.CPMPROCESS, request.cpmSendIndicator);
            }

            CRC32 crc = new CRC32();
            crc.update(app.encodedReqInfo);
            Instance encrypted = requestMeta.getStruct(ENCRYPTED);
            encrypted.setAsIs(I_CrmMeta.Encrypted.APPINFO, app.encodedReqInfo);
            encrypted.setAsIs(I_CrmMeta.Encrypted.TASKINFO, new byte[0]);
            encrypted.setULong(I_CrmMeta.Encrypted.CRC, crc.getValue());
            encrypted.setLong(I_CrmMeta.Encrypted.MARSHAL, MARSHAL_SRV1);
        }

        Instance property = requestMeta.getStruct(PROPERTIES).getList(I_CrmMeta.Properties.PROPLIST).add();
        property.setString(I_CrmMeta.Properties.PROPLIST_.PROPNAME, PROPERTY_TIME_ZONE);
        property.setString(I_CrmMeta.Properties.PROPLIST_.PROPVALUE, tz.getID());
    }

    private CRMMetaData() {
    }
}
