/*
 * Tests the util package: Base64 encoding in one shot, chunked and as a stream, with lenient
 * decoding; service-provider lookup from a system property and a META-INF/services file; a weak
 * reference with a disposer; the array-backed collections and case-insensitive Attributes; and
 * UUID and CRC64. The Greeter types serve as the looked-up service. The service test sets a system
 * property and clears it afterwards, so the other tests see only the file provider.
 */
package com.ixravio.system.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixravio.system.util.io.Base64OutputStream;
import com.ixravio.system.util.ref.References;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The util jobs: Base64, service-provider lookup, references, collections, UUID and CRC64.
 */
public class UtilTest {

	/** A service type looked up by the tests; META-INF/services names {@link FileGreeter}. */
	public interface Greeter {
		String greet();
	}

	public static class FileGreeter implements Greeter {
		public String greet() {
			return "file";
		}
	}

	public static class PropertyGreeter implements Greeter {
		public String greet() {
			return "property";
		}
	}

	@Test
	public void base64EncodesDecodesAndStreams() throws Exception {
		byte[] hello = "hello".getBytes(StandardCharsets.US_ASCII);
		assertEquals("aGVsbG8=", new String(Base64.encodeData(hello), StandardCharsets.US_ASCII));
		assertArrayEquals(hello, Base64.decodeData("aGVsbG8=".getBytes(StandardCharsets.US_ASCII)));

		// i * 7 cast to byte wraps, so the data includes negative bytes. The 100 bytes encode to
		// 136 characters, so chunking at 76 puts the first CRLF at index 76.
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		String chunked = new String(Base64.encodeDataChunked(data), StandardCharsets.US_ASCII);
		assertEquals(76, chunked.indexOf("\r\n"));
		assertArrayEquals(data, Base64.decodeData(chunked.getBytes(StandardCharsets.US_ASCII)));

		// The output is compared only after flush. At that point it equals the one-shot encoding,
		// padding included.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Base64OutputStream stream = new Base64OutputStream(out);
		stream.write(data);
		stream.flush();
		assertEquals(new String(Base64.encodeData(data), StandardCharsets.US_ASCII), out.toString("US-ASCII"));
	}

	@Test
	public void base64BadInput() {
		// Bytes outside the alphabet are dropped; nothing valid leaves nothing.
		assertEquals("hello", new String(Base64.decodeData("aG!Vs b*G8=\r\n".getBytes(StandardCharsets.US_ASCII)),
				StandardCharsets.US_ASCII));
		assertEquals(0, Base64.decodeData("!!!!".getBytes(StandardCharsets.US_ASCII)).length);
		try {
			// A null input is not treated as empty. It throws NullPointerException.
			Base64.decodeData(null);
			fail();
		}
		catch (NullPointerException expected) {
		}
	}

	@Test
	public void serviceProvidersFromPropertyThenServiceFile() {
		// Without the system property, the provider comes from the service file.
		assertEquals("file", ServiceProviderLookupFacility.constructServiceProvider(Greeter.class).greet());
		// The property key is the service interface's name and its value a class name. That
		// provider is listed before the file's and is the one constructed.
		System.setProperty(Greeter.class.getName(), PropertyGreeter.class.getName());
		try {
			Class<Greeter>[] providers = ServiceProviderLookupFacility.lookupServiceProviders(Greeter.class);
			assertEquals(Arrays.asList(PropertyGreeter.class, FileGreeter.class), Arrays.asList(providers));
			assertEquals("property", ServiceProviderLookupFacility.constructServiceProvider(Greeter.class).greet());
		}
		finally {
			System.clearProperty(Greeter.class.getName());
		}
	}

	@Test
	public void serviceProviderErrors() {
		// With no provider, lookup returns an empty array, while construction throws
		// IllegalStateException.
		assertEquals(0, ServiceProviderLookupFacility.lookupServiceProviders(Runnable.class).length);
		try {
			ServiceProviderLookupFacility.constructServiceProvider(Runnable.class);
			fail();
		}
		catch (IllegalStateException expected) {
			assertEquals("No service provider found for java.lang.Runnable.", expected.getMessage());
		}
		try {
			ServiceProviderLookupFacility.lookupServiceProviders(int.class);
			fail();
		}
		catch (IllegalArgumentException expected) {
			assertEquals("The class parameter is a primitive type.", expected.getMessage());
		}
	}

