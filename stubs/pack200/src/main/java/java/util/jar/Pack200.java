/*
 * Stand-in for java.util.jar.Pack200, which Java 14 removed. IzPack 4's compiler creates a packer
 * for every installation (Packager.writePacks) but packs a jar with it only when the installation
 * asks for pack200 compression. This stand-in keeps the packer's properties and refuses the
 * packing itself, so installations without pack200 compile and those with it fail plainly.
 * It is put into java.base with --patch-module (see the README).
 */
package java.util.jar;

import java.io.IOException;
import java.io.OutputStream;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class Pack200 {

	private Pack200() {
	}

	public static Packer newPacker() {
		return new Packer() {
			private final SortedMap<String, String> properties = new TreeMap<String, String>();

			public SortedMap<String, String> properties() {
				return properties;
			}

			public void pack(JarFile in, OutputStream out) throws IOException {
				throw new UnsupportedOperationException("pack200 compression is not available on Java "
						+ System.getProperty("java.specification.version") + ": " + in.getName());
			}
		};
	}

	public interface Packer {
		SortedMap<String, String> properties();

		void pack(JarFile in, OutputStream out) throws IOException;
	}
}
