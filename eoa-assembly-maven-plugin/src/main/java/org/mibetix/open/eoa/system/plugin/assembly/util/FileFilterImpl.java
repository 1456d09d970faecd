package org.mibetix.open.eoa.system.plugin.assembly.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the subdirectories of a directory, leaving out hidden ones such as SCM metadata.
 */
public class FileFilterImpl implements FileFilter {

    public boolean accept(File file) {

        return file.isDirectory() && !file.getName().startsWith(".");
    }
}
