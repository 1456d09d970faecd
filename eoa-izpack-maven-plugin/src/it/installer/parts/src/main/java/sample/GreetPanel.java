/*
 * An IzPack panel that only passes frame and install data to IzPanel.
 */
package sample;

import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.installer.IzPanel;

public class GreetPanel extends IzPanel {
	public GreetPanel(InstallerFrame parent, InstallData idata) {
		super(parent, idata);
	}
}
