/*
 * Runs an OpenADR 2.0b VEN as a Niagara component that holds read-only registration and report
 * children and exposes one action for each VEN request. Each action callback refreshes the VEN
 * status and then builds a message object from the profile B package, handing it this component to
 * read from and update. A periodic timer, stored in the inherited ticket field, fires the
 * inherited poll action at the configured poll frequency. doVenPoll is overridden to send an
 * oadrPoll request, and initTimer and stopTimer must be paired so that only one periodic ticket is
 * live at a time.
 */
package com.garmetec.openadr.ven;

import com.garmetec.openadr.message.profileb.event.RequestEvent;
import com.garmetec.openadr.message.profileb.poll.Poll;
import com.garmetec.openadr.message.profileb.registerparty.CancelPartyRegistration;
import com.garmetec.openadr.message.profileb.registerparty.CreatePartyRegistration;
import com.garmetec.openadr.message.profileb.registerparty.QueryRegistration;
import com.garmetec.openadr.message.profileb.report.RegisterReport;
import com.garmetec.openadr.registerparty.BRegistration;
import com.garmetec.openadr.report.BReports;

import java.util.logging.Level;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.Clock;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * OADR 2.0b Ven
 * 
 */

@SuppressWarnings("ALL")
@NiagaraType
@NiagaraProperties({
  // Both children are read-only slots created with the component, so users cannot replace them;
  // the message classes and the self-cancel callback work on their contents.
  @NiagaraProperty(
    name = "registration",
    type = "BRegistration",
    defaultValue = "new BRegistration()",
    flags = Flags.READONLY,
    override = false)
    ,
  @NiagaraProperty(
    name = "reports",
    type = "BReports",
    defaultValue = "new BReports()",
    flags = Flags.READONLY,
    override = false)
    
})  
@NiagaraActions({
  // Niagara routes each action to the public do method of the same name in the callbacks region,
  // for example oadrPoll to doOadrPoll.
  @NiagaraAction(
    name = "oadrQueryRegistration"
    )
    ,
  @NiagaraAction(
    name = "oadrCreatePartyRegistration"
    )
    ,
  @NiagaraAction(
    name = "oadrCancelPartyRegistration"
    )
    ,
  @NiagaraAction(
    name = "selfCancelPartyRegistration"
    )
    ,
  @NiagaraAction(
    name = "oadrRequestEvent"
    )
    ,
  @NiagaraAction(
    name = "oadrRegisterReport"
    )
    ,
  @NiagaraAction(
    name = "oadrPoll"
    )
})
public class BOadrVen2B extends BOadrVen {

//region 0. Properties


//region Property: "registration"
public static final Property registration = newProperty(Flags.READONLY, new BRegistration(), null);
public BRegistration getRegistration() { return (BRegistration)get(registration); }
public void setRegistration(BRegistration v) { set(registration, v, null); }
//endregion Property: "registration"

//region Property: "reports"
public static final Property reports = newProperty(Flags.READONLY, new BReports(), null);
public BReports getReports() { return (BReports)get(reports); }
public void setReports(BReports v) { set(reports, v, null); }
//endregion Property: "reports"

//endregion 0. Properties

//region 1. Actions

//region Action: "oadrQueryRegistration"
public static final Action oadrQueryRegistration = newAction(0, null);
public void oadrQueryRegistration() { invoke(oadrQueryRegistration, null, null); }
//endregion Action: "oadrQueryRegistration"
//region Action: "oadrCreatePartyRegistration"
public static final Action oadrCreatePartyRegistration = newAction(0, null);
public void oadrCreatePartyRegistration() { invoke(oadrCreatePartyRegistration, null, null); }
//endregion Action: "oadrCreatePartyRegistration"
//region Action: "oadrCancelPartyRegistration"
public static final Action oadrCancelPartyRegistration = newAction(0, null);
public void oadrCancelPartyRegistration() { invoke(oadrCancelPartyRegistration, null, null); }
//endregion Action: "oadrCancelPartyRegistration"
//region Action: "selfCancelPartyRegistration"
public static final Action selfCancelPartyRegistration = newAction(0, null);
public void selfCancelPartyRegistration() { invoke(selfCancelPartyRegistration, null, null); }
//endregion Action: "selfCancelPartyRegistration"
//region Action: "oadrRequestEvent"
public static final Action oadrRequestEvent = newAction(0, null);
public void oadrRequestEvent() { invoke(oadrRequestEvent, null, null); }
//endregion Action: "oadrRequestEvent"
//region Action: "oadrRegisterReport"
public static final Action oadrRegisterReport = newAction(0, null);
public void oadrRegisterReport() { invoke(oadrRegisterReport, null, null); }
//endregion Action: "oadrRegisterReport"
//region Action: "oadrPoll"
public static final Action oadrPoll = newAction(0, null);
public void oadrPoll() { invoke(oadrPoll, null, null); }
//endregion Action: "oadrPoll"

//endregion 1. Actions

//region Type
@Override
public Type getType() { return TYPE; }
@SuppressWarnings("all")
public static final Type TYPE = Sys.loadType(BOadrVen2B.class);
//endregion Type

