package com.ixravio.system.enterprise.resource.internal;

import com.ixravio.system.unmanaged.NativeLoader;

/**
 *Entry point to map to native provider of environment resolution services.
 */
public class NativeEnvironment {

    static {
        // Loads the native library once, when the class is first initialized; initialize() depends
        // on it.
        NativeLoader.load("srvenv_java", new NativeLoader.Delegate() {
            public void loadLibrary(String name) {
                System.loadLibrary(name);
            }
        });
    }

    private NativeEnvironment() {
        // Instances are created only through getEnvironment()
    }

    /**
     * Factory for populating environment data from native code.
     *
     * @return an instance to access the native environment
     */
    public static NativeEnvironment getEnvironment() {
        // Every call creates a new instance and queries native code again; no result is cached.
        NativeEnvironment env = new NativeEnvironment();
        env.initialize();
        return env;
    }

    /**
     * Native method that fills in the public fields of this instance.
     *
     * @see #getEnvironment()
     */
    private native void initialize();

    /**
     * Version number so any native update can require matching classes.
     */
    final int version = 1;

    /**
     * Non-null array of DNS server addresses:
     * either IPv4 addresses of the form nnn.nnn.nnn.nnn
     * or IPv6 addresses of the form nnnn:nnnn:...:nnnn
     */
    public String[] dnsServers;

    /**
     * Non-null array of search domain names in increasing precedence order.
     */
    public String[] searchDomains;

    /**
     * 0 if it is okay to use dnsServers and searchDomains,
     * otherwise an error code.
     */
    public long nativeStatus;

    /**
     * Non-null if a status message is present.
     */
    public String nativeMessage;
}
