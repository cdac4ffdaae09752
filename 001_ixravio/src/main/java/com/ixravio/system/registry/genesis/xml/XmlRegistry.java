package com.ixravio.system.registry.genesis.xml;

import com.ixravio.system.exception.ExceptionAdapter;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.registry.ContextUnmodifiableException;
import com.ixravio.system.registry.Keys;
import com.ixravio.system.registry.Registry;
import com.ixravio.system.util.ArraySet;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;

/**
 * <p>
 * A base class for XML registries.
 * </p>
 
 * <p><strong>This class is legacy Genesis support.</strong>  You should <strong>never</strong>
 * use this class directly.<br/>
 */
@Deprecated
public class XmlRegistry extends Registry {
    /** tracer for this class */
    static final Tracer TRACER = TracerManager.getManager().getTracer(XmlRegistry.class);
    
    /** logger for this class */
    static final Logger LOGGER = LoggerManager.getManager().getLogger(XmlRegistry.class);
    
    /** key to list of required resources */
    private static final String REQUIRED_KEY = "System/Configuration/Loader/Resources/Required";
    
    /** key to list of optional resources */
    private static final String OPTIONAL_KEY = "System/Configuration/Loader/Resources/Optional";
    
    /** the error handler */
    private static final ErrorHandler HANDLER = new XMLRegistryErrorHandler();
    
    /** the schema locations for the registry configuration */
    private final Object[] schema;
    
    /** the default attributes for a registry */
    static final Set DEFAULT_ATTRIBUTES;
    
    /** the root context */
    _Context root;
    
    static {
        // Every context reports the same fixed attributes: persistent and read-only.
        Set attribs = new ArraySet(2);
        attribs.add(Registry.Attribute.PERSISTENT);
        attribs.add(Registry.Attribute.READ_ONLY);
        DEFAULT_ATTRIBUTES = Collections.unmodifiableSet(attribs);
    }
    
    /**
     * <p>
     * Represents a registry value implementation.
     * </p>
     */
    private static class _Value implements Registry.Value {
        /** the context that owns this value */
        private _Context context;
        
        /** the list of elements */
        private List elements;
        
        /**
         * <p>
         * Creates a registry value.
         * </p>
         * 
         * @param context the context which owns the value
         * @param value the current value
         * @param existingValues the current list of values
         */
        private _Value(_Context context, String value, Collection existingValues) {
            this.context = context;
            this.elements = new ArrayList(existingValues);
            
            // Null or empty values add nothing. Other values are stored trimmed, even though
            // getValue returns the text untrimmed.
            if ((value != null) && (value.length() != 0)) {
                this.elements.add(value.trim());
            }
            
            // Sharing EMPTY_LIST keeps the list read-only in both branches; every mutator below
            // throws regardless.
            if (this.elements.size() > 0) {
                this.elements = Collections.unmodifiableList(this.elements);
            }
            else {
                this.elements = Collections.EMPTY_LIST;
            }
        }
        
        /**
         * <p>
         * Creates a registry value with default values.
         * </p>
         * 
         * @param context the context that owns the value
         */
        private _Value(_Context context) {
            this.context = context;
            this.elements = Collections.EMPTY_LIST;
        }

        /**
         * @see com.ixravio.system.registry.Registry.Value#count()
         */
        public int count() {
            return this.elements.size();
        }

        /**
         * @see com.ixravio.system.registry.Registry.Value#elements()
         */
        public List elements() {
            return this.elements;
        }

        /**
         * @see com.ixravio.system.registry.Registry.Value#get(int)
         */
        public String get(int index) {
            return (String)this.elements.get(index);
        }

        /**
         * @see com.ixravio.system.registry.Registry.Value#get()
         */
        public String get() {
            // Returns null rather than throwing when there are no elements.
            return (this.elements.size() > 0) ? get(0) : null;
        }
        
        /**
         * @see com.ixravio.system.registry.Registry.Value#add(java.lang.String)
         */
        public void add(String element) {
            throw new ContextUnmodifiableException(context.path());
        }

        /**
         * @see com.ixravio.system.registry.Registry.Value#add(java.util.Collection)
         */
        public void add(Collection elements) {
            throw new ContextUnmodifiableException(context.path());
        }

