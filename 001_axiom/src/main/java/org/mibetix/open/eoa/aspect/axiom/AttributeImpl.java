package org.mibetix.open.eoa.aspect.axiom;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@Aspect
public class AttributeImpl {
	// attributes are always reported as specified
	@Around(value = "execution(boolean org.apache.axiom.om.impl.dom.AttrImpl.getSpecified())", argNames = "aroundClosure")
	public boolean aroundGetSpecified(final AroundClosure aroundClosure) {
		return true;
	}
	 
	
	
	/**
	 * If creating the singleton throws, the cause is kept here rather than failing class loading,
	 * so aspectOf can report it later.
	 */
	private static Throwable initFailureCause;

	static {
		try {
			postClinit();  
		} catch (Throwable th) {
			initFailureCause = th;
		}
	} 

	static boolean aroundGetSpecifiedProceed(
			final AroundClosure aroundClosure) throws Throwable {
		return Conversions.booleanValue(aroundClosure.run(new Object[0]));
	}

	/**
	 * Throws NoAspectBoundException carrying the stored initialization cause when the singleton
	 * was never created.
	 */
	public static AttributeImpl aspectOf() {
		
		if (AttributeImpl.perSingletonInstance == null)
			throw new NoAspectBoundException(
					"org_mibetix_open_eoa_aspect_axiom_AttributeImpl",
					initFailureCause);
		return perSingletonInstance;

	}

	public static boolean hasAspect() {
		
		if (AttributeImpl.perSingletonInstance == null)
			return false;
		return true;

	}

	private static void postClinit() {
		perSingletonInstance = (new AttributeImpl());

	}

	public static AttributeImpl perSingletonInstance;

}
