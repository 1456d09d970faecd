package org.mibetix.open.eoa.system.plugin.assembly.alakai;

/**
 * An artifact left out of the distribution's embedded repository.
 */
public class Exclude extends Dependency {
}
