package org.mibetix.open.eoa.aspect.axiom;

public aspect AttributeImpl {
	// attributes are always reported as specified
	boolean around(): execution(boolean org.apache.axiom.om.impl.dom.AttrImpl.getSpecified()) {
		return true;
	}
}
