package com.ixravio.system.enterprise.messaging.internal.domain;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainNotFoundException;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.enterprise.messaging.internal.util.CaseInsensitiveString;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract implementation of EnterpriseDomainResolver that implements the
 * EnterpriseDomain resolution logic.   This class really guarantees
 * "one resolution per domain name" semantics by use of a second Map.
 */
abstract class CachingEnterpriseDomainResolver extends EnterpriseDomainResolver
{

  /**
   * Variable Initialization
   */

  private static Logger logger = LoggerManager.getManager().getLogger(CachingEnterpriseDomainResolver.class);
  private static Tracer tracer = TracerManager.getManager().getTracer(CachingEnterpriseDomainResolver.class);


  /**
   * Instance Variables
   */

  private final Map<CaseInsensitiveString.Key, EnterpriseDomain> nameMap;
  /**
   * Holds one single-element array per name being resolved; the array is both the lock and the
   * result slot for that name.
   */
  private final Map<CaseInsensitiveString.Key, EnterpriseDomain[]> inProgressMap;
  /**
   * Maps each simple name to the first domain resolved with it, used only to report simple-name
   * conflicts.
   */
  private final Map<CaseInsensitiveString.Key, EnterpriseDomain> simpleNameMap;
  /**
   * Guards all three maps; it is never held while resolveCanonicalName runs.
   */
  private final Object mapLock;


  /**
   * Default constructor
   */

  CachingEnterpriseDomainResolver()
  {
    nameMap = new HashMap<CaseInsensitiveString.Key, EnterpriseDomain>();
    inProgressMap = new HashMap<CaseInsensitiveString.Key, EnterpriseDomain[]>();
    simpleNameMap = new HashMap<CaseInsensitiveString.Key, EnterpriseDomain>();
    mapLock = new Object();
  }


  /**
   * Attempts to resolve the canonical name for the specified domain name.
   * Implementaions will vary how this is done.
   *
   * @param domainName The name of the EnterpriseDomain.  This name can be either a
   *                   canonical or simple name.
   *
   * @return The canonical name for the specified name.
   *
   * @throws EnterpriseDomainNotFoundException if an EnterpriseDomain can not be
   *                                           found for the specified domain name.
   */
  abstract String resolveCanonicalName(String domainName)
    throws EnterpriseDomainNotFoundException;


  /**
   * If necessary, resolves an EnterpriseDomain instance for the specified domain name.
   * This method returns the cached instance if present, otherwise the resolveCanonicalName()
   * extension method is used to perform the actual resolution.
   */
  @Override
  public final EnterpriseDomain resolve(final String domainName)
    throws EnterpriseDomainNotFoundException
  {
    // Keys are case-insensitive, so "Foo" and "foo" share one cache entry and one in-progress
    // slot.
    final CaseInsensitiveString.Key lookupKey = nameKey(domainName);

    EnterpriseDomain[] inProgress;
    // Under mapLock a caller either gets the cached domain or joins the single slot for this name,
    // so every concurrent caller for one name waits on the same array.
    synchronized (mapLock)
    {
      Object val = nameMap.get(lookupKey);
      if (val != null)
      {
        return (EnterpriseDomain)val;
      }

      val = inProgressMap.get(lookupKey);
      if (val != null)
      {
        inProgress = (EnterpriseDomain[])val;
      }
      else
      {
        inProgress = new EnterpriseDomain[1];
        inProgressMap.put(lookupKey, inProgress);
      }
    }

    final EnterpriseDomain domain;
    // Only one thread per name runs doResolve; the others block here and then read the slot it
    // filled.
    synchronized (inProgress)
    {
      // If doResolve throws, the slot stays null and its key has already been removed from
      // inProgressMap, so a caller still waiting on this array retries the resolution itself.
      if (inProgress[0] == null)
      {
        // NOTE:  We could remove the [] from inProgressMap here, but I've chosed not to, since
        //        that would just prolong the full resolve logic for any callers blocked waiting
        //        the result.
        inProgress[0] = doResolve(domainName, lookupKey);
      }
      domain = inProgress[0];
    }

    return domain;
  }


