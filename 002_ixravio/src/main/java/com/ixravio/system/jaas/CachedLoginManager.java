package com.ixravio.system.jaas;

import com.ixravio.system.exception.ExtendedLoginException;
import com.ixravio.system.util.ArraySet;
import com.ixravio.system.util.Base64;
import com.ixravio.system.util.ref.ReferenceDisposer;
import com.ixravio.system.util.ref.References;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * The CachedLoginManager will cache logins by the supplied <tt>CallbackHandlers</tt>.
 * For example, the login information provided to the <tt>CallbackHandler</tt> could represent
 * a fully qualified username (username + realm, etc.) and a password. To get results from this
 * cache, two <tt>CallbackHandlers</tt> must produce the same key.
 * 
 */
public class CachedLoginManager implements LoginManager {

    /**
     * 5 minutes by default (in milliseconds)
     */
    private static final long DEFAULT_LIFETIME_MILLIS = 5 * 60 * 1000;

    
    /**
     * The application name
     */
    private final String name;

    /**
     * The underlying configuration
     */
    private final Configuration config;
    
    /**
     * The lifetime of a cached login in milliseconds
     */
    private final long lifetime;
    
    /**
     * The cache which stores logins, keyed by the generated key and holding soft references to the
     * cached entries.
     */
    private final ConcurrentMap<String, SoftReference<Entry>> cache;

    //Used for key generation
    private final KeyGenerator keyGenerator;

    /**
     * Builds a cache key from the name and password the handler supplies, so two handlers giving
     * the same pair share one cached login.
     */
    private static class DefaultKeyGenerator implements KeyGenerator {
    
        @Override
        public String generateKey(final CallbackHandler callback) throws LoginException {
            // The prompts are never shown; they exist only because the callbacks require them.
            final NameCallback nameCallback = new NameCallback("not-displayed");
            final PasswordCallback passwordCallback = new PasswordCallback("not-displayed", false);
            //I/O problems are reported as a login exception
            try {
                callback.handle(new Callback[]{nameCallback, passwordCallback});
            } catch(UnsupportedCallbackException uce) {
                // A handler that cannot supply both name and password is a caller error, not a
                // failed login, so it is reported as an argument problem.
                throw new IllegalArgumentException("Passed callback could not handle necessary callback", uce);
            } catch(IOException ex) {
                throw new ExtendedLoginException(ex);
            }
            //Don't ever generate the same key based on non-filled in values.
            final String username = nameCallback.getName();
            if(username == null)
                //can't cache this because of lack of credentials
                throw new IllegalArgumentException("CallbackHandler's fully qualified username must not be null.");
            // The array is taken before clearPassword, since clearing the callback would otherwise
            // leave nothing to hash.
            final char[] passwordChars = passwordCallback.getPassword();
            //Clear out that password in the callback.
            passwordCallback.clearPassword();  
            if(passwordChars == null) {
                throw new IllegalArgumentException("CallbackHandler's password must not be null.");
            }
            final String password = new String(passwordChars);
            return toKey(username, password);
        }
        
