/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The tags of a frozen enum, in ordinal order; kept at run time, where BFrozenEnum reads them. */
@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraEnum {
  Range[] range();
  String defaultValue() default "";
}
