/*
 * Parses a VTN's oadrCreatedPartyRegistration reply into the VEN's stored
 * BCreatedPartyRegistration component and, when asked, into the VEN's own settings. The class
 * sends nothing itself: its content is an empty element and postMessage is empty.
 * CreatePartyRegistration and QueryRegistration create it and call processResponse(response,
 * updateVen) directly with the reply they got. The parse fills in the response fields, the IDs and
 * the poll frequency, then rebuilds profiles, service-specific info and extensions as child
 * components.
 */
package com.garmetec.openadr.message.profileb.registerparty;

import com.garmetec.openadr.message.profileb.OadrMessage;
import com.garmetec.openadr.registerparty.BCreatedPartyRegistration;
import com.garmetec.openadr.registerparty.BOadrExtension;
import com.garmetec.openadr.registerparty.BOadrExtensions;
import com.garmetec.openadr.registerparty.BOadrInfo;
import com.garmetec.openadr.registerparty.BOadrProfile;
import com.garmetec.openadr.registerparty.BOadrServiceSI;
import com.garmetec.openadr.registerparty.BOadrServiceSpecificInfo;
import com.garmetec.openadr.registerparty.BOadrTransportName;
import com.garmetec.openadr.ven.BOadrVen2B;

import javax.baja.sys.Flags;
import javax.baja.xml.XElem;

public class CreatedPartyRegistration extends OadrMessage
{
	public CreatedPartyRegistration(BOadrVen2B ven)
	{
		super(ven);
		makeAndSendMessage();
	}

	@Override
	protected XElem getMessageContent()
	{
		return new XElem();
	}
	
	protected XElem getValidatedResponse(XElem response, String name) throws Exception
	{
		validateElem(response, nsOadr2b, "oadrPayload");
		XElem signedObject = response.elem("oadrSignedObject");
		validateElem(signedObject, nsOadr2b, "oadrSignedObject");
		return signedObject.elem(name);
	}

	@Override
	protected void postMessage()
	{
	}

	/**
	 * This override does nothing; a reply is handled only through the two-argument form below.
	 */
	@Override
	protected void processResponse(XElem response)
	{
	}
	
