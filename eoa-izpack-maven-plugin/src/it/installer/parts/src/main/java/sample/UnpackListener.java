/*
 * An install listener that, after all packs are installed, reads the "content" zip resource and
 * writes each file entry under the installation path, keeping the entry's relative path.
 */
package sample;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

import com.izforge.izpack.event.SimpleInstallerListener;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.ResourceManager;
import com.izforge.izpack.util.AbstractUIProgressHandler;

/** Unpacks the "content" resource into the installation path; needs commons-io at install time. */
public class UnpackListener extends SimpleInstallerListener {
	public void afterPacks(AutomatedInstallData idata, AbstractUIProgressHandler handler) throws Exception {
		ZipInputStream zip = new ZipInputStream(ResourceManager.getInstance().getInputStream("content"));
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
			if (!entry.isDirectory()) {
				// Directory entries are skipped, and copyToFile is relied on to create parent
				// directories; it reads only the current entry and leaves the zip stream open for
				// the next one.
				FileUtils.copyToFile(zip, new File(idata.getInstallPath(), entry.getName()));
			}
		}
		zip.close();
	}
}
