/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.types.rt;

import java.util.List;

import org.mibetix.specification.eoa.ext.expression.EvaluationException;
import org.w3c.dom.Node;

/** A compiled fragment expression, evaluated against a document. */
public interface ExpressionRT {
	String evaluateString(Node context) throws EvaluationException;

	Boolean evaluateBoolean(Node context) throws EvaluationException;

	Number evaluateNumber(Node context) throws EvaluationException;

	Node evaluateNode(Node context) throws EvaluationException;

	List<Node> evaluateNodes(Node context) throws EvaluationException;
}
