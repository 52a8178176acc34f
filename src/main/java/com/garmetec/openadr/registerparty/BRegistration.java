package com.garmetec.openadr.registerparty;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType 
@NiagaraProperty(
  name = "createdPartyRegistration", 
  type = "BCreatedPartyRegistration", 
  defaultValue = "new BCreatedPartyRegistration()"
)
public class BRegistration extends BComponent {

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.garmetec.openadr.registerparty.BRegistration(2616222997)1.0$ @*/

  //region Property "createdPartyRegistration"

  /**
   * Slot for the {@code createdPartyRegistration} property.
   * @see #getCreatedPartyRegistration
   * @see #setCreatedPartyRegistration
   */
  public static final Property createdPartyRegistration = newProperty(0, new BCreatedPartyRegistration(), null);
  
  /**
   * Get the {@code createdPartyRegistration} property.
   * @see #createdPartyRegistration
   */
  public BCreatedPartyRegistration getCreatedPartyRegistration() { return (BCreatedPartyRegistration)get(createdPartyRegistration); }
  
  /**
   * Set the {@code createdPartyRegistration} property.
   * @see #createdPartyRegistration
   */
  public void setCreatedPartyRegistration(BCreatedPartyRegistration v) { set(createdPartyRegistration, v, null); }

  //endregion Property "createdPartyRegistration"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  /**
   * The Type is loaded from this class, so a moved or renamed class also needs its type
   * registration updated.
   */
  public static final Type TYPE = Sys.loadType(BRegistration.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