  /**
   * The implementation private method that actually does the work.
   */
  private EnterpriseDomain doResolve(final String domainName,
    final CaseInsensitiveString.Key lookupKey)
    throws EnterpriseDomainNotFoundException
  {

    EnterpriseDomain resolveResult;
    try
    {
      resolveResult = createEnterpriseDomain(resolveCanonicalName(domainName));
    }
    catch (EnterpriseDomainNotFoundException e)
    {
      // A failed name is dropped from inProgressMap so that a later call starts a fresh resolution
      // instead of reusing a slot that will never be filled.
      synchronized (mapLock)
      {
        inProgressMap.remove(lookupKey);
      }
      throw e;
    }

    // Build case-insensitive keys for the canonical and simple names.
    final CaseInsensitiveString.Key canonicalKey = nameKey(resolveResult.getCanonicalName());
    final CaseInsensitiveString.Key simpleKey = nameKey(resolveResult.getSimpleName());

    // True when the caller passed the canonical name itself, in which case one map entry covers
    // both keys.
    final boolean canonicalLookup = canonicalKey.equals(lookupKey);

    final EnterpriseDomain potentialSimpleNameConflict;
    synchronized (mapLock)
    {
      // NOTE:  We must do a double check here to make sure that we've only resolved a domain
      //        ONCE by guarenteeing that our canonicalKey -> EnterpriseDomain map is only
      //        populated ONCE.

      final EnterpriseDomain recheck = nameMap.get(lookupKey);
      // Another name that resolves to the same domain may have filled nameMap while the lock was
      // released, so any existing instance wins over this one.
      if (recheck != null)
      {
        resolveResult = recheck;
      }
      else if (canonicalLookup)
      {
        // In this case, the canonical was given.  Add it to the name Map.
        nameMap.put(canonicalKey, resolveResult);
      }
      else
      {
        // Reuse a domain already cached under its canonical name, so a simple name and a canonical
        // name map to the same instance.
        final EnterpriseDomain canonicalDomain = nameMap.get(canonicalKey);
        if (canonicalDomain != null)
        {
          resolveResult = canonicalDomain;
        }
        else
        {
          nameMap.put(canonicalKey, resolveResult);
        }

        nameMap.put(lookupKey, resolveResult);
      }

      potentialSimpleNameConflict = simpleNameMap.get(simpleKey);
      if (potentialSimpleNameConflict == null)
      {
        simpleNameMap.put(simpleKey, resolveResult);
      }

      // Removed only after nameMap is filled, so a new caller always finds either the cached
      // result or the in-progress slot.
      inProgressMap.remove(lookupKey);
    }

    if (tracer.isEnabled())
    {
      tracer.trace("The domain name [{0}] has been resolved to the canonical name [{1}].",
                   domainName, resolveResult.getCanonicalName());
    }

    // Check to see if this domain's simple name conflicts with a previously resolved
    // domain.
    // NOTE:  We can cheat the above double-check lock problem because if there's a
    //        conflict, our resolveResult is the first EnterpriseDomain resolved with that
    //        simple name.  Given the need to resolve multiple domains with the same simple
    //        name, there is a potential that an attempt to resolve the same domain/simple
    //        name combination might occur during the resolveCanonicalName() call.
    //        Therefore, if we handled this logic interior to the sync block AFTER the above
    //        null check, we get a false conflict error.
    if ((potentialSimpleNameConflict != null) && (!resolveResult.equals(potentialSimpleNameConflict)))
    {
      logger.log(Messages.MSGKEY_SIMPLE_NAME_CONFLICT, resolveResult.getSimpleName(),
                 resolveResult.getCanonicalName(), potentialSimpleNameConflict.getCanonicalName());
    }

    return resolveResult;
  }


  /**
   * Clears any known domain directory service information for the specified domain
   * hierachy.  See EnterpriseDomainResolver for more information.
   *
   * NOTE:  If this method will not properly clear the complete hierachy of
   *        domain directory information if an ancestor domain and a descendent domain
   *        are both resolved.  This is due to the fact that discovering the ancestor
   *        via the DNS actually ties the descendent domain to the same canonical name.
   *        Thus, the SRV records for the descendent are lost.
   *        Still, the scenerio where ancestor and descendent domains are used is
   *        pretty rare.
   */
  @Override
  public void clearDomainInformation(final String domainName)
  {
    // Read under mapLock, since a concurrent resolve may be writing nameMap.
    final EnterpriseDomain domain;
    synchronized (mapLock)
    {
      domain = nameMap.get(nameKey(domainName));
    }
    if (domain == null)
    {
      return;
    }

    // Only the canonical and simple keys are removed; any other alias that was used for lookup
    // stays cached.
    Object simpleName = nameKey(domain.getSimpleName());

    synchronized (mapLock)
    {
      nameMap.remove(nameKey(domain.getCanonicalName()));
      nameMap.remove(simpleName);

      simpleNameMap.remove(simpleName);
    }
  }


  private static CaseInsensitiveString.Key nameKey(final String domainName)
  {
    return new CaseInsensitiveString.Key(domainName);
  }

}
