/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NiagaraProperties {
  NiagaraProperty[] value();
}
