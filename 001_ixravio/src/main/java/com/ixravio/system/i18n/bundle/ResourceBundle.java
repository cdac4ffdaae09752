package com.ixravio.system.i18n.bundle;

import com.ixravio.system.i18n.I18nContext;
import com.ixravio.system.i18n.bundle.standard.StandardBundle;
import com.ixravio.system.util.ArraySet;
import com.ixravio.system.util.ServiceProviderLookupFacility;
import com.ixravio.system.util.collections.IteratorAssistant;
import com.ixravio.system.util.lang.ClassAssistant;

import java.text.Format;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class acts as the base for all <code>ResourceBundle</code>'s used by the application.
 * 
 * <p>
 * <strong>Note:</strong>In addition to the first available {@link Bundle} service provider, this class will
 * initialize a new {@link StandardBundle}. If a key is not found in the provided bundle, this class will return the
 * value from the <code>StandardBundle</code>.
 * </p>
 * 
 * <p>
 * <strong>Note:</strong>By default, this <code>ResourceBundle</code> WILL throw MissingResourceExceptions if a key
 * value cannot be found.
 * </p>
 */

public abstract class ResourceBundle extends java.util.ResourceBundle {

    private static final Logger logger;
    private static final boolean DISABLE_EXCEPTIONS;

    
    static {
        String className = ResourceBundle.class.getName();
        logger = Logger.getLogger(className);
        
        // The flag is read once from the system property of the same name, so it must be set
        // before this class loads.
        DISABLE_EXCEPTIONS = Boolean.getBoolean(className + ".disableExceptions");
        if(DISABLE_EXCEPTIONS) {
            logger.log(Level.CONFIG,  "MissingResourceException throwing has been disabled.");
        }
    }
    
    private final Locale locale;
        
    private Bundle standardBundle;
    private Bundle bundle;
    
    
    /**
     * Adds a class to the list of classes that should be excluded when {@link ClassLoaderAssistant#getInferredCaller()} attempts to
     * analyze the call stack for relevant resources. All classes added to the exclusion list should NOT load resources
     * as a result of calling <code>get()</code> methods on the resource bundle.
     * 
     * @param clazz
     *        the class to be excluded from resource loading
     */
    public static void addInferredCallerExclusion(Class<?> clazz){
        if( clazz == null ){
            return;
        }
        ClassLoaderAssistant.INSTANCE.addExclusion(clazz);
    }
    
    /**
     * Adds a class to the list of instance of exclusions that should be excluded when {@link ClassLoaderAssistant#getInferredCaller()} attempts
     * to analyze the call stack for relevant resources. All classes added to the instance exclusion list should NOT
     * load resources as a result of calling <code>get()</code> methods on the resource bundle.
     * 
     * @param clazz
     *        the class to be excluded from resource loading
     */
    public static void addInferredCallerInstanceOfExclusion(Class<?> clazz){
        if( clazz == null ){
            return;
        }
        ClassLoaderAssistant.INSTANCE.addInstanceOfExclusion(clazz);
    }

    /**
     * Initializes a new <tt>ResourceBundle</tt> and initializes the <tt>StandardBundle</tt>.
     * 
     * @param locale
     *        the locale this ResourceBundle represents
     */
    public ResourceBundle(Locale locale) {
        this.locale = locale;
        
        Class<Bundle>[] bundleProviders = ServiceProviderLookupFacility.lookupServiceProviders(Bundle.class);
        
        // The first provider that instantiates wins; if none does, only the StandardBundle answers
        // lookups.
        if( bundleProviders.length > 0 ){
            for( Class<Bundle> bundleProviderClazz : bundleProviders ){
                bundle = ClassAssistant.instantiateClassQuietly(bundleProviderClazz);
                //Take the first provider that could be instantiated
                if(bundle != null ){
                    break;
                }
            }
        }

        if(bundle != null){
            bundle.init(this.locale);
        }
        // The StandardBundle is always built and initialised, so handleGetObjectImpl can use it
        // without a null check.
        standardBundle = new StandardBundle();
        standardBundle.init(this.locale);
    }

