package com.ixravio.system.registry.genesis;

import com.ixravio.system.conf.syntax.parser.Parser;
import com.ixravio.system.conf.tree.KeyNode;
import com.ixravio.system.conf.tree.Value;
import com.ixravio.system.conf.tree.ValueNode;
import com.ixravio.system.conf.util.Keys;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Title: ConfBinding.java
 * </p>
 * <p>
 * Description: Indicates a binding of resources intended for binding. These resources must be
 * configured documents.
 * </p>
 * 
 */

abstract class ConfBinding extends Binding {

	private static final Tracer tracer = TracerManager.getManager().getTracer(ConfBinding.class);

	public ConfBinding() {
	}

	/** Returns a copy of the URLs for this binding. */
	synchronized URL[] getURLs() {
		return urls == null ? new URL[0] : (URL[]) urls.clone();
	}

	/** Adds a URL. */
	synchronized void addURL(URL url) {

		if (urls == null) {
			urls = new URL[] { url };
			return;
		}

		URL[] tmp = urls;
		// Copy into a new array one longer so that arrays already returned by getURLs are never
		// mutated; with two URLs held, adding a third yields a new three-element array.
		urls = new URL[tmp.length + 1];
		System.arraycopy(tmp, 0, urls, 0, tmp.length);
		urls[tmp.length] = url;
	}

	/** Removes a URL. */
	synchronized void removeURL(URL url) {

		if (urls == null) {
			return;
		}

		int index = -1;

		for (int i = 0; i < this.urls.length; i++) {
			if (equal(urls[i], url)) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			if (urls.length == 1) {
				// Removing the last URL returns to the null state, which getURLs, load and
				// toString already handle as empty.
				urls = null;
			} else {
				URL[] tmp = urls;
				urls = new URL[tmp.length - 1];

				// Skips the matched index and shifts later entries down one; only the first match
				// is removed, so duplicates added twice need two removals.
				for (int i = 0; i < tmp.length; i++) {
					if (i < index) {
						urls[i] = tmp[i];
					} else if (i > index) {
						urls[i - 1] = tmp[i];
					}
				}
			}
		}
	}

	/** Checks whether two URLs are equal. */
	private static boolean equal(URL url1, URL url2) {

		if (url1 == url2) {
			return true;
		}

		if (url1 == null || url2 == null) {
			return false;
		}

		// Compares external forms rather than URL.equals, which may resolve host names over the
		// network.
		return url1.toExternalForm().equals(url2.toExternalForm());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixravio.system.registry.genesis.Binding#create()
	 */
	@Override
	public synchronized BindingContext[] create() throws BindingContextCreationException {
		// Passes the current array reference; add and remove replace the array rather than edit
		// it, and all of them hold this lock.
		return load(urls);
	}

	/** Loads the contexts and values of the urls. */
	private BindingContext[] load(URL[] urls) {

		if (urls == null || urls.length == 0) {
			return new BindingContext[0];
		}

		BindingContext top = new BindingContext("<top>");

		for (int i = 0; i < urls.length; i++) {

			URL url = urls[i];

			// Trace.
			if (tracer.isEnabled()) {

				// Resolution is only used for the trace message; parsing always uses the
				// unresolved URL.
				URL resolved = Debugger.getInstance().resolve(url);

				if (resolved == url) {
					tracer.trace("Parsing the URL, {0}.", url.toExternalForm());

				} else {
					tracer.trace("Parsing the URL, {0}, which resolves to {1}",
							url.toExternalForm(), resolved.toExternalForm());
				}
			}

			// Parse the URL.
			List<KeyNode> keyNodes = parse(url).getKeys();

			// Visit the key nodes.
			visit(top, keyNodes, url);
		}

		Collection<BindingContext> children = top.getChildren();
		// The synthetic top context is dropped; only its children, one per first key segment
		// across all URLs, are returned.
		return children.toArray(new BindingContext[children.size()]);
	}

	/** Parses a URL. */
	private KeyNode parse(URL resource) {

		Parser parser = new Parser(resource);

		try {
			return parser.parse();

		} finally {
			// Closes the scanner whether parsing succeeds or throws, so a parse failure does not
			// leave the resource open.
			parser.getLexer().getScanner().close();
		}
	}

	/** Visits a list of key nodes. */
	private void visit(BindingContext top, List<KeyNode> keys, URL url) {

		for (KeyNode keynode : keys) {

			// Traverse the key.
			String[] paths = Keys.parse(keynode.getPath());
			BindingContext context = top;

			for (String path : paths) {

				// Existing contexts are reused, so keys from earlier URLs and later URLs merge
				// into one tree.
				BindingContext child = context.getChild(path);

				if (child == null) {
					child = new BindingContext(path);
					context.addChild(child);
				}

				context = child;
			}

			// Check duplicates.
			ValueNode valuenode = keynode.getValue();

			// The first values assigned to a key win; because URLs are visited in order, earlier
			// URLs take precedence over later ones.
			if (valuenode != null && !context.getValues().isEmpty()) { // Duplicates are traced and ignored.
				tracer.trace(
						"Duplicate: key = {0}, value = {1}, value (ignored) = {2}, file = {3}",
						keynode.getPath(), context.getValues(), valuenode.getValues(),
						url.toExternalForm());

			} else if (valuenode != null) {
				List<Value> values = valuenode.getValues();
				for (Value value : values) {
					context.getValues().add(value.getValue());
				}
			}

			// Visit the childs.
			visit(context, keynode.getKeys(), url);
		}
	}

	/** @see java.lang.Object#toString() */
	public synchronized String toString() {
		return "ConfBinding[urls=" + Arrays.toString(urls) + "]";
	}

	/** URLs. */
	private URL[] urls;
}
