package com.ixravio.system.registry.genesis.util;

import com.ixravio.system.exception.ExceptionAdapter;
import com.ixravio.system.exception.ThrowableAdapter;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.registry.Keys;
import com.ixravio.system.registry.Registry;
import com.ixravio.system.util.ArraySet;
import com.ixravio.system.util.Stack;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * A class that discovers binding specifications placed on the classpath by library writers.
 * </p>
 
 * <p><strong>This class is legacy Genesis support.</strong>  You should <strong>never</strong>
 * use this class directly.<br/>
 */
@Deprecated
public class BindingLocator {
   /** classpath resource containing mappings from source paths to target paths */
   private static final String RESOURCE = "META-INF/registry/bindings.xml";
   
   /** constructor signature of an adapted registry */
   static final Class[] REGISTRY_CONSTRUCTOR_SIG = {
      ClassLoader.class, String.class
   };
   
   /** the tracer for this class */
   static final Tracer TRACER = TracerManager.getManager().getTracer(BindingLocator.class);
   
   /** the class loader to use when resolving classes associated with bindings */
   private ClassLoader targetLoader;
   
   /**
    * <p>
    * Represents bindings found on the classpath.
    * </p>
    */
   public static class Entry {
      /** the source path */
      private String source;
      
      /** the target path */
      private String target;
      
      /** the registry class */
      private Class registry;
      
      /** the target loader */
      private ClassLoader targetLoader;
      
      /** the name of the resource that defined the mapping */
      private String resource;
      
      /**
       * <p>
       * Create a binding mapping.
       * </p>
       *
       * @param source a path that will be translated
       * @param target the path that defines the translation
       * @param registry the class of the registry
       * @param loader the class loader to use for loading the registry
       * @param resource the resource that defined this entry
       */
      Entry(String source, String target, Class registry, ClassLoader loader, String resource) {
         assert(registry != null);
         assert(loader != null);
         
         source = Keys.canonicalize(source);
         // The leading slash is stripped so that "/a/b" and "a/b" give the same key; the root
         // becomes the empty string.
         this.source = ((source.length() > 0) && (source.charAt(0) == '/')) ? source.substring(1) : source;
         
         target = Keys.canonicalize(target);
         this.target = ((target.length() > 0) && (target.charAt(0) == '/')) ? target.substring(1) : target;
         
         this.registry = registry;
         this.targetLoader = loader;
         // A null resource is stored as the empty string so that toString and create never see
         // null.
         this.resource = (resource == null) ? "" : resource;
      }
      
      /**
       * <p>
       * Return the source.
       * </p>
       *
       * @return that canonical source path
       */
      public String getSource() {
         return source;
      }
      
      /**
       * <p>
       * Return the path to register the binding.
       * </p>
       *
       * @return the canonical target path
       */
      public String getTarget() {
         return target;
      }
      
      /**
       * <p>
       * Return the registry.
       * </p>
       *
       * @return the registry class
       */
      public Class getRegistry() {
         return registry;
      }
      
      /**
       * <p>
       * Return the target loader.
       * </p>
       *
       * @return the target classloader
       */
      public ClassLoader getLoader() {
         return targetLoader;
      }

      /**
       * <p>
       * Return the resource that defined this entry.
       * </p>
       *
       * @return the resource
       */
      public String getResource() {
         return resource;
      }
      
      /**
       * <p>
       * Instantiate the registry instance.
       * </p>
       *
       * @return the new registry
       * @throws ThrowableAdapter if a throwable prevents the instantiation of the registry instance
       */
      public Registry create() {
         try {
            // The registry class must have a public (ClassLoader, String) constructor; the
            // resource string is passed as the second argument.
            Constructor ctor = registry.getConstructor(REGISTRY_CONSTRUCTOR_SIG);
            return (Registry)ctor.newInstance(new Object[] {targetLoader, resource});
         }
         catch(NoSuchMethodException e) {
            throw new ExceptionAdapter(e);
         }
         catch(InstantiationException e) {
            throw new ExceptionAdapter(e);
         }
         catch(IllegalAccessException e) {
            throw new ExceptionAdapter(e);
         }
         catch(InvocationTargetException e) {
            // Adapter exceptions thrown by the constructor are rethrown unwrapped so that callers
            // see the original failure rather than a double wrap.
            Throwable t = e.getTargetException();
            
            if(t instanceof ThrowableAdapter) {
               throw (ThrowableAdapter)t;
            }
            else if(t instanceof ExceptionAdapter) {
               throw (ExceptionAdapter)t;
            }
            else {
               throw new ThrowableAdapter(t);
            }
         }
      }
      