    @Override
    protected Object handleGetObject(String key) {
        if (key == null) {
            throw new NullPointerException("The key parameter is null.");
        }
        // A context class loader already set by the caller is left alone; only one this method set
        // itself is cleared afterwards.
        ClassLoader ctxClassLoader = I18nContext.getContextClassLoader();
        if( ctxClassLoader == null ){
            //No context class loader set, so infer one from the calling class
            I18nContext.setContextClassLoader(ClassLoaderAssistant.INSTANCE.getInferredCaller());
        }
        try{
            return handleGetObjectImpl(key);
        }finally{
            //Ensure we clean-up after ourselves if we set something
            if( ctxClassLoader == null ){
                //We know there was nothing beforehand, so nullify it
                I18nContext.setContextClassLoader(null);
            }
        }
    }
    
    

    private Object handleGetObjectImpl(String key) {
        assert key != null;
        Object object = null;

        // If the value is not found in bundle, return value from the standard bundle:
        if(bundle != null && (object = bundle.getObject(key)) != null){
            return object;
        }
        
        if( (object = standardBundle.getObject(key)) != null ){
            return object;
        }
        
        //Nothing found...
        if( logger.isLoggable(Level.FINE) ){
            logger.log(Level.FINE, "MISSING RESOURCE: key = [{0}], locale = [{1}]", new Object[]{key, locale});
        }
        
        // With exceptions disabled, a missing key "foo" returns "!foo!"; otherwise null makes the
        // superclass throw MissingResourceException.
        if( DISABLE_EXCEPTIONS ){
            //Return a marked key instead of letting a MissingResourceException be thrown
            return "!" + key + "!";
        }else{
            return null;
        }
    }

