package epos.ui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a tool method that returns a panel of the tool; the value is the panel's title.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Component {
    /**
     * The panel title; RUNTIME retention lets it be read by reflection.
     */
    String value();
}
