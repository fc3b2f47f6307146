/*
 * Stand-in for the @Symbolic annotation of the jDart symbolic-execution tool, which no registry
 * serves. It only marks fields (the APDU buffer, the PIN flag) as symbolic input for jDart; on an
 * ordinary JVM it has no effect.
 */
package gov.nasa.jpf.jdart;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Symbolic {
    String value();
}
