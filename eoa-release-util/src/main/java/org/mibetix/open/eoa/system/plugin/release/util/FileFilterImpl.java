package org.mibetix.open.eoa.system.plugin.release.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Admits the entries of a directory listing except hidden ones, such as Subversion's ".svn".
 */
public class FileFilterImpl implements FileFilter {
   public boolean accept(File file) {
      return !file.getName().startsWith(".");
   }
}
