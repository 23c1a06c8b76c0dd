/*
 * Stand-in for de.unijena.bioinf.commons.plugin.annotations.ClassExtension, outside code that no
 * registry serves. Names the extension point ("plugin@point") a class is registered under; the
 * plug-in manifests hold the entries that the runtime reads.
 */
package de.unijena.bioinf.commons.plugin.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClassExtension {
    String value();
}