      /**
       * <p>
       * Override to return a human-readable string.
       * </p>
       *
       * @return a human readable string
       */
      public String toString() {
         StringBuffer string = new StringBuffer(256);
         string.append('[');
         string.append((source.length() > 0) ? source : "/");
         string.append(" --> ");
         string.append((target.length() > 0) ? target : "/");
         string.append(" (");
         string.append(registry.getName());
         
         if(resource.length() > 0) {
            string.append(": ");
            string.append(resource);
         }
         
         string.append(")]");
         return string.toString();
      }      
   } // End class Entry
   
   /**
    * <p>
    * A parser for binding resources on the classpath.
    * </p>
    */
   private static class Parser {
      /** the class loader to pass to bindings */
      ClassLoader targetLoader;
      
      /**
       * <p>
       * Create a bindings parser.
       * </p>
       *
       * @param loader the loader to use for loading classes associated with bindings
       */
      public Parser(ClassLoader loader) {
         this.targetLoader = loader;
      }
      
      /**
       * <p>
       * Parse the XML declaration of bindings and return them as a list.
       * </p>
       *
       * @param stream the input stream containing the XML
       * @return a collection of parsed bindings
       * @throws ExceptionAdapter if a parsing error occurs
       */
      public List parse(InputStream stream) {
         try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            Parser.Handler handler = new Parser.Handler();
            parser.parse(stream, handler);
            return handler.bindings();
         }
         catch(ParserConfigurationException e) {
            throw new ExceptionAdapter(e);
         }
         catch(SAXException e) {
            // An exception thrown from the handler is wrapped in a SAXException, so the wrapped
            // cause is unpacked to report the real failure.
            Exception original = e.getException();
            throw new ExceptionAdapter((original == null) ? e : original);
         }
         catch(IOException e) {
            throw new ExceptionAdapter(e);
         }
      }
      
      /**
       * <p>
       * A typesafe enumeration.
       * </p>
       */
      private static class State {
         /** at the start */
         public static final State START = new State();
         
         /** inside the bindings element */
         public static final State BINDINGS = new State();
         
         /** inside a binding */
         public static final State BINDING = new State();
      }
      
      /**
       * <p>
       * The parser callback for handling XML events.
       * </p>
       */
      private class Handler extends DefaultHandler {
         /** the state of parsing */
         private Stack states = new Stack();
         
         /** the number of nested levels of unrecognized elements */
         private int unrecognized;
         
         /** the matched bindings */
         private List bindings = Collections.EMPTY_LIST;
         
         /**
          * <p>
          * Return the matched bindings.
          * </p>
          *
          * @return the bindings
          */
         public List bindings() {
            return bindings;
         }
         
         /**
          * <p>
          * Begin a document parsing session.
          * </p>
          */
         public void startDocument() {
            states.push(State.START);
         }
         
         /**
          * <p>
          * End a document parsing session.
          * </p>
          */
         public void endDocument() {
            states.pop();
         }
         
         /**
          * <p>
          * Handle an XML element.
          * </p>
          *
          * @param uri the uri
          * @param lname the local name
          * @param qname the qualified name
          * @param attrib the attributes
          * @throws SAXException if a SAX-related parsing exception occurs
          */
         public void startElement(String uri, String lname, String qname, Attributes attrib) throws SAXException {
            // The stack top decides which elements are recognised. Anything else only raises the
            // unrecognized depth, so its whole subtree is skipped.
            if(unrecognized > 0) {
               ++unrecognized;
               return;
            }
            
            State top = (State)states.peek();
            
            // A root element other than "bindings" is counted as unrecognized, so none of its
            // descendants are read as bindings.
            if(top == State.START) {
               if(qname.equals("bindings")) {
                  states.push(State.BINDINGS);
                  return;
               }
            }
            else if(top == State.BINDINGS) {
               if(qname.equals("binding")) {
                  String sourcePath = attrib.getValue("sourcePath");
                  
                  if(sourcePath == null) {
                     throw new SAXException("sourcePath: attribute required in <binding> element");
                  }
                  
                  String targetPath = attrib.getValue("targetPath");
                  
                  if(targetPath == null) {
                     targetPath = "";
                  }
                  
                  String registryCls = attrib.getValue("registryClass");
                  
                  if(registryCls == null) {
                     throw new SAXException("registryClass: attribute required in <binding> element");
                  }
                  
                  String resource = attrib.getValue("resource");
                  
                  if(resource == null) {
                     resource = "";
                  }
                  
                  Entry entry;
                  
                  try {
                     // The registry class is loaded through this class's loader, not targetLoader.
                     // targetLoader is only passed on to the registry.
                     Class cls = BindingLocator.class.getClassLoader().loadClass(registryCls);
                     entry = new Entry(sourcePath, targetPath, cls, targetLoader, resource);
                  }
                  catch(Throwable e) {
                     // Any load or construction failure aborts the whole resource, so bindings
                     // earlier in the same file are lost too.
                     throw new SAXException(new ThrowableAdapter(e));
                  }
                  
                  if(TRACER.isEnabled()) {
                     TRACER.trace("detected: " + entry);
                  }
                  
                  // The list starts as the shared empty list and is replaced on the first add, so
                  // a file with no bindings allocates nothing.
                  if(bindings.size() == 0) {
                     bindings = new ArrayList();
                  }
                  
                  bindings.add(entry);
                  // A binding's children are not expected, so any element inside it is counted as
                  // unrecognized.
                  states.push(State.BINDING);
                  return;
               }
            }
            
            ++unrecognized;
         }
         
