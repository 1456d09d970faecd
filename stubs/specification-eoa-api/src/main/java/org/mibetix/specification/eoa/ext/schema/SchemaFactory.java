/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.schema;

import java.util.Set;

import javax.xml.transform.Source;

import org.mibetix.specification.eoa.component.ComponentContext;
import org.mibetix.specification.eoa.component.types.rt.SchemaDocument;
import org.mibetix.specification.eoa.component.types.rt.SchemaException;
import org.mibetix.specification.eoa.ext.ExtensionFactory;

/** Reads schema documents. */
public class SchemaFactory extends ExtensionFactory {
	/** What the factory's provider implements. */
	public interface Provider extends ExtensionFactory.Provider {
		Set<SchemaDocument> spi_readSchemas(ComponentContext ctx, Source source) throws SchemaException;
	}

	/** The schema documents in the source; imports are resolved through the context. */
	public Set<SchemaDocument> readSchemas(ComponentContext ctx, Source source) throws SchemaException {
		return ((Provider) provider).spi_readSchemas(ctx, source);
	}
}
