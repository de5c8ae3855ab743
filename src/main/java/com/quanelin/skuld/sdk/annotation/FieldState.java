package com.quanelin.skuld.sdk.annotation;

import com.quanelin.skuld.sdk.em.Required;
import com.quanelin.skuld.sdk.em.Source;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * describes a data field: what it means, whether it must be given and who gives it
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldState {

    /**
     * @return what the field means
     */
    String explain();

    /**
     * @return whether the field must be given
     */
    Required required();

    /**
     * @return who fills in the field
     */
    Source source();
}