    //region 2. Service Types
    private static Type[] serviceTypes = { TYPE };

    public Type[] getServiceTypes()
    {
        return serviceTypes;
    }

    //endregion 2. Service Types

//region 3. Constructor

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

/**
 * BOadrVen2B constructor.
 */
public BOadrVen2B()
{
} /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
//endregion 3. Constructor

//region 5. Config

    @Override
    public void started() throws Exception
    {
        // Parent start-up runs first, so the status checked below reflects whatever the base VEN
        // set while starting.
        super.started();
        if(getStatus() != BStatus.ok) return;
    }


//endregion 5. Config

//region 6. OADR Methods


    @Override
    protected void doVenPoll()
    {

        // Any exception from the status check or the poll request is printed and swallowed, so a
        // failed poll never propagates out of the poll call.
        try{
            checkVENStatus();
            log.log(Level.FINEST, ">>>>> [" + getSlotPathOrd() +"]-> Poll <<<<<");
            doOadrPoll();

        }catch (Exception e){
            e.printStackTrace();
        }




    }




    //endregion 6. OADR Methods

//region 7. Helpers

@Override
protected void initTimer()
{
    // Scheduling is skipped while the component is not ok, so a faulted VEN does not poll.
    if(!getStatus().isOk()) return;
    // Cancelling the old ticket before rescheduling keeps a second call from leaving two periodic
    // timers running.
    if(ticket != null ) ticket.cancel();
    ticket = Clock.schedulePeriodically(this, getPollFrequency(), poll, null);

}

    @Override
    protected void stopTimer()
    {
        // Nulling the ticket after cancelling lets a later initTimer see that no timer is active.
        if(ticket != null){
            ticket.cancel();
            ticket = null;
        }

    }
//endregion 7. Helpers

//region 8. Action Callbacks

public void doOadrQueryRegistration() {
    // The status is re-evaluated only for faults other than an unconfigured VEN or missing
    // registration id; for those two, the fault is left as is, and the query is sent in every
    // case.
    if(getStatus().isFault() && !getFaultCause().contains(lexicon.get("ven.unconfiguredVEN")) && !getFaultCause().contains(lexicon.get("ven.unconfiguredRegistrationId"))){ checkVENStatus(); }
    new QueryRegistration(this);
}

public void doOadrCreatePartyRegistration() {
    // Same guard as the query, so a VEN without a registration id can still create a party
    // registration.
    if(getStatus().isFault() && !getFaultCause().contains(lexicon.get("ven.unconfiguredVEN")) && !getFaultCause().contains(lexicon.get("ven.unconfiguredRegistrationId"))){ checkVENStatus(); }
    new CreatePartyRegistration(this);
}

public void doOadrCancelPartyRegistration() {

    checkVENStatus();
    new CancelPartyRegistration(this);
}

// Cancels locally, without building any message: it faults the component with a fixed reason,
// marks it unregistered and clears the registration id.
public void doSelfCancelPartyRegistration() {

    checkVENStatus();
    configFail("Registration Canceled!");
    setRegistrationState("unregistered");
    setRegistrationId("");
    // The id is also cleared on the created-party-registration record, so the component and its
    // registration child agree that no id is held.
    getRegistration().getCreatedPartyRegistration().setRegistrationId("");
}

public void doOadrRequestEvent() throws Exception {
    checkVENStatus();
    new RequestEvent(this);
}

public void doOadrRegisterReport() {
    checkVENStatus();
    // The component handle is cast to String and passed along with the component.
    new RegisterReport(this, (String) getHandle());
}

public void doOadrPoll() throws Exception {
    checkVENStatus();
    new Poll(this);
}

//endregion 8. Action Callbacks

@Override
public BIcon getIcon() {
    return icon;
}

// The icon is built once and shared by every instance through getIcon.
private static final BIcon icon = BIcon.make("module://openAdr/resources/icons/venB.png");
}