        /**
         * @see com.ixravio.system.registry.Registry.Value#set(java.lang.String)
         */
        public void set(String element) {
            throw new ContextUnmodifiableException(context.path());
        }

        /**
         * @see com.ixravio.system.registry.Registry.Value#set(java.util.Collection)
         */
        public void set(Collection elements) {
            throw new ContextUnmodifiableException(context.path());
        }

        /**
         * @see com.ixravio.system.registry.Registry.Value#clear()
         */
        public void clear() {
            throw new ContextUnmodifiableException(context.path());
        }
        
        /**
         * <p>
         * Returns a human-readable representation of the value.
         * </p>
         * 
         * @return the human-readable representation of the value
         */
        public String toString() {
            return elements.toString();
        }
    }
    
    /**
     * <p>
     * Represents a registry context implementation.
     * </p>
     */
    private class _Context implements Registry.Context {
        /** the parent for this context */
        private _Context parent;
        
        /** the name of this context */
        private String name;
        
        /** the value for this context */
        private XmlRegistry._Value value;
        
        /** the sub-contexts */
        private Map contexts;
        
        /**
         * <p>
         * Creates the root context.
         * </p>
         */
        private _Context() {
            this(null, "");
        }
        
        /**
         * <p>
         * Creates a new context.
         * </p>
         * 
         * @param parent the parent context
         * @param name the name of the context
         */
        private _Context(_Context parent, String name) {
            this.parent = parent;
            this.name = name;
            this.value = new XmlRegistry._Value(this);
            this.contexts = Collections.EMPTY_MAP;
        }

        /**
         * @see com.ixravio.system.registry.Registry.Context#name()
         */
        public String name() {
            return this.name;
        }

        /**
         * @see com.ixravio.system.registry.Registry.Context#path()
         */
        public String path() {
            if (this.parent == null) {
                return this.name;
            }
            else {
                int count = 0;
                
                _Context context = this;
                
                while(context.parent != null) {
                    ++count;
                    context = context.parent;
                }
                
                String[] parts = new String[count];
                context = this;
                
                while(context.parent != null) {
                    // Fills the array from the end while walking up to the root, so parts[0] ends
                    // up as the name of the topmost non-root ancestor; count drops back to 0 once
                    // the loop finishes.
                    parts[--count] = context.name;
                    context = context.parent;
                }
                
                // An empty first segment marks a path that started with a separator, so it is
                // rebuilt as absolute.
                if ((parts.length > 0) && (parts[0].length() == 0)) {
                    return Keys.constructAbsoluteKey(parts);
                }
                else {
                    return Keys.constructRelativeKey(parts);
                }
            }
        }

        /**
         * @see com.ixravio.system.registry.Registry.Context#lookup(java.lang.String)
         */
        public Registry.Context lookup(String path) {
            if ((path == null) || (path.length() == 0)) {
                return this;
            }
            
            String[] parts = Keys.parse(path);
            
            // An absolute path always starts at the registry root, even when called on a
            // sub-context; a relative path starts at this context.
            _Context root = Keys.isAbsolute(path) ? XmlRegistry.this.root : this;
            
            _Context context = root;
            
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                context = (_Context)context.contexts.get(part);
                
                if (context == null) {
                    return null;
                }
            }
            
            return context;
        }

        /**
         * @see com.ixravio.system.registry.Registry.Context#value()
         */
        public Registry.Value value() {
            return this.value;
        }

        /**
         * @see com.ixravio.system.registry.Registry.Context#value(java.lang.String)
         */
        public Registry.Value value(String path) {
            Registry.Context context = this.lookup(path);
            return (context == null) ? Registry.NULL_VALUE : context.value();
        }

        /**
         * @see com.ixravio.system.registry.Registry.Context#contexts()
         */
        public List contexts() {
            // Returns a snapshot, so later merges into this context are not reflected in a list
            // already handed out.
            return (this.contexts.size() == 0) ? Collections.EMPTY_LIST : new ArrayList(this.contexts.values());
        }

