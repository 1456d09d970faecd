package org.mibetix.open.eoa.system.plugin.assembly.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.maven.plugin.MojoExecutionException;

/**
 * File operations of the assembly goals. Missing parent directories of a target are created, and
 * every failure is reported as a MojoExecutionException.
 */
public class FileUtils {

    /**
     * Expands every entry of a zip or jar archive below target.
     */
    public static void unpackArchive(File archive, File target) throws MojoExecutionException {

        try (ZipFile zipFile = new ZipFile(archive)) {

            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {

                ZipEntry entry = entries.nextElement();
                File file = new File(target, entry.getName());

                if (entry.isDirectory()) {

                    file.mkdirs();
                } else {

                    try (InputStream in = zipFile.getInputStream(entry)) {
                        org.apache.commons.io.FileUtils.copyInputStreamToFile(in, file);
                    }
                }
            }
        } catch (IOException ex) {

            throw new MojoExecutionException("Error unpacking " + archive + " to " + target, ex);
        }
    }

    /**
     * Copies source to target. An existing target is replaced only when overwrite is set.
     */
    public static void copyFile(File source, File target, boolean overwrite) throws MojoExecutionException {

        if (target.exists() && !overwrite) {
            return;
        }

        try {

            org.apache.commons.io.FileUtils.copyFile(source, target);
        } catch (IOException ex) {

            throw new MojoExecutionException("Error copying " + source + " to " + target, ex);
        }
    }

    /**
     * Copies the tree below source to target, file by file as copyFile does.
     */
    public static void copyDir(File source, File target, boolean overwrite) throws MojoExecutionException {

        File[] children = source.listFiles();

        if (children == null) {
            throw new MojoExecutionException("Directory " + source + " not found");
        }

        target.mkdirs();

        for (File child : children) {

            if (child.isDirectory()) {

                copyDir(child, new File(target, child.getName()), overwrite);
            } else {

                copyFile(child, new File(target, child.getName()), overwrite);
            }
        }
    }
}