        private static String toKey(final String username, final String password) {
            final MessageDigest digester;
            try {
                // SHA-1 is required on every Java platform, so the failure branch is treated as a
                // broken runtime rather than a login error.
                digester = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            try {
                digester.update(username.getBytes("UTF-8"));
                //separator so that different username/password splits give different keys
                digester.update((byte) 0);
                digester.update(password.getBytes("UTF-8"));
                // The digest is always 20 bytes, so every key has the same length whatever the
                // credentials; only the hash, never the password, is kept in the map.
                return new String(Base64.encodeData(digester.digest()), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        

    }

    
    
    /**
     * Equivalent to {@link #CachedLoginManager(KeyGenerator, String, Configuration, long)} with a 
     * key generator which creates keys from a combination of a username and a password.
     * @param name
     * @param config
     * @param lifetime
     */
    public CachedLoginManager(final String name, final Configuration config, final long lifetime) {
        this(new DefaultKeyGenerator(), name, config, lifetime);
    }
    

    /**
     * @param generator - Must not be <tt>null</tt>
     * @param name
     * @param config
     * @param lifetime - If this value is set to a meaningful value (i.e., a positive long), then this value
     * will be used for a key's lifetime. If the value is not deemed meaningful, then a default lifetime
     * timeout of 5 minutes ({@link #DEFAULT_LIFETIME_MILLIS}) will be used.
     */
    public CachedLoginManager(final KeyGenerator generator, final String name, final Configuration config, final long lifetime) {
        this.keyGenerator = generator;
        this.name = name;
        this.config = config;
        // Zero or negative lifetimes fall back to the default, e.g. 0 gives 300000 ms.
        this.lifetime = lifetime > 0 ? lifetime : DEFAULT_LIFETIME_MILLIS;
        this.cache = new ConcurrentHashMap<String, SoftReference<Entry>>();
    }
    
   


    @Override
    public Login login(final CallbackHandler callbackhandler) throws LoginException {
        return login(null, callbackhandler);
    }
    
    @Override
    public Login login(Subject subject, final CallbackHandler handler) throws LoginException {
        // Checked before key generation, since the generator calls handle on it.
        if( handler == null )
            throw new IllegalArgumentException("CallbackHandler must not be null.");
        if( subject == null )
            subject = new Subject();
        String key = keyGenerator.generateKey(handler);
        Entry entry = null;
        SoftReference<Entry> ref = cache.get(key);
        //Check to see if we have a registered entry
        if (ref != null)
            entry = ref.get();
        //An expired entry is dropped so the login is authenticated again.
        if (entry != null && entry.isExpired()) {
            entry.dispose(ref);
            entry = null;
        }
        // A missing key and a reference cleared by the collector are handled the same way:
        // authenticate again.
        if (entry == null) {
            //if it doesn't exist, we allocate 
            //the necessary resources for caching and disposal.
            final LoginContext context = authenticate(handler);
            //store the generated key so it can be disposed
            entry = new Entry(key, context, cache, lifetime);
            //soft reference so we don't keep the login alive.
            ref = References.newSoftReference(entry, new Disposer(key, cache));
            // putIfAbsent resolves two threads logging in with the same key at once; the loser's
            // fresh context is dropped and it uses the winner's entry.
            SoftReference<Entry> existingRef = cache.putIfAbsent(key, ref);
            if (existingRef != null) {
                Entry existingEntry = existingRef.get();
                if (existingEntry != null) {
                    //the values are set to the existing ones which will be reflected in what happens below.
                    ref = existingRef;
                    entry = existingEntry;
                } else {
                    //the existing reference was cleared, replace it with ours
                    cache.replace(key, existingRef, ref);
                }
            }
        }
        // The caller's subject receives copies of the cached principals and credentials; the
        // cached subject itself is shared.
        return new CachedLogin(subject, ref, entry);
    }
    
    private LoginContext authenticate(final CallbackHandler callback) throws LoginException
    {
        // A fresh Subject is used so the cached context never holds the caller's subject; login
        // failures propagate and nothing is cached.
        final LoginContext context = new LoginContext(name, new Subject(), callback, config);
        context.login();
        return context;
    }
    
    /**
     * A key generator used to provide keys to cached logins. Two <tt>CallbackHandlers</tt> which
     * produce the same key share the same cached login.
     */
    public interface KeyGenerator
    {
        public String generateKey(CallbackHandler callback) throws LoginException;
    }

    //The cached login pulls a subject out of the underlying LoginContext and simply
    //"subs" it out for the provided one. It uses side information used to clean itself up.
    private static class CachedLogin implements Login{
        private Subject subject; //this subject
        private Set<Principal> addedPrincipals;
        private Set<Object> addedPrivateCredentials;
        private Set<Object> addedPublicCredentials;
        private Entry entry; //the collection point for the cached subject.
        private final SoftReference<Entry> ref; //needed for dispose
        CachedLogin(final Subject subject, final SoftReference<Entry> ref, final Entry entry)
        {
            this.subject = subject;
            this.ref = ref;
            this.entry = entry;
            //Based on where we are, add in what we need.
            final Subject cachedSubject = entry.getSubject();
            // Only entries the caller's subject lacked are recorded, so logout removes just those
            // and leaves what the caller already had.
            addedPrincipals = determineAdded(cachedSubject.getPrincipals(), subject.getPrincipals());
            addedPrivateCredentials = determineAdded(cachedSubject.getPrivateCredentials(), subject.getPrivateCredentials());
            addedPublicCredentials = determineAdded(cachedSubject.getPublicCredentials(), subject.getPublicCredentials());
        }
        
        private static <E> Set<E> determineAdded(final Set<E> cached, final Set<E> context)
        {
          // An empty cached set means nothing is added, and the caller's set is left untouched.
          if( cached.isEmpty() )
              return Collections.<E>emptySet();
          else
          {
              final Set<E> added = new ArraySet<E>(cached);
              //Determine what objects we must add to the set from those cached
              added.removeAll(context);
              //Now add them
              context.addAll(added);
              return added;
          }
        }
        
        @Override
        public Subject getSubject() {
            return subject == null ? null : subject;
        }

        @Override
        public void logout() {
            // Repeated logout calls are no-ops.
            if( entry == null ) //already logged out.
                return;
            // An expired entry is dropped from the cache so the next login re-authenticates; an
            // unexpired one stays shared. The underlying LoginContext is never logged out here.
            if( entry.isExpired() )
                //clean it up
                entry.dispose(ref);
            //Clean up statefulness
            entry = null;
            //Take the subject and clean out what we just added in
            subject.getPrincipals().removeAll(addedPrincipals);
            subject.getPrivateCredentials().removeAll(addedPrivateCredentials);
            subject.getPublicCredentials().removeAll(addedPublicCredentials);
            subject = null; //let be gc'ed
            addedPrincipals = null;
            addedPrivateCredentials = null;
            addedPublicCredentials = null;
        }

    }

    /**
     * One cached authentication; held only through soft references, so it may be collected under
     * memory pressure.
     */
    private static class Entry { 
        private final String key;
        private final LoginContext context;
        private final ConcurrentMap<String, ?> cache;
        private final long expiration;
        Entry(final String key, final LoginContext context, final ConcurrentMap<String, ?> cache, long lifetime) {
            this.key = key;
            this.context = context;
            this.cache = cache;
            this.expiration = System.currentTimeMillis() + lifetime;
        }
        
        Subject getSubject(){
            return context.getSubject();
        }
        
        void dispose(final SoftReference<Entry> ref) {
            // Two-argument remove, so a newer entry stored under the same key is not dropped.
            cache.remove(key, ref);
        }
        
        boolean isExpired(){
            // Strictly greater: an entry is still valid at exactly its expiration instant.
            return System.currentTimeMillis() > expiration;
        }
    }
    
    /**
     * Run when the soft reference is cleared, so cleared references do not pile up in the map.
     */
    private static class Disposer implements ReferenceDisposer<Entry>{
        private final String key;
        private final ConcurrentMap<String, ?> cache;
        Disposer(final String key, ConcurrentMap<String, ?> cache)
        {
            this.key = key;
            this.cache = cache;
        }
        /**
         * Removes the cleared reference from the cache.
         */
        @Override
        public void dispose(final Reference<Entry> ref) {
            //only removed if the cache still maps the key to this reference.
            cache.remove(key, ref);
            
        }
    }
    
    
}
