/* Stand-in for the runtime's standalone system, written from this project's callers (README: Stand-ins). */
package org.mibetix.open.eoa.system.alakai.standalone;

import java.util.UUID;

import org.mibetix.specification.eoa.component.intrface.rt.FaultContext;
import org.mibetix.specification.eoa.component.intrface.rt.MessageContext;

/** An action on its way: a new message ID, the action URI, the message it replies to and, for a fault, why. */
final class ActionImpl implements MessageContext, FaultContext {
	private final String messageID = "urn:uuid:" + UUID.randomUUID();
	private final String action;
	private final String relatesTo;
	private final String reason;

	ActionImpl(String action, String relatesTo, String reason) {
		this.action = action;
		this.relatesTo = relatesTo;
		this.reason = reason;
	}

	public String getMessageID() {
		return messageID;
	}

	public String getAction() {
		return action;
	}

	public String getRelatesTo() {
		return relatesTo;
	}

	@Override
	public String toString() {
		return reason == null ? action : action + " (" + reason + ")";
	}
}
