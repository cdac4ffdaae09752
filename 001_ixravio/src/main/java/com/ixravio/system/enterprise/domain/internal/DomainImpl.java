package com.ixravio.system.enterprise.domain.internal;

import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.util.EnterpriseTimeZones;
import com.ixravio.system.enterprise.domain.Domain;
import com.ixravio.system.enterprise.messaging.ClientConnector;
import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.MessagingException;
import com.ixravio.system.enterprise.messaging.SecurityToken;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.interfaces.Interface;
import com.ixravio.system.enterprise.messaging.interfaces.ResourceLibrary;
import com.ixravio.system.enterprise.messaging.srv.Srv2Coder;
import com.ixravio.system.enterprise.messaging.srv.SrvCoder;
import com.ixravio.system.enterprise.messaging.srv.SrvConnector;
import com.ixravio.system.enterprise.messaging.srv.SrvMessage;
import com.ixravio.system.enterprise.security.messaging.InvalidCredentialsException;
import com.ixravio.system.enterprise.security.messaging.SrvSubjectDeflator;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Provides a default implementation for Domain. This implementation uses a within
 * domain service for time zone (System.Time.GetDomainZone) when no time zone
 * has been configured. Failures of the service are reported and rethrown.
 */
class DomainImpl implements Domain {
    /**
     * The error reporter
     */
    private static final ErrorReporter ERROR = ErrorReporterManager.getManager().getErrorReporter(DomainImpl.class);
    
    /**
     * Index of the time zone value in the service reply
     */
    private static final int I_ZONE = 0;
    
    /**
     * The domain associated with this domain instance.
     */
    private final EnterpriseDomain domain;
    
    /**
     * Time zone of this domain. If not configured, the field is
     * lazily obtained from the domain's time zone service.
     */
    private TimeZone timeZone;
    
    /**
     * Construct a domain with the domain argument.
     * 
     * @param domain the domain this domain represents
     */
    DomainImpl( EnterpriseDomain domain ) {
        // With no configured zone, the first getTimeZone call triggers the remote lookup.
        this(domain, null);
    }
    
    /**
     * Construct a domain with the domain argument.
     * 
     * @param domain the domain this domain represents
     * @param zone the time zone to use (may be null)
     */
    DomainImpl( EnterpriseDomain domain, TimeZone zone ) {
        this.domain = domain;
        this.timeZone = zone;
    }
    
    /**
     * {@inheritDoc}
     */
    public String getName() {
        // The simple name is lower-cased with Locale.US so the result does not change with the
        // default locale, for example with the Turkish dotted and dotless i.
        return domain.getSimpleName().toLowerCase(Locale.US);
    }
    
    /**
     * {@inheritDoc}
     */
    public String getCanonicalName() {
        return domain.getCanonicalName();
    }
    
    /**
     * Requests the time zone of this domain from the System.Time.GetDomainZone service.
     * 
     * @return a copy of the domain's time zone
     */
    private TimeZone lookupTimeZone() {
        ResourceLibrary library;
        try {
            // The interface definitions are loaded from a resource next to this class each time a
            // lookup runs; a read failure becomes an unchecked exception.
            library = ResourceLibrary.load(DomainImpl.class.getResource("timezone.il") );   
        } catch (IOException ioe) {
            IllegalStateException ise = new IllegalStateException("error loading domainZone library");
            ise.initCause(ioe);
            throw ise;
        }
        
        Interface iFace = library.lookup( "System.Time.GetDomainZone" );
        if( iFace == null ) {
            throw new IllegalStateException("Interface for System.Time.GetDomainZone not found");
        }
        
        Instance reqData = iFace.getRequest().createInstance();

        // must obtain secuirty token
        SecurityToken secToken;
        try {
            // The request carries a security token for the current subject, scoped to this
            // domain's canonical name; bad credentials become a SecurityException.
            secToken = SrvSubjectDeflator.getInstance().extractSrvToken(iFace.getService(), domain.getCanonicalName());
        } catch( InvalidCredentialsException ice ) {
            SecurityException se = new SecurityException();
            se.initCause(ice);
            throw se;
        }

        // connect to the domain 
        SrvCoder coder = new Srv2Coder(null);
        SrvConnector connector = new SrvConnector(ClientConnector.getInstance(), coder );
        SrvMessage reqMsg = new SrvMessage(reqData, null, secToken, iFace.getId());
        Endpoint endpoint = new Endpoint(iFace, domain);

        // perform the request
        SrvMessage repMsg;
        try {
            repMsg = connector.invoke(reqMsg, endpoint, iFace.getReply());
        } catch( MessagingException me ) {
            throw new TimeZoneServiceMessagingException(me);
        }
        // A non-zero message type means the server reported an error, so the reply data is not
        // read.
        if( repMsg.getMessageType() != 0 ) {
            throw new TimeZoneServiceServerException(repMsg.getMessageType());
        }
        // The zone ID is read from the first field of the reply data.
        String zoneId = repMsg.getData().getString(0);
        if( zoneId == null ) {
           throw new IllegalStateException("Unable to find time zone in reply");
        }
        TimeZone tz = EnterpriseTimeZones.toTimeZone(zoneId);
        // A clone is returned so the cached zone cannot be changed through an object that
        // EnterpriseTimeZones may hand to other callers.
        return (TimeZone) tz.clone();
    }
    
    /**
     * {@inheritDoc}
     */
    public TimeZone getTimeZone() {
        try {
            // must be thread safe
            synchronized(this) {
                // A failed lookup leaves the field null, so the next call tries the service again
                // instead of caching the failure.
                if( timeZone == null ) {
                    timeZone = lookupTimeZone();
                }
                // Each caller gets its own copy, since TimeZone objects can be changed, for
                // example with setRawOffset.
                return (TimeZone) timeZone.clone();
            }  
        } catch( RuntimeException rte ) {
            // Every runtime failure is reported with the domain's canonical name and then thrown
            // again unchanged.
            ERROR.report(DomainImpl.class.getName() + ".timezone.error", new Object[] {domain.getCanonicalName() }, rte );
            throw rte;
        } 
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean equals( Object obj ) {
        if( this == obj ) {
            return true;
        }
        if( !(obj instanceof DomainImpl)) {
            return false;
        }
        DomainImpl that = (DomainImpl) obj;
        // Equality depends only on the underlying domain, not on the time zone, so a configured
        // entry and a resolved entry for the same domain are equal and show up once in getDomains.
        if( domain.equals(that.domain) ) {
            return true;
        }
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // Must stay consistent with equals, so only the domain's hash is used.
        int result = 17;
        result += domain.hashCode();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        TimeZone tz;
        synchronized( this ) {
            // The lock is held only to read the field, so toString never triggers a remote time
            // zone lookup.
            tz = timeZone != null ? timeZone : null;
        }
        
        if( tz == null ) {
            return domain.getCanonicalName() + ":{timeZone: <unresolved>}";
        } else {
            return domain.getCanonicalName() + ":{timeZone: " + timeZone.getDisplayName(false,0) + "}"; 
        }
    }
}
