/*
 * Builds and sends an oadrCreateOpt for one resource to the EiOpt service when constructed. The
 * eventProcessing flag picks one of two shapes. An availability opt carries a market context, an
 * xcal vavailability filled with components from optLib, and a device class. An event opt names
 * one event by its ID and modification number, using the event passed in or, when none is given,
 * the VEN's active event. The post is skipped when the abort flag is set, and the reply is only
 * checked for validity.
 */
package com.garmetec.openadr.message.profileb.opt;

import com.garmetec.openadr.event.BEiEvent;
import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.resource.BOadrResource;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.util.logging.Level;

import javax.baja.sys.BAbsTime;
import javax.baja.xml.XElem;

public class CreateOpt
extends OadrMessage
{

	//-----------------------------------------------
	//Constructor
	//-----------------------------------------------
	public CreateOpt(BOadrVen2B ven, BOadrResource resource, boolean eventProcessing, BEiEvent eiEvent)
	{
		super(ven);
        // All three fields are set before makeAndSendMessage, because building the content reads
        // each of them.
        this.setResource(resource);
        this.setEventProcessing(eventProcessing);
        this.setEiEvent(eiEvent);
		this.makeAndSendMessage();
	}

	//-----------------------------------------------
	//Message Content
	//-----------------------------------------------

	@Override
    protected XElem getMessageContent()
	{
		// These namespaces are declared while the payload root already exists, because the base
		// makeMessage creates that root before asking for content.
		this.defineMessageNs(nsEmix);
		this.defineMessageNs(nsXcal);
		this.defineMessageNs(nsPower);
		return getOadrCreateOpt();
	}

	//-----------------------------------------------
	//oadrCreateOpt Construction
	//-----------------------------------------------
	private XElem getOadrCreateOpt()
	{
		XElem oadrCreateOpt = new XElem(nsOadr2b,"oadrCreateOpt");
			oadrCreateOpt.addAttr(nsEi, "schemaVersion", oadrPROFILENAME_20B);
		XElem components = getXlem(nsXcal,"components","");
		// The schedule components are built in both modes, but they are attached to the document
		// only when eventProcessing is false.
		XElem componentChildren = optLib.getAvailabilityScheduleComponents(this.getResource(),components,this.isEventProcessing());
		// The opt ID is the resource name, so repeated opts for one resource carry the same ID.
		oadrCreateOpt.addContent(getXlem(nsEi, "optID", this.getResource().getResourceName()));
		oadrCreateOpt.addContent(getXlem(nsEi, "optType", this.getResource().getCalculatedOptValue().getTag()));
		oadrCreateOpt.addContent(getXlem(nsEi, "optReason", this.getResource().getOptReason().getTag()));

		String marketContext = this.getResource().getMatchedMarketContext(this.isEventProcessing());
		// Elements are appended in a fixed order, so the child order of the sent document follows
		// these lines; moving an append reorders the output.
		if(!this.isEventProcessing())
		{
			oadrCreateOpt.addContent(getXlem(nsEmix, "marketContext", marketContext));
		}
		oadrCreateOpt.addContent(getXlem(nsEi, "venID", this.getVen().getVENId()));
		if(!this.isEventProcessing())	//availability schedule opt
		{
			XElem vavailability = getXlem(nsXcal, "vavailability", "");
			oadrCreateOpt.addContent(vavailability);
			vavailability.addContent(componentChildren);
			oadrCreateOpt.addContent(getXlem(nsEi,"createdDateTime",BAbsTime.now().toUtcTime().encodeToString()));
			// The resource handle's string is used as the request ID, so every opt for the same
			// resource carries the same request ID.
			oadrCreateOpt.addContent(getXlem(nsPyld, "requestID", this.getResource().getHandle().toString()));
		}
		else
		{
            //fall back to the active event when none was given
            BEiEvent eiEvent = this.getEiEvent();
            // The active-event lookup runs only when no event was passed to the constructor.
            if(eiEvent == null)
            {
                eiEvent = this.getVen().getEvents().getEventInterface().getActiveOadrEvent().getActiveEiEvent();
            }
			oadrCreateOpt.addContent(getXlem(nsEi,"createdDateTime",BAbsTime.now().toUtcTime().encodeToString()));
			oadrCreateOpt.addContent(getXlem(nsPyld, "requestID", this.getResource().getHandle().toString()));
			XElem qualifiedEventId = new XElem(nsEi, "qualifiedEventID");
			String eventId = eiEvent.getEventDescriptor().getEventID();
			int modificationNumber = eiEvent.getEventDescriptor().getModificationNumber();
			qualifiedEventId.addContent(getXlem(nsEi,"eventID",eventId));
			// The modification number is written as decimal text, so 3 becomes "3".
			qualifiedEventId.addContent(getXlem(nsEi,"modificationNumber",""+modificationNumber));
			oadrCreateOpt.addContent(qualifiedEventId);
		}
		XElem eiTarget=getXlem(nsEi,"eiTarget","");
		eiTarget.addContent(getXlem(nsEi,"venID",this.getVen().getVENId()));
		oadrCreateOpt.addContent(eiTarget);
		// Only availability opts get a device class; its mrid is the resource name with an "x-"
		// prefix, so a resource named Pump1 gives x-Pump1.
		if(!this.isEventProcessing())
		{
			XElem oadrDeviceClass = getXlem(nsOadr2b, "oadrDeviceClass", "");
			XElem endDeviceAsset = getXlem(nsPower, "endDeviceAsset", "");
			endDeviceAsset.addContent(getXlem(nsPower, "mrid", "x-" + this.getResource().getResourceName()));
			oadrDeviceClass.addContent(endDeviceAsset);
			oadrCreateOpt.addContent(oadrDeviceClass);
		}
		return oadrCreateOpt;
	}

	//-----------------------------------------------
	//Message Sender
	//-----------------------------------------------
	@Override
	protected void postMessage()
	{
		// The flag was cleared at the start of makeMessage, so only a value set during this build
		// suppresses the post; an aborted message gets no response processing.
		if(this.isAbortMessage())
		{
			log.log(Level.FINE,"Message Aborted!");
		}
		else
		{
			this.processResponse(this.getVen().postMsg(SVCURI_EiOpt2b, this.getMessage()));
		}
	}

	//-----------------------------------------------
	//Response Processing
	//-----------------------------------------------
	@Override
	protected void processResponse(XElem response)
	{
		try
		{
			// Only validity is checked and the response content is never read; exceptions are
			// printed and swallowed.
			if(!this.isResponseValid(response)){return;}
		}
		catch (Exception e) { e.printStackTrace(); };
	}

    //-----------------------------------------------
    //get/set
    //-----------------------------------------------

    public BOadrResource getResource()
    {
        return resource;
    }

    public void setResource(BOadrResource resource)
    {
        this.resource = resource;
    }

    public boolean isEventProcessing()
    {
        return eventProcessing;
    }

    public void setEventProcessing(boolean eventProcessing)
    {
        this.eventProcessing = eventProcessing;
    }

    public BEiEvent getEiEvent()
    {
        return eiEvent;
    }

    public void setEiEvent(BEiEvent eiEvent)
    {
        this.eiEvent = eiEvent;
    }

    //-----------------------------------------------
	//Fields
	//-----------------------------------------------
    private BEiEvent eiEvent = null;
	private boolean eventProcessing = false;
	private BOadrResource resource = null;
}
