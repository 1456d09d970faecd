package org.mibetix.open.eoa.system.plugin.izpack.util;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.maven.plugin.MojoExecutionException;

/**
 * File operations of the IzPack mojo. Missing parent directories are created.
 */
public class FileUtils {

	/**
	 * Unpacks a zip archive, such as the izpack distro, into targetDir.
	 */
	public static void unpackArchive(File archive, File targetDir) throws MojoExecutionException {
		try {
			ZipFile zip = new ZipFile(archive);
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while ( entries.hasMoreElements() ) {
					ZipEntry entry = entries.nextElement();
					File file = new File(targetDir,entry.getName());
					if ( entry.isDirectory() ) {
						file.mkdirs();
					} else {
						// the entry's stream is closed by the copy
						org.apache.commons.io.FileUtils.copyInputStreamToFile(zip.getInputStream(entry),file);
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException ex) {
			throw new MojoExecutionException("Error unpacking "+archive+" to "+targetDir+". "+ex);
		}
	}
	
	public static void copyFile(File source, File target) throws MojoExecutionException {
		try {
			org.apache.commons.io.FileUtils.copyFile(source,target);
		} catch (IOException ex) {
			throw new MojoExecutionException("Error copying "+source+" to "+target+". "+ex);
		}
	}
}
