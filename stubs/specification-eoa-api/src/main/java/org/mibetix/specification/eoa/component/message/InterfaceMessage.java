/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.message;

import java.util.List;

import javax.xml.namespace.QName;

import org.mibetix.specification.eoa.component.ComponentContext;
import org.mibetix.specification.eoa.component.RootComponent;

/** An abstract message. */
public interface InterfaceMessage extends RootComponent {
	/** The message that validation leaves alone. */
	interface AnyMessage {
		RootComponent.ComponentName NAME =
			new RootComponent.ComponentName("http://mibetix.org/specification/eoa/component/message", "AnyMessage");
	}

	ComponentContext getComponentContext();

	/** In declaration order. */
	List<MessagePart> getParts();

	/** Null when undefined. */
	MessagePart getPart(String partName);

	boolean isWSDL20Style();

	/** Null when undefined. */
	MessageFragment getFragment(QName fragmentName);
}
