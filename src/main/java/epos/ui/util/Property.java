package epos.ui.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that the user may set; value is its label. The choices come from the method named
 * by collectionList, or from collection; without either a boolean field is a check box.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {
    String value();

    /**
     * Name of a public no-argument method of the bean returning a List; when set it wins over
     * collection.
     */
    String collectionList() default "";

    /**
     * Fixed choices, used only when collectionList is empty.
     */
    String[] collection() default {};
}
