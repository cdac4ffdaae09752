/*
 * Turns the JVM's "os.arch" and "os.name" properties into canonical directory names by lower
 * casing them in the US locale and matching them exactly against fixed alias lists; a value with
 * no matching alias comes back lower cased but otherwise unchanged. NativeLoader uses these
 * results for the arch and os parts of its "jni/" resource paths when no override property is set.
 */
package com.ixravio.system.unmanaged;

import java.util.Locale;

 /**
  * Package-private holder of static lookups; the private constructor keeps it from being
  * instantiated.
  */
 class SystemProperties {
	static final String OS_ARCH_X86 = "x86";
	static final String OS_ARCH_X86_64 = "x86_64";
	static final String OS_ARCH_IA64 = "ia64";
	static final String OS_ARCH_IA64_32 = "ia64_32";
	static final String OS_ARCH_PPC = "ppc";
	static final String OS_ARCH_PPC64 = "ppc64";
	static final String OS_ARCH_ALPHA = "alpha";
	static final String OS_NAME_WIN32 = "win32";
	static final String OS_NAME_LINUX = "linux";
	static final String OS_NAME_AIX = "aix";
	static final String OS_NAME_SOLARIS = "solaris";
	static final String OS_NAME_HPUX = "hpux";
	static final String OS_NAME_VMS = "vms";
	static final String OS_NAME_MACOSX = "macosx";
	static final String OS_NAME_MACOS = "macos";

	/**
	 * Returns the architecture name, e.g. "AMD64" becomes "amd64" and then "x86_64", while an
	 * unlisted value such as "sparc" is returned as "sparc"; System.getProperty can throw
	 * SecurityException.
	 */
	static String getCanonicalOsArch() throws SecurityException {
		final String archName = System.getProperty("os.arch");
		assert archName != null;
		// Map known aliases to a canonical architecture name; unknown names are returned lower cased
		final String arch = archName.toLowerCase(Locale.US);
		if ("x86".equals(arch) || "i386".equals(arch) || "i486".equals(arch) || "i586".equals(arch) || "i686".equals(arch) || "pentium".equals(arch)) {
			return OS_ARCH_X86;
		}
		if ("x86_64".equals(arch) || "amd64".equals(arch) || "em64t".equals(arch)) {
			return OS_ARCH_X86_64;
		}
		if ("ia64".equals(arch) || "ia64w".equals(arch)) {
			return OS_ARCH_IA64;
		}
		if ("ia64_32".equals(arch) || "ia64n".equals(arch)) {
			return OS_ARCH_IA64_32;
		}
		if ("ppc".equals(arch) || "power".equals(arch) || "powerpc".equals(arch) || "power_pc".equals(arch) || "power_rs".equals(arch)) {
			return OS_ARCH_PPC;
		}
		if ("ppc64".equals(arch)) {
			return OS_ARCH_PPC64;
		}
		if ("alpha".equals(arch)) {
			return OS_ARCH_ALPHA;
		}
		return arch;
	}

	/**
	 * Returns the operating system name, e.g. "Windows XP" lowers to "windows xp" and maps to
	 * "win32", while "Windows 10" is not listed and is returned as "windows 10".
	 */
	static String getCanonicalOsName() throws SecurityException {
		String osName = System.getProperty("os.name");
		assert osName != null;
		// Map known aliases to a canonical operating system name; unknown names are returned lower cased
		String os = osName.toLowerCase(Locale.US);
		if ("win32".equals(os) || "windows".equals(os) || "windows 95".equals(os) || "win95".equals(os) || "windows 98".equals(os) || "win98".equals(os) || "windows nt".equals(os) || "winnt".equals(os) || "windows 2000".equals(os) || "win2000".equals(os) || "windows xp".equals(os) || "winxp".equals(os) || "windows 2003".equals(os) || "win2003".equals(os) || "windows server 2003".equals(os) || "windows vista".equals(os) || "winvista".equals(os) || "windows 7".equals(os) || "win7".equals(os)) {
			return OS_NAME_WIN32;
		}
		if ("linux".equals(os)) {
			return OS_NAME_LINUX;
		}
		if ("aix".equals(os)) {
			return OS_NAME_AIX;
		}
		if ("solaris".equals(os) || "sunos".equals(os)) {
			return OS_NAME_SOLARIS;
		}
		if ("hpux".equals(os) || "hp-ux".equals(os)) {
			return OS_NAME_HPUX;
		}
		if ("vms".equals(os) || "openvms".equals(os)) {
			return OS_NAME_VMS;
		}
		// Every test is an exact comparison, so "mac os x" and "mac os" cannot overlap and the
		// order of these tests does not change the result.
		if ("macosx".equals(os) || "mac os x".equals(os)) {
			return OS_NAME_MACOSX;
		}
		if ("macos".equals(os) || "mac os".equals(os)) {
			return OS_NAME_MACOS;
		}
		return os;
	}

	private SystemProperties() {
		super(); // do nothing
	}
	
}
