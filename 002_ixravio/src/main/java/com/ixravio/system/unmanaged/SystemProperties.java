package com.ixravio.system.unmanaged;

import java.util.Locale;

/**
 * Maps the os.arch and os.name system properties to canonical names.
 */
class SystemProperties {

    static final String OS_ARCH_X86 = "x86";

    static final String OS_ARCH_X86_64 = "x86_64";

    static final String OS_ARCH_IA64 = "ia64";

    static final String OS_ARCH_IA64_32 = "ia64_32";

    static final String OS_ARCH_PPC = "ppc";

    static final String OS_ARCH_PPC64 = "ppc64";

    /**
     * @deprecated Alphas are no longer supported, but are defined for historical purposes.
     */
    @Deprecated
    static final String OS_ARCH_ALPHA = "alpha";

    static final String OS_NAME_WINDOWS = "windows";

    static final String OS_NAME_WIN32 = "win32";

    static final String OS_NAME_LINUX = "linux";

    static final String OS_NAME_AIX = "aix";

    static final String OS_NAME_SOLARIS = "solaris";

    static final String OS_NAME_HPUX = "hpux";

    /**
     * @deprecated VMS is no longer supported, but is defined for historical purposes.
     */
    @Deprecated
    static final String OS_NAME_VMS = "vms";

    static final String OS_NAME_MACOSX = "macosx";

    static final String OS_NAME_MACOS = "macos";

    /**
     * Best guess at a hopefully canonical name of the running architecture, based on os.arch.
     *
     * @return hopefully canonical os arch name, in lowercase
     * @throws SecurityException if this is locked down
     */
    static String getCanonicalOsArch() throws SecurityException {

        String _arch = System.getProperty("os.arch");


        assert _arch != null;

        // Locale.US avoids locale-specific case rules that could change the letters compared
        // below.
        String arch = _arch.toLowerCase(Locale.US);

        if ("x86".equals(arch) ||
                "i386".equals(arch) ||
                "i486".equals(arch) ||
                "i586".equals(arch) ||
                "i686".equals(arch) ||
                "pentium".equals(arch)) {
            return OS_ARCH_X86;
        }

        if ("x86_64".equals(arch) ||
                "amd64".equals(arch) ||
                "em64t".equals(arch)) {
            return OS_ARCH_X86_64;
        }

        if ("ia64".equals(arch) ||
                "ia64w".equals(arch)) {
            return OS_ARCH_IA64;
        }

        if ("ia64_32".equals(arch) ||
                "ia64n".equals(arch)) {
            return OS_ARCH_IA64_32;
        }

        if ("ppc".equals(arch) ||
                "power".equals(arch) ||
                "powerpc".equals(arch) ||
                "power_pc".equals(arch) ||
                "power_rs".equals(arch)) {
            return OS_ARCH_PPC;
        }

        if ("ppc64".equals(arch)) {
            return OS_ARCH_PPC64;
        }

        if ("alpha".equals(arch)) {
            return OS_ARCH_ALPHA;
        }

        // Unknown architectures are returned lowercased as is, so resource directories must use
        // that spelling.
        return arch;
    }

    /**
     * Best guess at a hopefully canonical name of the running operating system, based on os.name.
     *
     * @return hopefully canonical os name, in lowercase
     * @throws SecurityException if this is locked down
     */
    static String getCanonicalOsName() throws SecurityException {

        String _os = System.getProperty("os.name");
        assert _os != null;

        String os = _os.toLowerCase(Locale.US);

        // a bunch of transformations just come out and say "windows"
        if (os.startsWith(OS_NAME_WINDOWS) ||
                os.matches("win(\\d+)") ||
                "winnt".equals(os) ||
                "winxp".equals(os) ||
                "winvista".equals(os)) {
            return OS_NAME_WINDOWS;
        }

        // simple linux name
        if (OS_NAME_LINUX.equals(os)) {
            return OS_NAME_LINUX;
        }

        // simple aix name
        if (OS_NAME_AIX.equals(os)) {
            return OS_NAME_AIX;
        }

        if ("solaris".equals(os) || "sunos".equals(os)) {
            return OS_NAME_SOLARIS;
        }

        // simple hpux names
        if ("hpux".equals(os) || "hp-ux".equals(os)) {
            return OS_NAME_HPUX;
        }

        if ("vms".equals(os) || "openvms".equals(os)) {
            return OS_NAME_VMS;
        }

        if ("macosx".equals(os) || "mac os x".equals(os)) {
            return OS_NAME_MACOSX;
        }

        if ("macos".equals(os) || "mac os".equals(os)) {
            return OS_NAME_MACOS;
        }

        // Unrecognized OS names are returned lowercased, possibly with spaces, and are used as
        // directory names as is.
        return os;
    }

    private SystemProperties() {
    }
}
