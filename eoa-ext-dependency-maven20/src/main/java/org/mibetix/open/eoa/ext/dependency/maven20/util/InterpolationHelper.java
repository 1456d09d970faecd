package org.mibetix.open.eoa.ext.dependency.maven20.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.plexus.util.StringUtils;

/**
 * Performs pom interpolation with environment variables.
 * 
 */
public class InterpolationHelper {

	private static final Pattern EXPRESSION_PATTERN = Pattern.compile("\\$\\{(env\\.)?([^}]+)\\}");

	private static final String EOA_SPEC_HOME_VAR = "${env.EOA_SPEC_HOME}";
	
	private static final String ALAKAI_HOME_VAR = "${env.ALAKAI_HOME}";

	public static String interpolate(String pomXML) {
		String interpolatedPomXML = pomXML;
		if (interpolatedPomXML.contains(EOA_SPEC_HOME_VAR) && System.getenv("EOA_SPEC_HOME") == null
				&& System.getenv("ALAKAI_HOME") != null) {
			// fall back to ALAKAI_HOME when EOA_SPEC_HOME is not defined
			interpolatedPomXML = interpolatedPomXML.replace(EOA_SPEC_HOME_VAR, ALAKAI_HOME_VAR);
		}
		// An undefined env variable aborts the whole interpolation rather than being left in place.
		Matcher m = EXPRESSION_PATTERN.matcher(interpolatedPomXML);
		while (m.find()) {
			String match = m.group(0);
			String prefix = m.group(1);
			String value = m.group(2);
			prefix = prefix == null ? "" : prefix;
			// Only "${env.X}" reads the environment variable X. Other expressions, such as
			// "${project.version}", are left for Maven.
			if (!prefix.equals("env."))
				continue;
			value = System.getenv(value);
			if (value == null) {
				throw new IllegalArgumentException("Failed to replace variable " + match + " within the following pom: "
						+ Constants.LINE_BREAK + pomXML);
			}
			// Every occurrence of this expression is replaced, then matching restarts from the
			// start of the new text.
			interpolatedPomXML = StringUtils.replace(interpolatedPomXML, match, value);
			m.reset(interpolatedPomXML);
		}
		return interpolatedPomXML;
	}
}