	@Test
	public void referenceDisposerRunsWhenReferentIsCollected() throws Exception {
		final CountDownLatch disposed = new CountDownLatch(1);
		// The new Object() has no other strong reference, so it can be collected. The disposer
		// then counts the latch down.
		WeakReference<Object> ref = References.newWeakReference(new Object(), r -> disposed.countDown());
		// System.gc is only a request, so it is retried up to 50 times with 100 ms waits, about
		// five seconds at most.
		for (int i = 0; i < 50 && !disposed.await(100, TimeUnit.MILLISECONDS); i++) {
			System.gc();
		}
		assertNull(ref.get());
		assertEquals(0, disposed.getCount());
	}

	@Test
	public void collections() {
		ArrayMap<String, Integer> map = new ArrayMap<String, Integer>();
		map.put("b", 2);
		map.put("a", 1);
		// put on an existing key replaces the value and returns the old one, so the size stays 2.
		assertEquals(Integer.valueOf(2), map.put("b", 3));
		assertEquals(2, map.size());
		assertEquals(Integer.valueOf(3), map.get("b"));
		assertEquals(Integer.valueOf(1), map.remove("a"));
		assertFalse(map.containsKey("a"));

		ArraySet<String> set = new ArraySet<String>();
		assertTrue(set.add("x"));
		assertFalse(set.add("x"));
		assertEquals(1, set.size());

		Stack<String> stack = new Stack<String>();
		stack.push("first");
		stack.push("second");
		assertEquals("second", stack.peek());
		assertEquals("second", stack.pop());
		assertEquals("first", stack.pop());
		assertTrue(stack.empty());

		Attributes attributes = new Attributes();
		assertNull(attributes.set("Zeta", "z"));
		attributes.set("alpha", 1);
		// Keys match case-insensitively, but the name keeps its first spelling, so the entry is
		// still named "Zeta" below.
		assertEquals("z", attributes.set("ZETA", "zz"));
		assertEquals("zz", attributes.get("zeta"));
		assertEquals("default", attributes.get("missing", "default"));
		Attributes copy = (Attributes) attributes.clone();
		assertEquals(attributes, copy);
		copy.set("alpha", 2);
		// Values come back as strings, so 1 reads as "1". The clone is independent: changing it
		// leaves the original as it was.
		assertEquals("1", attributes.get("alpha"));
		assertNotEquals(attributes, copy);
		Iterator<Attribute> sorted = attributes.iterator();
		// Iteration is sorted case-insensitively, so "alpha" comes before "Zeta" even though 'Z'
		// sorts before 'a' by char value.
		assertEquals("alpha", sorted.next().getName());
		assertEquals("Zeta", sorted.next().getName());
		assertEquals("1", attributes.delete("ALPHA"));
		assertFalse(attributes.exists("alpha"));
		assertEquals("[Zeta=zz]", attributes.toString());
	}

	@Test
	public void uuidAndCrc64() {
		UUID uuid = new UUID();
		String text = uuid.toString();
		// The canonical 8-4-4-4-12 hex form. parse accepts lowercase, and the result equals the
		// original.
		assertTrue(text, text.matches("[0-9A-Fa-f]{8}(-[0-9A-Fa-f]{4}){3}-[0-9A-Fa-f]{12}"));
		assertEquals(uuid, UUID.parse(text.toLowerCase()));
		assertNotEquals(uuid, new UUID());
		try {
			UUID.parse("not-a-uuid");
			fail();
		}
		catch (IllegalArgumentException expected) {
		}

		// The same characters hash alike whether given as String, char[] or StringBuffer. One
		// changed letter, or the seed 1L instead of the default, gives a different value.
		CRC64 crc = new CRC64();
		long hash = crc.hash("ixravio");
		assertEquals(hash, crc.hash("ixravio".toCharArray()));
		assertEquals(hash, crc.hash(new StringBuffer("ixravio")));
		assertNotEquals(hash, crc.hash("ixravia"));
		assertNotEquals(hash, new CRC64(1L).hash("ixravio"));
	}
}
