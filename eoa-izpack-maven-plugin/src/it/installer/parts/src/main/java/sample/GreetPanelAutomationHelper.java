/*
 * Automation for GreetPanel in unattended installs: runAutomated copies the panel element's
 * "greeting" attribute into the install variable "greeting".
 */
package sample;

import com.izforge.izpack.adaptator.IXMLElement;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.PanelAutomation;

/** The automated GreetPanel: sets $greeting from the auto-install file. */
public class GreetPanelAutomationHelper implements PanelAutomation {
	/**
	 * Writes nothing, so a recorded auto-install file gets no greeting attribute.
	 */
	public void makeXMLData(AutomatedInstallData idata, IXMLElement panelRoot) {
	}

	public void runAutomated(AutomatedInstallData idata, IXMLElement panelRoot) {
		idata.setVariable("greeting", panelRoot.getAttribute("greeting"));
	}
}
