package org.mibetix.open.eoa.plugin.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Leaves out hidden and SCM entries, such as .svn and CVS.
 */
public class FileFilterImpl implements FileFilter {

	public boolean accept(File pathname) {
		String name = pathname.getName();

		return !pathname.isHidden() && !name.startsWith(".") && !name.equals("CVS");
	}
}
