package org.mibetix.open.eoa.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Runs a deployment's tests in a forked JVM. The mojo side sets the classpaths, suites and
 * reports and calls run, which writes this object to a file and starts a JVM on the booter
 * classpath. There main reads it back, builds the parent, shared, deployment and client class
 * loaders, publishes them and the deployment's coordinates as system properties, and runs the
 * suites with surefire.
 */
public class SurefireBooter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Exit code of the forked JVM when tests fail. Any other non-zero code is a boot error.
	 */
	private static final int TEST_FAILURES = 1;

	private String groupID;
	private String artifactID;
	private String packaging;
	private String version;
	private String testClassesDirectory;
	private boolean redirectTestOutputToFile;
	private String basedir;
	private File reportsDirectory;
	private Set<String> parentClasspath;
	private Set<String> sharedClasspath;
	private Set<String> deploymentClasspath;
	private Set<String> clientClasspath;
	private Set<String> surefireBooterClasspath;
	private Set<String> surefireClasspath;
	private String workingDirectory;
	private boolean integrationTest;
	private String debugPropertyName;
	private List<Object[]> testSuites = new ArrayList<Object[]>();
	private List<Object[]> reports = new ArrayList<Object[]>();

	/**
	 * The caller's system properties, handed on to the forked JVM.
	 */
	private Properties properties = new Properties();

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public void setArtifactID(String artifactID) {
		this.artifactID = artifactID;
	}

	public void setPackaging(String packaging) {
		this.packaging = packaging;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setTestClassesDirectory(String testClassesDirectory) {
		this.testClassesDirectory = testClassesDirectory;
	}

	public void setRedirectTestOutputToFile(boolean redirectTestOutputToFile) {
		this.redirectTestOutputToFile = redirectTestOutputToFile;
	}

	public void setBasedir(String basedir) {
		this.basedir = basedir;
	}

	public void setReportsDirectory(File reportsDirectory) {
		this.reportsDirectory = reportsDirectory;
	}

	public void setParentClasspath(Set<String> parentClasspath) {
		this.parentClasspath = new LinkedHashSet<String>(parentClasspath);
	}

	public void setSharedClasspath(Set<String> sharedClasspath) {
		this.sharedClasspath = new LinkedHashSet<String>(sharedClasspath);
	}

	public void setDeploymentClasspath(Set<String> deploymentClasspath) {
		this.deploymentClasspath = new LinkedHashSet<String>(deploymentClasspath);
	}

	public void setClientClasspath(Set<String> clientClasspath) {
		this.clientClasspath = new LinkedHashSet<String>(clientClasspath);
	}

	public void setSurefireBooterClasspath(Set<String> surefireBooterClasspath) {
		this.surefireBooterClasspath = new LinkedHashSet<String>(surefireBooterClasspath);
	}

	public void setSurefireClasspath(Set<String> surefireClasspath) {
		this.surefireClasspath = new LinkedHashSet<String>(surefireClasspath);
	}

	public void setWorkingDirectory(String workingDirectory) {
		this.workingDirectory = workingDirectory;
	}

	public void setIntegrationTest(boolean integrationTest) {
		this.integrationTest = integrationTest;
	}

	public void setDebugPropertyName(String debugPropertyName) {
		this.debugPropertyName = debugPropertyName;
	}

	public void addTestSuite(String className, Object[] params) {
		testSuites.add(new Object[] { className, params });
	}

	public void addReport(String className, Object[] params) {
		reports.add(new Object[] { className, params });
	}

	/**
	 * Runs the tests in a forked JVM.
	 * 
	 * @return false when a test fails.
	 * @throws Exception when the forked JVM could not run the tests.
	 */
	public boolean run() throws Exception {
		for (String key : System.getProperties().stringPropertyNames()) {
			properties.setProperty(key, System.getProperty(key));
		}

		File file = File.createTempFile("surefire-booter", ".ser");
		file.deleteOnExit();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(this);
		out.close();

		StringBuilder classpath = new StringBuilder();
		for (URL url : toURLs(surefireBooterClasspath)) {
			classpath.append(File.pathSeparator).append(new File(url.toURI()).getPath());
		}

		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		if (debugPropertyName != null) {
			command.add(debugPropertyName);
		}
		command.add("-cp");
		command.add(classpath.substring(1));
		command.add(SurefireBooter.class.getName());
		command.add(file.getPath());

		ProcessBuilder builder = new ProcessBuilder(command);
		builder.directory(new File(workingDirectory));
		builder.inheritIO();
		int exitCode = builder.start().waitFor();
		file.delete();

		if (exitCode != 0 && exitCode != TEST_FAILURES) {
			throw new Exception("The forked test JVM failed with exit code " + exitCode + ".");
		}
		return exitCode == 0;
	}

	/**
	 * Entry point of the forked JVM: the one argument is the file written by run.
	 */
	public static void main(String[] args) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(args[0]));
			SurefireBooter booter = (SurefireBooter) in.readObject();
			in.close();
			System.exit(booter.runTests() ? 0 : TEST_FAILURES);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(2);
		}
	}

	/**
	 * Builds the class loaders and runs the suites in this JVM.
	 */
	private boolean runTests() throws Exception {
		for (String key : properties.stringPropertyNames()) {
			if (System.getProperty(key) == null) {
				System.setProperty(key, properties.getProperty(key));
			}
		}
		System.setProperty("eoa.system.dut.groupid", groupID);
		System.setProperty("eoa.system.dut.artifactid", artifactID);
		System.setProperty("eoa.system.dut.packaging", packaging);
		System.setProperty("eoa.system.dut.version", version);
		System.setProperty("basedir", basedir);
		System.setProperty("testClassesDirectory", testClassesDirectory);

		// The parent loader sees the JDK and the parent classpath only, which carries the
		// specification API. Its SharedClassLoader and DeploymentClassLoader are loaded from
		// there, so the tests and these loaders share one copy of the specification's classes.
		ClassLoader parent = new URLClassLoader(toURLs(parentClasspath),
				ClassLoader.getSystemClassLoader().getParent());
		ClassLoader shared = newClassLoader(parent, "org.mibetix.specification.eoa.SharedClassLoader",
				sharedClasspath, parent);
		ClassLoader deployment = newClassLoader(parent,
				"org.mibetix.specification.eoa.DeploymentClassLoader", deploymentClasspath, shared);
		// Client tests run only in integration tests; they see the deployment's classes.
		ClassLoader tests = integrationTest ? new URLClassLoader(toURLs(clientClasspath), deployment)
				: deployment;

		Properties system = System.getProperties();
		system.put("eoa.system.parent.classloader", parent);
		system.put("eoa.system.shared.classloader", shared);
		system.put("eoa.system.deployment.classloader", deployment);

		ClassLoader surefire = new URLClassLoader(toURLs(surefireClasspath), tests);
		Thread.currentThread().setContextClassLoader(tests);

		Method instantiate = surefire.loadClass("org.apache.maven.surefire.Surefire").getMethod(
				"instantiateObject", String.class, Object[].class, ClassLoader.class);
		List<Object> reporters = new ArrayList<Object>();
		for (Object[] report : reports) {
			reporters.add(instantiate.invoke(null, report[0], report[1], surefire));
		}
		if (redirectTestOutputToFile) {
			Class<?> reporter = surefire.loadClass("org.apache.maven.surefire.report.Reporter");
			reporters.add(Proxy.newProxyInstance(surefire, new Class<?>[] { reporter },
					new OutputRedirector()));
		}
		Class<?> managerClass = surefire.loadClass("org.apache.maven.surefire.report.ReporterManager");
		Object manager = managerClass.getConstructor(List.class).newInstance(reporters);

		List<Object> suites = new ArrayList<Object>();
		int numTests = 0;
		for (Object[] testSuite : testSuites) {
			Object suite = instantiate.invoke(null, testSuite[0], testSuite[1], surefire);
			suite.getClass().getMethod("locateTestSets", ClassLoader.class).invoke(suite, tests);
			numTests += (Integer) suite.getClass().getMethod("getNumTests").invoke(suite);
			suites.add(suite);
		}

		managerClass.getMethod("runStarting", int.class).invoke(manager, numTests);
		for (Object suite : suites) {
			suite.getClass().getMethod("execute", managerClass, ClassLoader.class)
					.invoke(suite, manager, tests);
		}
		managerClass.getMethod("runCompleted").invoke(manager);

		int failures = (Integer) managerClass.getMethod("getNumErrors").invoke(manager)
				+ (Integer) managerClass.getMethod("getNumFailures").invoke(manager);
		return failures == 0;
	}

	/**
	 * Creates a class loader of the named class, loaded through loader, over the classpath.
	 */
	private static ClassLoader newClassLoader(ClassLoader loader, String className,
			Set<String> classpath, ClassLoader parent) throws Exception {
		return (ClassLoader) loader.loadClass(className)
				.getConstructor(URL[].class, ClassLoader.class)
				.newInstance(toURLs(classpath), parent);
	}

	/**
	 * Classpath entries are URL strings ("file:/repo/a.jar") or plain paths ("/repo/a.jar").
	 */
	private static URL[] toURLs(Set<String> classpath) throws Exception {
		List<URL> urls = new ArrayList<URL>();
		for (String entry : classpath) {
			urls.add(entry.startsWith("file:") ? new URL(entry) : new File(entry).toURI().toURL());
		}
		return urls.toArray(new URL[urls.size()]);
	}

	/**
	 * A reporter that sends the output of each test set to reportsDirectory/testName-output.txt
	 * instead of the console. It comes after the other reporters, as surefire reads the counts
	 * from the first.
	 */
	private class OutputRedirector implements InvocationHandler {
		private final PrintStream out = System.out;
		private final PrintStream err = System.err;
		private PrintStream file;

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getName().equals("testSetStarting")) {
				String name = (String) args[0].getClass().getMethod("getName").invoke(args[0]);
				reportsDirectory.mkdirs();
				file = new PrintStream(new FileOutputStream(new File(reportsDirectory, name
						+ "-output.txt")), true);
				System.setOut(file);
				System.setErr(file);
			} else if (method.getName().startsWith("testSet") && file != null) {
				System.setOut(out);
				System.setErr(err);
				file.close();
			}
			return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
		}
	}
}