    @Override
    public Enumeration<String> getKeys() {
        // Provider keys merged into the same set replace nothing, so a key present in both bundles
        // appears once.
        Set<String> keys = new ArraySet<String>(25);
	keys.addAll(standardBundle.getKeys());
        if( bundle != null ){
            keys.addAll(bundle.getKeys());
        }
        return IteratorAssistant.toEnumeration(keys.iterator());
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public String toString() {
	return "ResourceBundle[locale=" + locale + "]";
    }
    
    /**
     * Extends SecurityManager only to reach the protected getClassContext() for walking the call
     * stack.
     */
    private static class ClassLoaderAssistant extends SecurityManager{
        
        private static final int STATE_READY = 0;
        private static final int STATE_LOADING = 1;
        private static final int STATE_READING = 2;
        
        static final ClassLoaderAssistant INSTANCE = new ClassLoaderAssistant();
        
        /**
         * The state is READY, LOADING while one writer rebuilds an exclusion array, or READING
         * while any reader walks the stack.
         */
        private int state;
        private int readers;
        
        private ClassLoaderAssistant(){
            super();
            this.state = STATE_READY;
            this.readers = 0;
            this.exclusions = new Class<?>[0];
            
            this.instanceOfExclusions = new Class<?>[3];
            this.instanceOfExclusions[0] = ResourceBundle.class;
            this.instanceOfExclusions[1] = java.util.ResourceBundle.class;
            this.instanceOfExclusions[2] = Format.class;
        }
        
        private Class<?>[] exclusions;
        private Class<?>[] instanceOfExclusions;
        
        void addExclusion(Class<?> clazz){
            synchronized( this ){
                // Writers wait until no reader or other writer is active, so arrays never change
                // during a stack walk.
                boolean interrupted = false;
                while( state != STATE_READY ){
                    try {
                        this.wait();
                    }
                    catch (InterruptedException e1) {
                        interrupted = true;
                    }
                }
                if( interrupted ){
                    Thread.currentThread().interrupt();
                }
                state = STATE_LOADING;
            }
            // The new array is built outside the lock; readers are held off by the LOADING state
            // rather than by the monitor.
            Set<Class<?>> s = new HashSet<Class<?>>();
            for( Class<?> c : exclusions ){
                s.add(c);
            }
            // Adding a class already present changes nothing because the set drops duplicates.
            s.add(clazz);
            
            Class<?>[] n = new Class<?>[s.size()];
            n = s.toArray(n);
            // The array must stay sorted by HashCodeComparator, because exclude() binary-searches
            // it with the same comparator.
            Arrays.sort(n, HashCodeComparator.INSTANCE);
            
            synchronized( this ){
                exclusions = n;
                state = STATE_READY;
                // notifyAll wakes both waiting writers and readers blocked on the LOADING state.
                this.notifyAll();
            }
        }
        
        void addInstanceOfExclusion(Class<?> clazz){
            synchronized( this ){
                boolean interrupted = false;
                while( state != STATE_READY ){
                    try {
                        this.wait();
                    }
                    catch (InterruptedException e1) {
                        interrupted = true;
                    }
                }
                if( interrupted ){
                    Thread.currentThread().interrupt();
                }
                state = STATE_LOADING;
            }
            Set<Class<?>> s = new HashSet<Class<?>>();
            for( Class<?> c : instanceOfExclusions ){
                s.add(c);
            }
            s.add(clazz);
            
            Class<?>[] n = new Class<?>[s.size()];
            n = s.toArray(n);
            
            synchronized( this ){
                instanceOfExclusions = n;
                state = STATE_READY;
                this.notifyAll();
            }
        }
        
        ClassLoader getInferredCaller(){
            synchronized( this ){
                // Several readers may proceed together; only a LOADING writer blocks them.
                boolean interrupted = false;
                while( this.state == STATE_LOADING ){
                    try {
                        this.wait();
                    }
                    catch (InterruptedException e1) {
                        interrupted = true;
                    }
                }
                if( interrupted ){
                    Thread.currentThread().interrupt();
                }
                this.state = STATE_READING;
                readers++;
            }
            try{
                Class<?>[] classes = this.getClassContext();
                // Starts at index 2 to skip getClassContext's own frames for this class and the
                // method calling it.
                for (int i = 2 ; i < classes.length ; i++) {
                    Class<?> clazz = classes[i];
                    if (!exclude(clazz)) {
                        return clazz.getClassLoader();
                    }
                }
                //No caller outside the exclusions was found
            }finally{
                synchronized( this ){
                    // The last reader to leave restores READY and wakes waiting writers.
                    if(--readers == 0){
                        this.state = STATE_READY;
                        this.notifyAll();
                    }
                }
            }
            // Null is returned when every frame is excluded, and I18nContext then receives a null
            // loader.
            return null;
        }
        
        private boolean exclude(Class<?> clazz){
            // Check the instance of exclusions first.
            for( Class<?> instanceOfClass : instanceOfExclusions ){
                if( instanceOfClass.isAssignableFrom(clazz) ){
                    //Inherits from one of these and should be excluded
                    return true;
                }
            }
            
            //If not excluded by instance of, check if it exists in our plain exclusions
            if( Arrays.binarySearch(exclusions, clazz, HashCodeComparator.INSTANCE) >= 0 ){
                return true;
            }
            //Not excluded by instance of exclusion or the known list of exclusions, allow it
            return false;
        }
    }
    
    /**
     * Orders by hash code so a binary search can locate a Class that has no natural ordering.
     */
    private static class HashCodeComparator implements Comparator<Object> {

        static final Comparator<Object> INSTANCE = new HashCodeComparator();

        @Override
        public int compare(Object o1, Object o2) {
            int h1 = o1.hashCode();
            int h2 = o2.hashCode();
            if (h1 < h2) {
                return -1;
            }
            if (h1 > h2) {
                return 1;
            }
            // Unequal objects with equal hashes return 1 and are not consistently ordered, so the
            // binary search may miss them.
            return o1.equals(o2) ? 0 : 1;
        }
    }

}
