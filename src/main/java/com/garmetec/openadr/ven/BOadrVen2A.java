package com.garmetec.openadr.ven;

import com.garmetec.openadr.message.profilea.event.RequestEvent;

import java.util.logging.Level;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.Clock;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * OADR Ven 2A
 *
 */

@SuppressWarnings("ALL")
@NiagaraType
@NiagaraAction(name = "oadrRequestEvent")
public class BOadrVen2A extends BOadrVen {

//region Action: "oadrRequestEvent"
public static final Action oadrRequestEvent = newAction(0, null);
/**
 * Invoking the action runs doOadrRequestEvent through the framework's action dispatch rather than
 * calling it directly.
 */
public void oadrRequestEvent() { invoke(oadrRequestEvent, null, null); }
//endregion Action: "oadrRequestEvent"

//region Type
@Override
public Type getType() { return TYPE; }
@SuppressWarnings("all")
public static final Type TYPE = Sys.loadType(BOadrVen2A.class);
//endregion Type

    //region 2. Service Types
    private static Type[] serviceTypes = { TYPE };

    public Type[] getServiceTypes()
    {
        return serviceTypes;
    }

    //endregion 2. Service Types

//region 1. Constructor

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/**
 * BOadrVen2A constructor.
 */
  public BOadrVen2A() {
  }
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

//endregion 1. Constructor

//region 4. Config

    @Override
    public void started() throws Exception
    {
        super.started();

    }


//endregion 4. Config

//region 5. OADR Methods

    @Override
    protected void doVenPoll()
    {

        // Any exception is printed and swallowed, so a failed poll never stops the periodic timer
        // and the next tick tries again.
        try{
            checkVENStatus();
            log.log(Level.FINEST, ">>>>> [" + getSlotPathOrd() +"]-> Poll <<<<<");
            // For this profile a poll cycle is just an event request to the VTN.
            doOadrRequestEvent();

        }catch (Exception e){
            e.printStackTrace();
        }




    }

    /*
OadrRequestEvent
Sent by the VEN to the VTN to retrieve one or more active OadrEvent’s. This is an oadr request.
An
OadrDistributeEvent will be returned.
    Payload Contents
    venID
    Required
    Unique ID identifying a VEN */


    public void doOadrRequestEvent() throws Exception
    {
        checkVENStatus();
        new RequestEvent(this);
    }




    //endregion 5. OADR Methods

//region 6. Helpers

    @Override
    protected void initTimer()
    {
        // Polling is only scheduled while status is ok, so a faulted VEN stays silent until
        // initTimer runs again.
        if(!getStatus().isOk()) return;
        // Any earlier ticket is cancelled first so repeated calls never stack two periodic polls.
        if(ticket != null ) ticket.cancel();
        ticket = Clock.schedulePeriodically(this, getPollFrequency(), poll, null);

    }


    @Override
    protected void stopTimer()
    {
        // Clearing the ticket makes a second stopTimer call a no-op.
        if(ticket != null){
            ticket.cancel();
            ticket = null;
        }

    }



//endregion 6. Helpers

@Override
public BIcon getIcon() {
    return icon;
}

private static final BIcon icon = BIcon.make("module://openAdr/resources/icons/venA.png");

}
