package org.mibetix.open.eoa.ext.dependency.maven20;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Writes the tests' offline local repository (group org.example, version 1.0), the settings file
 * naming it and system POMs under target/repo-test.
 */
final class TestRepository {

	static final File BASE = new File("target/repo-test").getAbsoluteFile();

	static final File REPOSITORY = new File(BASE, "repository");

	/** A dependency element; extra goes inside it, e.g. an optional or systemPath element. */
	static String dep(String artifactID, String version, String type, String scope, String extra) {
		return "<dependency><groupId>org.example</groupId><artifactId>" + artifactID + "</artifactId><version>"
				+ version + "</version><type>" + type + "</type><scope>" + scope + "</scope>" + extra
				+ "</dependency>";
	}

	static String pom(String artifactID, String packaging, String deps) {
		return "<project><modelVersion>4.0.0</modelVersion><groupId>org.example</groupId><artifactId>" + artifactID
				+ "</artifactId><version>1.0</version><packaging>" + packaging + "</packaging><dependencies>" + deps
				+ "</dependencies></project>";
	}

	/** The settings file: the repository as local repository, offline. */
	static File settings() throws Exception {
		return write(new File(BASE, "settings.xml"), "<settings><localRepository>" + REPOSITORY
				+ "</localRepository><offline>true</offline></settings>");
	}

	static File systemPom(String name, String deps) throws Exception {
		return write(new File(BASE, name + ".xml"), pom(name, "pom", deps));
	}

	/**
	 * Installs artifactID with the POM declaring deps and an archive holding the given entries
	 * (each entry's text is its name) and their directories.
	 */
	static File install(String artifactID, String type, String deps, String... entries) throws Exception {
		File dir = new File(REPOSITORY, "org/example/" + artifactID + "/1.0");
		write(new File(dir, artifactID + "-1.0.pom"), pom(artifactID, type, deps));
		File file = new File(dir, artifactID + "-1.0." + type);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("META-INF/"));
			for (String entry : entries) {
				zip.putNextEntry(new ZipEntry(entry.substring(0, entry.lastIndexOf('/') + 1)));
				zip.putNextEntry(new ZipEntry(entry));
				zip.write(entry.getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	/**
	 * The example's repository and its system POM: a provided jar, a factory with a system jar, a
	 * provided jar, an optional compile jar with a transitive one, a feature (whose feature names
	 * it back) and an "other" file inside its archive, and a component with a sub-component.
	 */
	static File build() throws Exception {
		FileUtils.deleteDirectory(BASE);
		File systemJar = write(new File(BASE, "lib/sys-lib.jar"), "");
		install("shared-lib", "jar", "");
		install("trans-lib", "jar", "");
		install("scoped-lib", "jar", dep("trans-lib", "1.0", "jar", "compile", ""));
		install("feature", "eoa-feature", dep("feature2", "1.0", "eoa-feature", "runtime", ""), "EOA-INF/feature.xml");
		install("feature2", "eoa-feature", dep("feature", "1.0", "eoa-feature", "runtime", ""), "EOA-INF/feature.xml");
		install("factory", "eoa-factory", dep("sys-lib", "1.0", "jar", "system", "<systemPath>" + systemJar
				+ "</systemPath>") + dep("shared-lib", "1.0", "jar", "provided", "")
				+ dep("scoped-lib", "1.0", "jar", "compile", "<optional>true</optional>")
				+ dep("feature", "1.0", "eoa-feature", "runtime", "") + dep("config", "1.0", "xml", "runtime", ""),
				"org.example/config.xml");
		install("sub", "eoa-component", "", "EOA-INF/component.xml");
		install("component", "eoa-component", dep("sub", "1.0", "eoa-component", "runtime", ""),
				"EOA-INF/component.xml");
		return systemPom("system", dep("shared-lib", "1.0", "jar", "provided", "")
				+ dep("factory", "1.0", "eoa-factory", "runtime", "")
				+ dep("component", "1.0", "eoa-component", "runtime", ""));
	}

	static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		return Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
	}
}
