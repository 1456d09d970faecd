package org.mibetix.open.eoa.system.plugin.izpack.util;

import java.util.Arrays;
import java.util.Map;

import org.apache.maven.model.Model;
import org.apache.maven.plugin.logging.Log;
import org.codehaus.plexus.interpolation.InterpolationException;
import org.codehaus.plexus.interpolation.MapBasedValueSource;
import org.codehaus.plexus.interpolation.PrefixedObjectValueSource;
import org.codehaus.plexus.interpolation.RegexBasedInterpolator;

/**
 * Replaces Maven expressions in a text: ${project.*} and ${pom.*} are read from the project model,
 * any other ${...} from the build context (the system properties, basedir and build.*).
 * Expressions that resolve to nothing are left as they are, so IzPack's own ${...} variables pass.
 */
public class InterpolationHelper {

	private Log log;
	
	private Map buildContext;
	
	public InterpolationHelper(Log log, Map buildContext) {
		this.log = log;
		this.buildContext = buildContext;
	}
	
	public String interpolate(String text, Model model) throws InterpolationException {
		RegexBasedInterpolator interpolator = new RegexBasedInterpolator();
		interpolator.addValueSource(new PrefixedObjectValueSource(Arrays.asList("project.","pom."),model,true));
		interpolator.addValueSource(new MapBasedValueSource(buildContext));
		String result = interpolator.interpolate(text);
		if ( log.isDebugEnabled() ) {
			log.debug("interpolated installation file:\n"+result);
		}
		return result;
	}
}