        /**
         * @see com.ixravio.system.registry.Registry.Context#contexts(java.lang.String)
         */
        public List contexts(String path) {
            Registry.Context context = lookup(path);
            return (context == null) ? Collections.EMPTY_LIST : context.contexts();
        }

        /**
         * @see com.ixravio.system.registry.Registry.Context#attributes()
         */
        public Set attributes() {
            return DEFAULT_ATTRIBUTES;
        }

        /**
         * @see com.ixravio.system.registry.Registry.Context#create(java.lang.String, java.util.Set)
         */
        public Registry.Context create(String key, Set attributes) {
            throw new ContextUnmodifiableException(path());
        }

        /**
         * @see com.ixravio.system.registry.Registry.Context#delete()
         */
        public void delete() {
            throw new ContextUnmodifiableException(path());
        }
        
        /**
         * <p>
         * Returns a human-readable representation of the context.
         * </p>
         * 
         * @return the human-readable representation of the context
         */
        public String toString() {
            String path = path();
            String value = this.value().toString();
            
            StringBuffer string = new StringBuffer(path.length()+value.length()+16);
            string.append((path.length() == 0) ? "/" : path);
            string.append(" = ");
            string.append(value);
            
            return string.toString();
        }
        
        /**
         * <p>
         * Visits the XML tree and load it into the registry.
         * </p>
         * 
         * @param keys the list of nodes to visit
         * @param url the URL being visited
         */
        void visit(List keys, URL url) {
            for(Iterator it = keys.iterator(); it.hasNext(); ) {
                Node keynode = (Node)it.next();
                _Context context = this;
                
                String path = getName(keynode);
                String[] parts = Keys.parse(path);
                
                for (String part : parts) {
                	// The map is case-insensitive, so "Foo" and "foo" in different resources merge
                	// into one context and keep the name spelled by whichever resource came first.
                	_Context c = (_Context)context.contexts.get(part);
                    if(c == null) {
                        c = new _Context(context, part);
                        
                        if(context.contexts.size() == 0) {
                            context.contexts = new TreeMap(String.CASE_INSENSITIVE_ORDER);
                        }
                        
                        context.contexts.put(part, c);
                    }
                    context = c;
                }
                
                String value = getValue(keynode);
                
                // A value seen again for the same path is appended to the earlier elements rather
                // than replacing them, so repeated keys across resources build a multi-valued list
                // in load order.
                if((value != null) && (context.value.count() != 0)) {
                    context.value = new XmlRegistry._Value(context, value, context.value().elements());
                }
                else if(value != null) {
                    context.value = new XmlRegistry._Value(context, value, Collections.EMPTY_LIST);
                }
                
                // Recursion depth follows the nesting of the XML, so a very deep document grows
                // the Java stack one frame per level.
                context.visit(XmlRegistry.getKeys(keynode), url);
            }
        }

        /**
         * <p>
         * Return the name of the key node.  This will be the name attribute or
         * the local name of the node if there is no name attribute.
         * </p>
         * 
         * @param parent the parent node
         * @return the name
         */
        private String getName(Node parent) {
            if (parent.getNodeType() == Node.ELEMENT_NODE) {
                Node nameNode = parent.getAttributes().getNamedItem("name");
                
                if(nameNode != null) {
                    String value = nameNode.getNodeValue();

                    if((value != null) && (value.length() != 0)) {
                        return value;
                    }
                }
            }
            
            // With no non-empty name attribute, the local name is used. getLocalName is meaningful
            // only because the factory is namespace-aware.
            return parent.getLocalName();
        }
        