         /**
          * <p>
          * Pop a state off the stack.
          * </p>
          *
          * @param uri the uri
          * @param lname the local name
          * @param qname the qualified name
          */
         public void endElement(String uri, String lname, String qname) {
            // The end tags of unrecognized elements are absorbed first, so pops stay paired with
            // the pushes in startElement.
            if(unrecognized > 0) {
               --unrecognized;
            }
            else {
               states.pop();
            }
         }
      } // End class Handler
   } // End class Parser
   
   /**
    * <p>
    * Create a binding locator for the specified target class loader.  Binding are
    * bound to the target class loader policy instead of the class loader source.
    * </p>
    *
    * @param loader the target loader to associate with adapted registries
    */
   public BindingLocator(ClassLoader loader) {
      // Without a loader, targets bind to this class's own loader.
      this.targetLoader = (loader == null) ? this.getClass().getClassLoader() : loader;
   }
   
   /**
    * <p>
    * Create a binding locator.
    * </p>
    */
   public BindingLocator() {
      this(null);
   }
   
   /**
    * <p>
    * Look for bindings on the classpath.
    * </p>
    *
    * @return a list of found bindings or possibly EMPTY_LIST
    */
   public List discover() {
      Enumeration resources;
       
      try {
         // The files are discovered through this class's loader, not the target loader.
         resources = this.getClass().getClassLoader().getResources(RESOURCE);
      }
      catch(IOException e) {
         ErrorReporter reporter = ErrorReporterManager.getManager().getErrorReporter(BindingLocator.class);
         reporter.report(BindingLocator.class.getName()+".error.enumerating_error", new Object[] {RESOURCE}, e);
         return Collections.EMPTY_LIST;
      }
      
      // One Parser is reused, but each parse call creates a fresh Handler and state.
      Parser parser = new Parser(targetLoader);
      List bindings = new ArrayList();
      Set bound = new ArraySet();
      
      while(resources.hasMoreElements()) {
         URL resource = (URL)resources.nextElement();
         
         InputStream stream;
         
         try {
            stream = resource.openStream();
         }
         catch(IOException e) {
            ErrorReporter reporter = ErrorReporterManager.getManager().getErrorReporter(BindingLocator.class);
            reporter.report(BindingLocator.class.getName()+".error.open_error", new Object[] {RESOURCE}, e);
            continue;
         }
         
         try {
            List found = parser.parse(stream);
            Iterator it = found.iterator();
            
            while(it.hasNext()) {
               Entry entry = (Entry)it.next();
               String source = entry.getSource();
               
               // The first resource to bind a source path wins, in getResources order; later
               // duplicates are only traced.
               if(bound.contains(source)) {
                  if(TRACER.isEnabled()) {
                     TRACER.trace(resource+" "+entry+": ignoring binding since already specified");
                  }
               }
               else {
                  bindings.add(entry);
                  bound.add(source);
               }
            }
         }
         catch(ExceptionAdapter e) {
            ErrorReporter reporter = ErrorReporterManager.getManager().getErrorReporter(BindingLocator.class);
            reporter.report(BindingLocator.class.getName()+".error.parsing_error", new Object[] {RESOURCE}, e);
         }
         finally {
            try {
               // The stream is closed whether the parse succeeds or fails.
               stream.close();
            }
            catch(IOException e) {
               // ignored
            }
         }
      } // End while(...)
      
      return bindings;
   } // End method discover()   
}
