package com.ixravio.system.instrument.logging.basic;

import com.ixravio.system.util.io.IOAssistant;
import com.ixravio.system.util.lang.ClassAssistant;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Provides configuration elements for the basic logging implementation.
 */
class BasicConfiguration
{
    /**
     * The property names are derived from this package's name, giving "<package>.tracing.enabled".
     */
    private static final String TRACING_ENABLED_NAMES_PROP_NAME =
            ClassAssistant.getPackageName(BasicConfiguration.class) + ".tracing.enabled";
    private static final String RESOURCE_BUNDLE_BASE_NAME_PROP_NAME =
            ClassAssistant.getPackageName(BasicConfiguration.class) + ".resourceBundleBaseName";
    
    /**
     * Singleton instance of this class.
     */
    static final BasicConfiguration INSTANCE = new BasicConfiguration();
    
    /**
     * Logging-basic properties.
     */
    private Properties loggingBasicProperties;
    
    /**
     * Creates an instance of this class.
     */
    private BasicConfiguration()
    {
        loggingBasicProperties = new Properties();
        
        InputStream inputStream = null;
        
        try
        {
            // The resource is optional. If it is absent or fails to load, the properties stay
            // empty and only system properties apply.
            inputStream = this.getClass().getClassLoader().getResourceAsStream("properties/ixravio/logging-basic.properties");
            
            if (inputStream != null)
            {
                loggingBasicProperties.load(inputStream);
            }
        }
        catch (IOException x)
        {
            // this is just going to stop logging basic from being configured at runtime, so there's no need to fail
            // hard or anything
        }
        finally
        {
            // close the stream
            IOAssistant.closeQuietly(inputStream);
        }
    }
    
    /**
     * Gets the tracing enabled names.
     * 
     * @return tracing enabled names retrieved from the {@link #TRACING_ENABLED_NAMES_PROP_NAME} property.
     */
    List<String> getTracingEnabledNames()
    {
        String value = getPropertyValue(TRACING_ENABLED_NAMES_PROP_NAME);
        
        if (value == null)
        {
            return Collections.emptyList();
        }
        
        List<String> result = new ArrayList<>();
        // Splits on spaces only. Tabs or commas stay inside a token, and consecutive spaces yield
        // no empty tokens.
        StringTokenizer st = new StringTokenizer(value, " ");
        
        while (st.hasMoreElements())
        {
            result.add(st.nextToken());
        }
        
        return result;
    }
    
    /**
     * Gets the fully qualified class name of the resource bundle base name.
     * 
     * @return the fully qualified class name of the resource bundle base name.
     */
    String getResourceBundleBaseName()
    {
        String value = getPropertyValue(RESOURCE_BUNDLE_BASE_NAME_PROP_NAME);
        
        if (value == null)
        {
            // The default is used when neither a system property nor the file sets a base name.
            value = "com.ixravio.system.i18n.bundle.locales.ResourceBundle";
        }
        
        return value;
    }
    
    /**
     * Gets the given property value.
     * 
     * @param propertyName
     *            Name of the property
     * @return basic logging property value.
     */
    private String getPropertyValue(String propertyName)
    {
        String value = null;
        
        /* 
         * load the property from the system first, so system properties take precedence over the properties file
         */
        String systemValue = System.getProperty(propertyName);
        // A system property of any value, including an empty string, takes precedence over the
        // file.
        if (systemValue != null)
        {
            value = systemValue;
        }
        
        if (value == null)
        {
            value = this.loggingBasicProperties.getProperty(propertyName);
        }
        
        return value;
    }
}