	/**
	 * Any failed check throws into the catch block. The VEN update comes last, so a rejected reply
	 * never changes the VEN settings, though the stored component may already be cleaned or partly
	 * filled.
	 */
	protected void processResponse(XElem response, boolean updateVen)
	{
		try
		{
			if (!isResponseValid(response))
			{
				return;
			}
			
			XElem oadrCreatedPartyRegistration = getValidatedResponse(response, "oadrCreatedPartyRegistration");
			validateElemAttr(oadrCreatedPartyRegistration, nsEi, "schemaVersion", "2.0b");
			XElem eiResponse = oadrCreatedPartyRegistration.elem("eiResponse");
			validateElem(eiResponse, nsEi, "eiResponse");
			
			BCreatedPartyRegistration createdPartyRegistration = getVen().getRegistration().getCreatedPartyRegistration();
			createdPartyRegistration.clean();
			createdPartyRegistration.getEiResponse().setResponseCode(getValidatedElemValue(eiResponse, nsEi, "responseCode"));
			createdPartyRegistration.getEiResponse().setResponseDescription(getValidatedElemValue(eiResponse, nsEi, "responseDescription"));
			createdPartyRegistration.getEiResponse().setRequestID(getValidatedElemValue(eiResponse, nsPyld, "requestID"));
			createdPartyRegistration.setRegistrationId(getValidatedElemValue(oadrCreatedPartyRegistration, nsEi, "registrationID"));
			createdPartyRegistration.setVenId(getValidatedElemValue(oadrCreatedPartyRegistration, nsEi, "venID"));
			createdPartyRegistration.setVtnId(getValidatedElemValue(oadrCreatedPartyRegistration, nsEi, "vtnID"));
			
			XElem oadrRequestedOadrPollFreq = oadrCreatedPartyRegistration.elem("oadrRequestedOadrPollFreq");
			validateElem(oadrRequestedOadrPollFreq, nsOadr2b, "oadrRequestedOadrPollFreq");
			// The xcal duration text goes through getPeriodAndDurationInRelTime before it is
			// stored.
			createdPartyRegistration.setOadrRequestedOadrPollFreq(this.getPeriodAndDurationInRelTime(getValidatedElemValue(oadrRequestedOadrPollFreq, nsXcal, "duration")));
						
			// Runs after the scalar fields are set and removes child components left by an earlier
			// reply. Without it, a repeated query would add oadrServiceSpecificInfo and
			// oadrExtensions a second time beside the old ones.
			createdPartyRegistration.removeAll();
			// Profiles
			XElem oadrProfiles = oadrCreatedPartyRegistration.elem("oadrProfiles");
			validateElem(oadrProfiles, nsOadr2b, "oadrProfiles");
			// Every child of oadrProfiles is read as a profile and needs oadrProfileName and
			// oadrTransports, otherwise the whole parse stops.
			XElem[] profiles = oadrProfiles.elems();
			for (XElem profile : profiles)
			{
				BOadrProfile bOadrProfile = new BOadrProfile();
				bOadrProfile.setProfileName(getValidatedElemValue(profile, nsOadr2b, "oadrProfileName"));
				
				XElem oadrTransports = profile.elem("oadrTransports");
				validateElem(oadrTransports, nsOadr2b, "oadrTransports");
				XElem transports[] = oadrTransports.elems();
				for (XElem transport : transports)
				{
					BOadrTransportName bOadrTransportName = new BOadrTransportName();
					bOadrTransportName.setTransportName(getValidatedElemValue(transport, nsOadr2b, "oadrTransportName"));
					// The trailing ? lets the component choose a unique slot name, so each
					// transport in a profile gets its own read-only slot.
					bOadrProfile.add("oadrTransportName_1?", bOadrTransportName, Flags.READONLY);					
				}
				createdPartyRegistration.add("oadrProfile_1?", bOadrProfile);
			}
			
			// Service Specific Info
			BOadrServiceSpecificInfo bOadrServiceSpecificInfo = new BOadrServiceSpecificInfo();
			XElem oadrServiceSpecificInfo = oadrCreatedPartyRegistration.elem("oadrServiceSpecificInfo");
			// oadrServiceSpecificInfo is optional. When it is present, only its first oadrService
			// is read, and an empty container is added in either case.
			if (oadrServiceSpecificInfo!=null)
			{
				validateElem(oadrServiceSpecificInfo, nsOadr2b, "oadrServiceSpecificInfo");
				XElem oadrService = oadrServiceSpecificInfo.elem("oadrService");
				validateElem(oadrService, nsOadr2b, "oadrService");
				BOadrServiceSI bOadrServiceSI = new BOadrServiceSI();
				bOadrServiceSI.setOadrServiceName(getValidatedElemValue(oadrService, nsOadr2b, "oadrServiceName"));
				bOadrServiceSI.setOadrInfo(getBoadrInfo(oadrService.elem("oadrInfo")));
				bOadrServiceSpecificInfo.add("oadrService", bOadrServiceSI, Flags.READONLY);
			}
			createdPartyRegistration.add("oadrServiceSpecificInfo", bOadrServiceSpecificInfo);
			
			// Extensions
			BOadrExtensions bOadrExtensions = new BOadrExtensions();
			XElem oadrExtensions = oadrCreatedPartyRegistration.elem("oadrExtensions");
			// Also optional, and only the first oadrExtension is read; an empty BOadrExtensions is
			// still added when the element is absent.
			if (oadrExtensions!=null)
			{
				validateElem(oadrExtensions, nsOadr2b, "oadrExtensions");
				XElem oadrExtension = oadrExtensions.elem("oadrExtension");
				BOadrExtension bOadrExtension = new BOadrExtension();
				bOadrExtension.setOadrExtensionName(getValidatedElemValue(oadrExtension, nsOadr2b, "oadrExtensionName"));
				bOadrExtension.setOadrInfo(getBoadrInfo(oadrExtension.elem("oadrInfo")));
				bOadrExtensions.add("oadrExtension",bOadrExtension, Flags.READONLY);
			}
			createdPartyRegistration.add("oadrExtensions", bOadrExtensions);
			
			if (updateVen)
			{
				getVen().setRegistrationId(createdPartyRegistration.getRegistrationId());
				getVen().setVTNId(createdPartyRegistration.getVtnId());
				getVen().setVENId(createdPartyRegistration.getVenId());
				getVen().setPollFrequency(createdPartyRegistration.getOadrRequestedOadrPollFreq());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Throws to the caller when the element, its key or its value is missing.
	 */
	private BOadrInfo getBoadrInfo(XElem oadrInfo) throws Exception
	{
		validateElem(oadrInfo, nsOadr2b, "oadrInfo");
		BOadrInfo bOadrInfo = new BOadrInfo();
		bOadrInfo.setOadrKey(getValidatedElemValue(oadrInfo, nsOadr2b, "oadrKey"));
		bOadrInfo.setOadrValue(getValidatedElemValue(oadrInfo, nsOadr2b, "oadrValue"));
		return bOadrInfo;
	}	
}
