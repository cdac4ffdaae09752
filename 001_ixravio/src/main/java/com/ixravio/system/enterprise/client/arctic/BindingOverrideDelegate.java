/*
 * Handles the reply of the CrmBindingOverride call and loads it into a TTLCache. begin records the
 * connection's canonical domain name for log and trace messages, prepare sets the request type,
 * and translate checks the status struct, then stores the time to live, the update time and the
 * list of override entries in the cache. A failed status leaves the cache untouched. The result
 * type is Void, so translate returns null in both cases.
 */
package com.ixravio.system.enterprise.client.arctic;

import com.ixravio.system.enterprise.client.AbstractFundamentalDelegate;
import com.ixravio.system.enterprise.client.FundamentalCall;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.Sequence;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.util.ArrayList;
import java.util.List;

final class BindingOverrideDelegate
	extends AbstractFundamentalDelegate<Void>
{
	private static final char SUCCESS_STATUS_INDICATOR = 'S';
	private static final Logger logger = LoggerManager.getManager().getLogger(BindingOverrideDelegate.class);
	private static final Tracer tracer = TracerManager.getManager().getTracer(BindingOverrideDelegate.class);

	private final TTLCache cache;
	private String canonicalDomainName;

	@Override
	public void begin(FundamentalCall<Void> call)
	{
		// Captured here because translate only receives the reply instance, not the call.
		this.canonicalDomainName = call.getConnection().getCanonicalDomainName();
		super.begin(call);
	}

	public BindingOverrideDelegate(TTLCache cache)
	{
		this.cache = cache;
	}

	@Override
	public void prepare(Instance req)
	{
		// Selects request type 1 of CrmBindingOverride
		req.setShort(0, 1);
	}

	@Override
	public Void translate(Instance rep)
	{
		Instance statusInfo = rep.getStruct(3);
		String status = statusInfo.getString(0);

		// Only a status beginning with 'S' counts as success; anything else is logged and returns
		// without changing the cache.
		if (status.charAt(0) != SUCCESS_STATUS_INDICATOR)
		{
			logger.log("com.ixravio.system.enterprise.client.arctic.BindingOverrideDelegate.binding_override_call_failed", this.canonicalDomainName, status);
			if (tracer.isEnabled())
			{
				tracer.trace(
					"The call to CrmBindingOverride in "
						+ this.canonicalDomainName
						+ " failed.  Status info:\n"
						+ statusInfo);
			}
			return null;
		}

		long ttl = rep.getLong(1);

		// The reply gives seconds and the cache takes milliseconds: a ttl of 300 becomes 300000.
		this.cache.setTimeToLive(ttl * 1000L);
		this.cache.setLastUpdateTime(System.currentTimeMillis());

		Sequence seq = rep.getList(2);
		int len = seq.size();
		List<BindingOverrideData> requests =
				new ArrayList<BindingOverrideData>(len);

		for (int i = 0; i < len; i++)
		{
			Instance request = seq.get(i);

			// Each list entry gives the request number at field 0, the override at field 1 and the
			// request class at field 2.
			requests.add(
					new BindingOverrideData(
							request.getLong(0), request.getString(1), request.getLong(2)));
		}

		this.cache.addBindings(requests);

		if (tracer.isEnabled())
		{
			tracer.trace(
				"CrmBindingOverride returned "
					+ seq.size()
					+ " request(s); domain="
					+ this.canonicalDomainName);
		}

		return null;
	}
}
