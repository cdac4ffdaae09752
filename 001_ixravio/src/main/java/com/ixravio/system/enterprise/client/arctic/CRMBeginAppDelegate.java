/*
 * Builds the CrmBeginApp request and turns its reply into a CRMAppCredential. prepare fills in the
 * application number, user, current date and local host name and address, and decides whether ATR
 * is suppressed. That decision is kept in skipATR and read by translate, so prepare must run first
 * on the same instance. translate throws CRMBeginAppFailureException on a non-success status;
 * otherwise it encodes the request-info struct with the SRV_1 encoding and, when ATR is not
 * suppressed, collects the authorized requests.
 */
package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.AbstractFundamentalDelegate;
import com.ixravio.system.enterprise.client.FundamentalCall;
import com.ixravio.system.enterprise.data.Encoder;
import com.ixravio.system.enterprise.data.EncoderFactory;
import com.ixravio.system.enterprise.data.Encoding;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Sequence;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.util.io.ByteArrayOutputStream;
import com.ixravio.system.util.io.IOAssistant;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;

/**
 * CRM Begin Application.
 */
final class CRMBeginAppDelegate
	extends AbstractFundamentalDelegate<CRMAppCredential>
{
	private static final short NOATR_IND_VALUE = 1;

	private static final char SUCCESS_STATUS_INDICATOR = 'S';

	/**
	 * Property to force ATR calls
	 */
	static final String PROPERTY_TEST_FORCE_ATR =
		"com.ixravio.system.enterprise.client.arctic.test.crm.force.atr"; //$NON-NLS-1$

	private static final Tracer tracer = TracerManager.getManager().getTracer(CRMBeginAppDelegate.class);

	private final String username;
	private final long fApplicationNumber;
	private String canonicalDomainName;
	private boolean skipATR;

	/**
	 * @param username - User beginning the CRM application
	 * @param applicationNumber - Application number
	 */
	CRMBeginAppDelegate(String username, long applicationNumber)
	{
		if (username == null)
		{
			throw new NullPointerException("username is null");
		}
		this.username = username;
		this.fApplicationNumber = applicationNumber;
	}

	@Override
	public void begin(FundamentalCall<CRMAppCredential> call)
	{
		// Only the domain name is recorded, for the trace message in prepare.
		this.canonicalDomainName = call.getConnection().getCanonicalDomainName();
	}

	public void prepare ( Instance req )
	{
		req.setLong(0, this.fApplicationNumber );
		req.setString(1, this.username);
		req.setDate(2, new Date (  ) );
		InetAddress address = null;
		try
		{
			address = InetAddress.getLocalHost ();
		}
		catch (UnknownHostException e) { }
		// If the local host cannot be resolved, both the host name and the address fields are set
		// to "unknown".
		req.setString(8, address == null ? "unknown" : address.getHostName ());
		req.setString(10, address == null ? "unknown" : address.getHostAddress ());

		// Boolean.getBoolean is true only when the system property equals "true", ignoring case;
		// ATR then stays on even for domains that could suppress it.
		if (Boolean.getBoolean(CRMBeginAppDelegate.PROPERTY_TEST_FORCE_ATR))
		{
			// User requested that ATR calls shall be enabled
			this.skipATR = false;
		}
		else if (req.hasField("noatr_ind"))
		{
			// The domain supports ATR suppression.  We turn it off.
			this.skipATR = true;
			req.setShort(21, NOATR_IND_VALUE);
		}
		else
		{
			// Other domains do not support ATR suppression.  ATR will be
			//   performed on calls.
			this.skipATR = false;
		}

		// The trace fires both for domains without noatr_ind and for the forced case.
		if (!this.skipATR && tracer.isEnabled())
		{
			tracer.trace("The domain [{0}] does not support ATR suppression.  ATR authorization will be enforced for CRM calls made to this domain.", this.canonicalDomainName);
		}
	}

	/* (non-Javadoc)
	 * @see com.ixravio.system.enterprise.client.AbstractFundamentalDelegate#translate(com.ixravio.system.enterprise.data.Instance)
	 */
	public CRMAppCredential translate (Instance rep)
	{
		Instance statusInfo = rep.getStruct(4);
		String status = statusInfo.getString(0);

		// On failure the substatus at field 1 of the status struct goes into the exception along
		// with the status text.
		if (status.charAt(0) != SUCCESS_STATUS_INDICATOR)
		{
			int substatus = statusInfo.getShort(1);
			throw new CRMBeginAppFailureException(status, substatus);
		}

		Instance reqInfo = rep.getStruct(0);
		long updtApplCtx = reqInfo.getLong(1);

		// Clear the list of parameter blocks before encoding
		// and caching the request info for later use.
		reqInfo.getList(7).clear();

		// The stream is closed in finally even when writeInstance throws; the exception then
		// leaves translate with no credential.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
		byte[] encoded;
		try
		{
			Encoder enc =
				EncoderFactory
					.getFactory()
					.createEncoder(bytes, Encoding.SRV_1);
			enc.writeInstance ( reqInfo );
			encoded = bytes.toByteArray();
		}
		finally
		{
			IOAssistant.closeQuietly(bytes);
		}

		CRMRequestAttributes[] requests = null;

		// With ATR suppressed, requests stays null in the credential.
		if (!this.skipATR)
		{
			// Dealing with ATR
			Sequence authTasksSeq = rep.getStruct(2).getList(0);
			// The array is sized to the sequence, and each entry reads the request id at field 1,
			// the CPM indicator at field 5 and the process class at field 6.
			requests = new CRMRequestAttributes[authTasksSeq.size()];
			int i = 0;

			for (Iterator<Instance> reqIt = authTasksSeq.iterator(); reqIt.hasNext();)
			{
				Instance reqInst = reqIt.next();
				long request = reqInst.getLong(1);
				int cpmInd = reqInst.getShort(5);
				long processClass = reqInst.getLong(6);
				requests[i++] = new CRMRequestAttributes(request, cpmInd, processClass);
			}
		}

		return new CRMAppCredential(
			this.fApplicationNumber, updtApplCtx, encoded, requests, this.username);
	}
}