        /**
         * <p>
         * Return the value of the key node: the value attribute, or else the
         * first non-blank text child, or null if there is neither.
         * </p>
         * 
         * @param parent the parent node
         * @return the value or null
         */
        private String getValue(Node parent) {
            if (parent.getNodeType() == Node.ELEMENT_NODE) {
                Node valueNode = parent.getAttributes().getNamedItem("value");
                
                if(valueNode != null) {
                    String value = valueNode.getNodeValue();
                    
                    if((value != null) && (value.length() != 0)) {
                        return value;
                    }
                }
            }
            
            NodeList children = parent.getChildNodes();
            
            for(int i = 0, size = children.getLength(); i < size; i++) {
                Node child = children.item(i);
                
                if(child.getNodeType() == Node.TEXT_NODE) {
                    String value = child.getNodeValue();
                    
                    // Whitespace-only text, such as indentation between child elements, is skipped
                    // so that a container element has no value.
                    if(!(value.trim().equals(""))) {
                        return value;
                    }
                }
            }
            
            return null;
        }
    }
    
    /**
     * <p>
     * Creates a new XML registry with the specified path.
     * </p>
     * 
     * @param loader the loader to use for resource discovery
     * @param resource the resource to load
     * @throws XmlResourceMissingException if no resources exist with the specified path
     */
    public XmlRegistry(ClassLoader loader, String resource) {
        this(loader, resource, null);
    }
    
    /**
     * <p>
     * Creates a new XML registry with the specified path and the specified schema.
     * </p>
     * 
     * @param loader the loader to use for resource discovery
     * @param resource the resource to load
     * @param schema the schema to use for parsing
     * @throws XmlResourceMissingException if no resources exist with the specified path
     */
    protected XmlRegistry(ClassLoader loader, String resource, Object[] schema) {
        loader = (loader == null) ? this.getClass().getClassLoader() : loader;
        
        // Load the schema passed to the constructor or load a default schema if none passed
        if(schema == null) {
            ArrayList schemaList = new ArrayList();
            
            // The first copy of each schema file on the classpath is collected as a URL string,
            // config schema first; the parser refuses two schemas for one namespace.
            Enumeration schemaEnum = find(loader, "properties/ixravio/registry-config.xsd");
            
            if (schemaEnum.hasMoreElements()) {
                schemaList.add(schemaEnum.nextElement().toString());
            }
            
            schemaEnum = find(loader, "properties/ixravio/registry-default.xsd");
            
            if (schemaEnum.hasMoreElements()) {
                schemaList.add(schemaEnum.nextElement().toString());
            }
            
            this.schema = schemaList.toArray();
        }
        else {
            this.schema = schema;
        }
        
        Enumeration enm = find(loader, resource);
        
        // The registry requires at least one copy of the main resource.
        if(!enm.hasMoreElements()) {
            throw new XmlResourceMissingException(resource);
        }
        
        this.root = new _Context();
        URL url;
        
        while (enm.hasMoreElements()) {
            url = (URL)enm.nextElement();
            if(TRACER.isEnabled()) {
                TRACER.trace("resource mapping: "+resource+" --> "+url);
            }
            // Every copy of the resource on the classpath is merged into the same tree, and the
            // order is that of getResources, so which copy's value comes first depends on the
            // loader's search order.
            root.visit(getKeys(parse(url)), url);
        }
        
        // The Required and Optional lists are read only after the primary resource is merged, so
        // only the primary resource can name these lists. Keys added by the resources loaded below
        // are merged but never followed again.
        Registry.Context context = this.root.lookup(REQUIRED_KEY);
        
        if(TRACER.isEnabled()) {
            TRACER.trace("detecting required resources: "+REQUIRED_KEY+": "+((context == null) ? 0 : context.value().count())+" resource(s)");
        }
        
        if(context != null) {
            for (Iterator it = context.value().elements().iterator(); it.hasNext();) {
                resource = (String)it.next();
                resource = decorate(resource);
                
                if(TRACER.isEnabled()) {
                    TRACER.trace("required resource: "+resource);
                }
                
                enm = find(loader, resource);
                
                // A required resource that is absent aborts construction, even though earlier
                // resources have already been merged into root.
                if(!enm.hasMoreElements()) {
                    throw new XmlResourceMissingException(resource);
                }
                
                while (enm.hasMoreElements()) {
                    url = (URL)enm.nextElement();
                    
                    if(TRACER.isEnabled()) {
                        TRACER.trace("resource mapping: "+resource+" --> "+url.toExternalForm());
                    }
                    
                    root.visit(getKeys(parse(url)), url);
                }
            }
        }
        
        context = this.root.lookup(OPTIONAL_KEY);
        
        if(TRACER.isEnabled()) {
            TRACER.trace("detecting optional resources: "+OPTIONAL_KEY+": "+((context == null) ? 0 : context.value().count())+" resource(s)");
        }
        
        if(context != null) {
            for (Iterator it = context.value().elements().iterator(); it.hasNext();) {
                resource = (String)it.next();
                resource = decorate(resource);
                
                if(TRACER.isEnabled()) {
                    TRACER.trace("optional resource: "+resource);
                }
                
                enm = find(loader, resource);
                
                // An optional resource that is absent is only traced; construction goes on.
                if(enm.hasMoreElements()) {
                    while (enm.hasMoreElements()) {
                        url = (URL)enm.nextElement();
                        
                        if(TRACER.isEnabled()) {
                            TRACER.trace("resource mapping: "+resource+" --> "+url.toExternalForm());
                        }
                        
                        root.visit(getKeys(parse(url)), url);
                    }
                }
                else {
                    if(TRACER.isEnabled()) {
                        TRACER.trace("skipping: "+resource);
                    }
                }
            }
        }
    }

    /**
     * <p>
     * Creates a new xml Registry with the given parameters.
     * </p>
     * 
     * @param resource the resource to load
     * @param schema the schema to use to validate the resource
     * @throws XmlResourceMissingException if no resources exist with the specified path
     */
    protected XmlRegistry(String resource, Object[] schema) {
        this(null, resource, schema);
    }

    /**
     * <p>
     * Creates a new xml Registry with the given parameters.
     * </p>
     * 
     * @param resource the resource to load
     * @throws XmlResourceMissingException if no resources exist with the specified path
     */
    public XmlRegistry(String resource) {
        this(null, resource);
    }
    
    /**
     * <p>
     * Locates all resources with the specified key.
     * </p>
     * 
     * @param loader the loader to use
     * @param resource the resource of interest
     * @return an enumeration of resources that match the specified key
     */
    private static Enumeration find(ClassLoader loader, String resource) {
        try {
            return loader.getResources(resource);
        }
        catch(IOException e) {
            throw new ExceptionAdapter(e);
        }
    }

    /**
     * <p>
     * Parses the XML resource.
     * </p>
     * 
     * @param resource the resource to parse
     * @return the root node of the parsed XML
     */
    private Node parse(URL resource) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Validation runs with the handler below, which only reports warnings and recoverable
            // errors. A document that fails validation is still loaded unless the parser raises a
            // fatal error.
            dbf.setValidating(true);
            dbf.setNamespaceAware(true);
            dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", XMLConstants.W3C_XML_SCHEMA_NS_URI);
            dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", this.schema);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            builder.setErrorHandler(HANDLER);
            // The schema array is handed to the factory above as the schema source.
            Document doc = builder.parse(resource.toString());
            // normalize merges adjacent text nodes, so getValue sees one text child rather than
            // fragments.
            doc.normalize();
            return doc.getDocumentElement();
        }
        catch(Exception e) {
            throw new ExceptionAdapter(e);
        }
    }
    
    /**
     * <p>
     * Returns the path with a prefix if appropriate.
     * </p>
     * 
     * @param resource the raw, undecorated path
     * @return the decorated path
     */
    private static String decorate(String resource) {
        // A bare file name with no directory part is looked up under "properties/". For example,
        // "app.xml" becomes "properties/app.xml", while "conf/app.xml" is used as is.
        return (new File(resource).getParent() == null) ? "properties/"+resource : resource;
    }
    
    /**
     * <p>
     * Returns a list of key nodes directly below the specified parent.
     * </p>
     * <p>
     * Only element nodes are returned.
     * </p>
     * 
     * @param parent the parent node
     * @return the list of valid keys
     */
    static List getKeys(Node parent) {
        NodeList children = parent.getChildNodes();
        // Sized to all children; only elements are kept, so text and comments between keys are
        // dropped.
        ArrayList result = new ArrayList(children.getLength());
        
        for(int i = 0, size = children.getLength(); i < size; i++) {
            Node child = children.item(i);
            
            if(child.getNodeType() == Node.ELEMENT_NODE) {
                result.add(child);
            }
        }
        
        return result;
    }

    /**
     * @see com.ixravio.system.registry.Registry#lookup(java.lang.String)
     */
    public Registry.Context lookup(String path) {
        return root.lookup(path);
    }
}
