package com.ixravio.system.enterprise.security.messaging;

import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.util.ServiceProviderLookupFacility;

import javax.security.auth.Subject;

/**
 * Provides service access credential lookup and inflation.
 *
 */
public abstract class SrvSecuritySpi
{
	private static final ErrorReporter ERROR = ErrorReporterManager.getManager().getErrorReporter(SrvSecuritySpi.class);
		
	/**
	 * The instance of service security spi found on the classpath
	 */
	private static final SrvSecuritySpi INSTANCE;
	
	/**
	 * When a service provider cannot be created, this becomes the cause of the exception thrown from {@link #getInstance()}.
	 */
	private static final Throwable spLookupError;
	
	/**
	 * Lookup runs once at class load, and failures are recorded instead of thrown so that class
	 * initialization still succeeds; LinkageError is caught as well as Exception because a
	 * provider class may fail to link.
	 */
	static
	{
		SrvSecuritySpi tmpinc = null;
		Throwable problem = null;
		
		try
		{
			tmpinc = ServiceProviderLookupFacility.constructServiceProvider(SrvSecuritySpi.class);
		}
		catch (Exception exc)
		{
			problem = exc;		
			ERROR.report("com.ixravio.system.enterprise.security.common.spi.bad", new Object[] {SrvSecuritySpi.class.getName()}, exc);
		}
		catch (LinkageError err)
		{
			problem = err;	
			ERROR.report("com.ixravio.system.enterprise.security.common.spi.bad", new Object[] {SrvSecuritySpi.class.getName()}, err);
		}
		
		// Both finals are assigned exactly once; INSTANCE stays null whenever construction failed.
		INSTANCE = tmpinc;
		spLookupError = problem;
	}
	
	/**
	 * Prevent construction by others
	 */
	protected SrvSecuritySpi() {}
	
	static SrvSecuritySpi getInstance()
	{
		// Every call after a failed lookup throws again, carrying the recorded load-time failure
		// as the cause.
		if (INSTANCE == null)
		{
			IllegalStateException ise = new IllegalStateException();
			ise.initCause(spLookupError);
			throw ise;
		}
		
		return INSTANCE;
	}
	
	/**
	 * Supplies the deflator that SrvSubjectDeflator.getInstance() hands out.
	 */
	protected abstract SrvSubjectDeflator getDeflator();
	
	/**
	 * The server subject passed here is never null, because SrvSubjectInflator.getInstance
	 * resolves it from the access control context first.
	 */
	protected abstract SrvSubjectInflator getInflator(Subject serverSubject, String service, String domain) throws InvalidCredentialsException;
}
