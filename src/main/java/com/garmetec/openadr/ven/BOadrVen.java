package com.garmetec.openadr.ven;

import com.garmetec.openadr.BOadrService;
import com.garmetec.openadr.event.BAllEvents;
import com.garmetec.openadr.event.BEiEvent;
import com.garmetec.openadr.message.MessageBase;
import com.garmetec.openadr.message.profilea.event.CreatedEvent;
import com.garmetec.openadr.opt.BOptValue;
import com.garmetec.openadr.registerparty.BCreatedPartyRegistration;
import com.garmetec.openadr.resource.BLinkStatus;
import com.garmetec.openadr.resource.BOadrResource;
import com.garmetec.openadr.resource.BOadrResources;
import com.garmetec.openadr.util.OadrLib;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BIpHost;
import javax.baja.net.HttpsConnection;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.security.ClientTlsParameters;
import javax.baja.nre.util.ByteArrayUtil;
import javax.baja.security.BPassword;
import javax.baja.security.crypto.BSslTlsEnum;
import javax.baja.security.crypto.CertManagerFactory;
import javax.baja.security.crypto.ICryptoManager;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.IllegalChildException;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;
import javax.baja.util.BIRestrictedComponent;
import javax.baja.util.Lexicon;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;
import javax.net.ssl.SSLSocketFactory;
import javax.security.cert.X509Certificate;

/**
 * This is the base for VEN components under a BOadrService. Subclasses supply the timer and the
 * poll, and the parent must be a BOadrService.
 */
@NiagaraType
@NiagaraProperties(
  {
    @NiagaraProperty(
      name = "connectionStatus",
      type = "String",
      defaultValue = "Idle",
      flags = Flags.READONLY
    ),
    @NiagaraProperty(
      name = "VTNURL",
      type = "String",
      defaultValue = ""
    ),
    @NiagaraProperty(
      name = "transportName",
      type = "String",
      defaultValue = "simpleHttp",
      flags = Flags.READONLY
    ),
    @NiagaraProperty(
      name = "registrationState",
      type = "String",
      defaultValue = "",
      flags = Flags.READONLY
    ),
    @NiagaraProperty(
      name = "registrationId",
      type = "String",
      defaultValue = ""
    ),
    @NiagaraProperty(
      name = "VTNId",
      type = "String",
      defaultValue = ""
    ),
    @NiagaraProperty(
      name = "VTNUsername",
      type = "String",
      defaultValue = ""
    ),
    @NiagaraProperty(
      name = "VTNPassword",
      type = "BPassword",
      defaultValue = "BPassword.DEFAULT"
    ),
    @NiagaraProperty(
      name = "VENId",
      type = "String",
      defaultValue = ""
    ),
    @NiagaraProperty(
      name = "pollFrequency",
      type = "BRelTime",
      defaultValue = "BRelTime.makeSeconds(60)",
      facets = {
        @Facet(name = "BFacets.MIN", value = "BRelTime.makeSeconds(1)")
      }
    ),
    @NiagaraProperty(
      name = "httpsMinProtocol",
      type = "BSslTlsEnum",
      defaultValue = "BSslTlsEnum.DEFAULT"
    ),
    @NiagaraProperty(
      name = "clientCertificateAlias",
      type = "String",
      defaultValue = ""
    ),
    @NiagaraProperty(
      name = "optValue",
      type = "BOptValue",
      defaultValue = "BOptValue.optIn"
    ),
    @NiagaraProperty(
      name = "optValueOverride",
      type = "boolean",
      defaultValue = "false"
    ),
    @NiagaraProperty(
      name = "optOutScheduleLinkStatus",
      type = "BLinkStatus",
      defaultValue = "BLinkStatus.DEFAULT",
      flags = Flags.READONLY
    ),
    @NiagaraProperty(
      name = "optOutScheduleLinkIn",
      type = "BOptValue",
      defaultValue = "BOptValue.DEFAULT",
      flags = Flags.SUMMARY
    ),
    @NiagaraProperty(
      name = "scheduleOverride",
      type = "boolean",
      defaultValue = "false"
    ),
    @NiagaraProperty(
      name = "events",
      type = "BAllEvents",
      defaultValue = "new BAllEvents()"
    ),
    @NiagaraProperty(
      name = "resources",
      type = "BOadrResources",
      defaultValue = "new BOadrResources()",
      flags = Flags.READONLY
    )
  }
)
@NiagaraActions(
  {
    @NiagaraAction(
      name = "poll",
      flags = Flags.HIDDEN
    ),
    @NiagaraAction(
      name = "oadrCreateOptOutEvent",
      flags = Flags.HIDDEN
    ),
    @NiagaraAction(
      name = "oadrClearEvent",
      flags = Flags.HIDDEN
    )
  }
)
public abstract class BOadrVen extends BAbstractService implements BIRestrictedComponent { 

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "connectionStatus"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code connectionStatus} property.
   * @see #getConnectionStatus
   * @see #setConnectionStatus
   */
  public static final Property connectionStatus = newProperty(Flags.READONLY, "Idle",null);
  
  /**
   * Get the {@code connectionStatus} property.
   * @see #connectionStatus
   */
  public String getConnectionStatus() { return getString(connectionStatus); }
  
  /**
   * Set the {@code connectionStatus} property.
   * @see #connectionStatus
   */
  public void setConnectionStatus(String v) { setString(connectionStatus, v, null); }

////////////////////////////////////////////////////////////////
// Property "VTNURL"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code VTNURL} property.
   * @see #getVTNURL
   * @see #setVTNURL
   */
  public static final Property VTNURL = newProperty(0, "", null);
  
  /**
   * Get the {@code VTNURL} property.
   * @see #VTNURL
   */
  public String getVTNURL() { return getString(VTNURL); }
  
  /**
   * Set the {@code VTNURL} property.
   * @see #VTNURL
   */
  public void setVTNURL(String v) { setString(VTNURL, v, null); }

////////////////////////////////////////////////////////////////
// Property "transportName"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code transportName} property.
   * @see #getTransportName
   * @see #setTransportName
   */
  public static final Property transportName = newProperty(Flags.READONLY, "simpleHttp", null);
  
  /**
   * Get the {@code transportName} property.
   * @see #transportName
   */
  public String getTransportName() { return getString(transportName); }
  
  /**
   * Set the {@code transportName} property.
   * @see #transportName
   */
  public void setTransportName(String v) { setString(transportName, v, null); }

////////////////////////////////////////////////////////////////
// Property "registrationState"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code registrationState} property.
   * @see #getRegistrationState
   * @see #setRegistrationState
   */
  public static final Property registrationState = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the {@code registrationState} property.
   * @see #registrationState
   */
  public String getRegistrationState() { return getString(registrationState); }
  
  /**
   * Set the {@code registrationState} property.
   * @see #registrationState
   */
  public void setRegistrationState(String v) { setString(registrationState, v, null); }

////////////////////////////////////////////////////////////////
// Property "registrationId"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code registrationId} property.
   * @see #getRegistrationId
   * @see #setRegistrationId
   */
  public static final Property registrationId = newProperty(0, "", null);
  
  /**
   * Get the {@code registrationId} property.
   * @see #registrationId
   */
  public String getRegistrationId() { return getString(registrationId); }
  
  /**
   * Set the {@code registrationId} property.
   * @see #registrationId
   */
  public void setRegistrationId(String v) { setString(registrationId, v, null); }

////////////////////////////////////////////////////////////////
// Property "VTNId"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code VTNId} property.
   * @see #getVTNId
   * @see #setVTNId
   */
  public static final Property VTNId = newProperty(0, "", null);
  
  /**
   * Get the {@code VTNId} property.
   * @see #VTNId
   */
  public String getVTNId() { return getString(VTNId); }
  
  /**
   * Set the {@code VTNId} property.
   * @see #VTNId
   */
  public void setVTNId(String v) { setString(VTNId, v, null); }

////////////////////////////////////////////////////////////////
// Property "VTNUsername"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code VTNUsername} property.
   * @see #getVTNUsername
   * @see #setVTNUsername
   */
  public static final Property VTNUsername = newProperty(0, "", null);
  
  /**
   * Get the {@code VTNUsername} property.
   * @see #VTNUsername
   */
  public String getVTNUsername() { return getString(VTNUsername); }
  
  /**
   * Set the {@code VTNUsername} property.
   * @see #VTNUsername
   */
  public void setVTNUsername(String v) { setString(VTNUsername, v, null); }

////////////////////////////////////////////////////////////////
// Property "VTNPassword"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code VTNPassword} property.
   * @see #getVTNPassword
   * @see #setVTNPassword
   */
  public static final Property VTNPassword = newProperty(0, BPassword.DEFAULT, null);
  
  /**
   * Get the {@code VTNPassword} property.
   * @see #VTNPassword
   */
  public BPassword getVTNPassword() { return (BPassword)get(VTNPassword); }
  
  /**
   * Set the {@code VTNPassword} property.
   * @see #VTNPassword
   */
  public void setVTNPassword(BPassword v) { set(VTNPassword, v, null); }

////////////////////////////////////////////////////////////////
// Property "VENId"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code VENId} property.
   * @see #getVENId
   * @see #setVENId
   */
  public static final Property VENId = newProperty(0, "", null);
  
  /**
   * Get the {@code VENId} property.
   * @see #VENId
   */
  public String getVENId() { return getString(VENId); }
  
  /**
   * Set the {@code VENId} property.
   * @see #VENId
   */
  public void setVENId(String v) { setString(VENId, v, null); }

////////////////////////////////////////////////////////////////
// Property "pollFrequency"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code pollFrequency} property.
   * @see #getPollFrequency
   * @see #setPollFrequency
   */
  public static final Property pollFrequency = newProperty(0, BRelTime.makeSeconds(60), BFacets.make("min",BRelTime.makeSeconds(1)));
  
  /**
   * Get the {@code pollFrequency} property.
   * @see #pollFrequency
   */
  public BRelTime getPollFrequency() { return (BRelTime)get(pollFrequency); }
  
  /**
   * Set the {@code pollFrequency} property.
   * @see #pollFrequency
   */
  public void setPollFrequency(BRelTime v) { set(pollFrequency, v, null); }

////////////////////////////////////////////////////////////////
// Property "httpsMinProtocol"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code httpsMinProtocol} property.
   * @see #getHttpsMinProtocol
   * @see #setHttpsMinProtocol
   */
  public static final Property httpsMinProtocol = newProperty(0, BSslTlsEnum.DEFAULT, null);
  
  /**
   * Get the {@code httpsMinProtocol} property.
   * @see #httpsMinProtocol
   */
  public BSslTlsEnum getHttpsMinProtocol() { return (BSslTlsEnum)get(httpsMinProtocol); }
  
  /**
   * Set the {@code httpsMinProtocol} property.
   * @see #httpsMinProtocol
   */
  public void setHttpsMinProtocol(BSslTlsEnum v) { set(httpsMinProtocol, v, null); }

////////////////////////////////////////////////////////////////
// Property "clientCertificateAlias"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code clientCertificateAlias} property.
   * @see #getClientCertificateAlias
   * @see #setClientCertificateAlias
   */
  public static final Property clientCertificateAlias = newProperty(0, "", null);
  
  /**
   * Get the {@code clientCertificateAlias} property.
   * @see #clientCertificateAlias
   */
  public String getClientCertificateAlias() { return getString(clientCertificateAlias); }
  
  /**
   * Set the {@code clientCertificateAlias} property.
   * @see #clientCertificateAlias
   */
  public void setClientCertificateAlias(String v) { setString(clientCertificateAlias, v, null); }

////////////////////////////////////////////////////////////////
// Property "optValue"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code optValue} property.
   * @see #getOptValue
   * @see #setOptValue
   */
  public static final Property optValue = newProperty(0, BOptValue.optIn, null);
  
  /**
   * Get the {@code optValue} property.
   * @see #optValue
   */
  public BOptValue getOptValue() { return (BOptValue)get(optValue); }
  
  /**
   * Set the {@code optValue} property.
   * @see #optValue
   */
  public void setOptValue(BOptValue v) { set(optValue, v, null); }

////////////////////////////////////////////////////////////////
// Property "optValueOverride"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code optValueOverride} property.
   * @see #getOptValueOverride
   * @see #setOptValueOverride
   */
  public static final Property optValueOverride = newProperty(0, false, null);
  
  /**
   * Get the {@code optValueOverride} property.
   * @see #optValueOverride
   */
  public boolean getOptValueOverride() { return getBoolean(optValueOverride); }
  
  /**
   * Set the {@code optValueOverride} property.
   * @see #optValueOverride
   */
  public void setOptValueOverride(boolean v) { setBoolean(optValueOverride, v, null); }

////////////////////////////////////////////////////////////////
// Property "optOutScheduleLinkStatus"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code optOutScheduleLinkStatus} property.
   * @see #getOptOutScheduleLinkStatus
   * @see #setOptOutScheduleLinkStatus
   */
  public static final Property optOutScheduleLinkStatus = newProperty(Flags.READONLY, BLinkStatus.DEFAULT, null);
  
  /**
   * Get the {@code optOutScheduleLinkStatus} property.
   * @see #optOutScheduleLinkStatus
   */
  public BLinkStatus getOptOutScheduleLinkStatus() { return (BLinkStatus)get(optOutScheduleLinkStatus); }
  
  /**
   * Set the {@code optOutScheduleLinkStatus} property.
   * @see #optOutScheduleLinkStatus
   */
  public void setOptOutScheduleLinkStatus(BLinkStatus v) { set(optOutScheduleLinkStatus, v, null); }

////////////////////////////////////////////////////////////////
// Property "optOutScheduleLinkIn"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code optOutScheduleLinkIn} property.
   * @see #getOptOutScheduleLinkIn
   * @see #setOptOutScheduleLinkIn
   */
  public static final Property optOutScheduleLinkIn = newProperty(Flags.SUMMARY, BOptValue.DEFAULT, null);
  
  /**
   * Get the {@code optOutScheduleLinkIn} property.
   * @see #optOutScheduleLinkIn
   */
  public BOptValue getOptOutScheduleLinkIn() { return (BOptValue)get(optOutScheduleLinkIn); }
  
  /**
   * Set the {@code optOutScheduleLinkIn} property.
   * @see #optOutScheduleLinkIn
   */
  public void setOptOutScheduleLinkIn(BOptValue v) { set(optOutScheduleLinkIn, v, null); }

////////////////////////////////////////////////////////////////
// Property "scheduleOverride"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code scheduleOverride} property.
   * @see #getScheduleOverride
   * @see #setScheduleOverride
   */
  public static final Property scheduleOverride = newProperty(0, false, null);
  
  /**
   * Get the {@code scheduleOverride} property.
   * @see #scheduleOverride
   */
  public boolean getScheduleOverride() { return getBoolean(scheduleOverride); }
  
  /**
   * Set the {@code scheduleOverride} property.
   * @see #scheduleOverride
   */
  public void setScheduleOverride(boolean v) { setBoolean(scheduleOverride, v, null); }

////////////////////////////////////////////////////////////////
// Property "events"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code events} property.
   * @see #getEvents
   * @see #setEvents
   */
  public static final Property events = newProperty(0, new BAllEvents(), null);
  
  /**
   * Get the {@code events} property.
   * @see #events
   */
  public BAllEvents getEvents() { return (BAllEvents)get(events); }
  
  /**
   * Set the {@code events} property.
   * @see #events
   */
  public void setEvents(BAllEvents v) { set(events, v, null); }

////////////////////////////////////////////////////////////////
// Property "resources"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code resources} property.
   * @see #getResources
   * @see #setResources
   */
  public static final Property resources = newProperty(Flags.READONLY, new BOadrResources(), null);
  
  /**
   * Get the {@code resources} property.
   * @see #resources
   */
  public BOadrResources getResources() { return (BOadrResources)get(resources); }
  
  /**
   * Set the {@code resources} property.
   * @see #resources
   */
  public void setResources(BOadrResources v) { set(resources, v, null); }

////////////////////////////////////////////////////////////////
// Action "poll"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code poll} action.
   * @see #poll()
   */
  public static final Action poll = newAction(Flags.HIDDEN,null);
  
  /**
   * Invoke the {@code poll} action.
   * @see #poll
   */
  public void poll() { invoke(poll, null, null); }

////////////////////////////////////////////////////////////////
// Action "oadrCreateOptOutEvent"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code oadrCreateOptOutEvent} action.
   * @see #oadrCreateOptOutEvent()
   */
  public static final Action oadrCreateOptOutEvent = newAction(Flags.HIDDEN,null);
  
  /**
   * Invoke the {@code oadrCreateOptOutEvent} action.
   * @see #oadrCreateOptOutEvent
   */
  public void oadrCreateOptOutEvent() { invoke(oadrCreateOptOutEvent, null, null); }

////////////////////////////////////////////////////////////////
// Action "oadrClearEvent"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code oadrClearEvent} action.
   * @see #oadrClearEvent()
   */
  public static final Action oadrClearEvent = newAction(Flags.HIDDEN,null);
  
  /**
   * Invoke the {@code oadrClearEvent} action.
   * @see #oadrClearEvent
   */
  public void oadrClearEvent() { invoke(oadrClearEvent, null, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  
  /** Type for this object. For internal use only. */
  public static final Type TYPE = Sys.loadType(BOadrVen.class);
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  protected static final BIcon icon = BIcon.std("device.png");

  // This is null until started() or setService assigns it, and checkConfig reads it directly.
  private BOadrService service = null;
  
  // Create an instance of OadrLib to call methods
  protected OadrLib oadrLib = new OadrLib();

  //Clock ticket
  protected Clock.Ticket ticket;
  
  // Schedule for OptOut
  private Clock.Ticket processOptTicket = null;

  // Lexicon
  protected static Lexicon lexicon = Lexicon.make("openAdr");

  public static final Logger log = Logger.getLogger("openAdr.service");
  
  // This is recomputed on every start from the parent's used and licensed counts.
  public boolean venIsLicensed = false;

  @Override
  public void started() throws Exception
  {
    // Set the displayNames
    if(!isRunning())
    {
      // When not running, nothing below happens, including the license count and the config check.
      return;
    }
    setDisplayName(VTNURL, BFormat.make("%lexicon(openAdr:ven.prop.vtnUrl)%"), Context.NULL);
    setDisplayName(VTNUsername, BFormat.make("%lexicon(openAdr:ven.prop.vtnUsername)%"), Context.NULL);
    setDisplayName(VTNPassword, BFormat.make("%lexicon(openAdr:ven.prop.vtnPassword)%"), Context.NULL);
    setDisplayName(VTNId, BFormat.make("%lexicon(openAdr:ven.prop.vtnId)%"), Context.NULL);
    setDisplayName(VENId, BFormat.make("%lexicon(openAdr:ven.prop.venId)%"), Context.NULL);

    // Get the parent service and count this VEN against the licenses used
    service = (BOadrService)getParent();
    // Every start adds one to the parent's used-license count. This runs before the licensed
    // comparison below, so that comparison includes this VEN.
    service.setNumberOfVenLicensesUsed(service.getNumberOfVenLicensesUsed()+1);
    // Each start overwrites httpsMinProtocol with TLS 1.2, whatever value was stored.
    setHttpsMinProtocol(BSslTlsEnum.tlsv1_2);
    
    // Profile 2A does not use registration, so its registration slots are hidden.
    if(getType().is(BOadrVen2A.TYPE))
    {
      this.setFlags(getSlot("registrationId"),Flags.HIDDEN);
      this.setFlags(getSlot("registrationState"),Flags.HIDDEN);
    }
    // Profile 2B needs its registration state and resource delays brought in line on every start.
    if(getType().is(BOadrVen2B.TYPE))
    {
      updateRegistrationState();
      updateResourceOptCalculationDelay();
    }
    //load all the slots
    service.loadSlots();
    
    // The count was incremented above, so the VEN that fills the last license is still licensed.
    // With 3 licenses, the third started VEN gives 3 <= 3 and is licensed; a fourth gives 4 > 3
    // and is not.
    if(service.getNumberOfVenLicensesUsed()<=service.getIntNumberOfVensLicensed())
    {
      venIsLicensed = true;
    }
    else
    {
      venIsLicensed = false;
    }
    // This needs the service field assigned above, because checkConfig reads the service status
    // first.
    checkConfig();
  }
  
  /**
   * Update the registration state
   */
  protected void updateRegistrationState()
  {
    // An empty registrationId means unregistered; any non-empty id counts as registered.
    if (getRegistrationId().length() < 1)
    {
      //Update state at VEN level
      setRegistrationState(lexicon.get("ven.unregisteredState"));
    }
    else
    {
     
      //Update state at VEN level
      setRegistrationState(lexicon.get("ven.registeredState"));
    }
  }

  /**
   * Check the configuration for this VEN
   */
  protected void checkConfig() {
    // The checks run in priority order and only the first failure is reported. A faulted parent
    // service masks everything else, and licensing is checked before any VEN setting. For a 2B VEN
    // with both registrationId and VENId empty, the single message is unconfiguredVEN. For a 2B
    // VEN with registrationId set but VENId empty, the result is unconfiguredVENId.
    if (service.getStatus().isFault()) {
      configFail(service.getFaultCause());
    } else if (!venIsLicensed) {
      configFail(lexicon.get("ven.LicenseLimitExceeded"));
    } else if (getVTNURL().length() < 1) {
      configFail(lexicon.get("ven.unconfiguredVTNUrl"));
    } else if (!OadrLib.isUrlValid(getVTNURL())) {
      configFail(new MalformedURLException(getVTNURL()).toString());
    } else if (getType().is(BOadrVen2B.TYPE) && getRegistrationId().length() < 1 && getVENId().length() < 1) {
      configFail(lexicon.get("ven.unconfiguredVEN"));
    } else if (getType().is(BOadrVen2B.TYPE) && getRegistrationId().length() < 1) {
      configFail(lexicon.get("ven.unconfiguredRegistrationId"));
    } else if (getVENId().length() < 1) {
      configFail(lexicon.get("ven.unconfiguredVENId"));
    } else {
      configOk();
    }
  }

  @Override
  public void changed(Property prop, Context cont)
  {
    if(!isRunning())
    {
      return;
    }
    try
    {
      // Disabling stops the timer and returns at once, so no other property handling runs for this
      // change.
      if(prop == getProperty("enabled"))
      {
        //Enabled
        if(!getEnabled())
        {
          stopTimer();
          return;
        }
        initTimer();
      }
      
      // The delay update may call setPollFrequency, which re-enters this method for pollFrequency.
      // On that second pass the frequency already equals the requested one, so no further set
      // happens and the recursion stops.
      if(prop == pollFrequency)
      {
        if(getType().is(BOadrVen2B.TYPE))
        {
          updateResourceOptCalculationDelay();
        }
        
        if(getEnabled())
        {
          initTimer();
        }
      }
      
      // Status is driven by configOk and configFail, so a config fault stops polling and a return
      // to OK restarts it.
      if(prop == status)
      {
        //Status of the VEN (OK or Fault)
        if(getStatus().isOk())
        {
          //Status is OK, update ticket
          initTimer();
        }
        else
        {
          //Cancel ticket
          stopTimer();
        }
      }
      
      if(prop==VTNURL || prop==VENId)
      {
        //VTNURL or VENId
        checkConfig();
      }
      
      // The registration state is recomputed after checkConfig so it reflects the new
      // registrationId. An empty id shows as unregistered.
      if(prop==registrationId)
      {
        //registrationId
        checkConfig();
        updateRegistrationState();
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void added(Property property, Context context)
  {
    if(!isRunning())
    {
      return;
    }
    super.added(property, context);
    
    // Any link-typed property added to this component marks the opt-out schedule as linked, and
    // removing any link marks it not linked. The link's target slot is not checked.
    if(property.getType().is(BLink.TYPE))
    {
      setOptOutScheduleLinkStatus(BLinkStatus.make("linked"));
    }
  }

  @Override
  public void removed(Property property, BValue oldValue, Context context)
  {
    if(!isRunning())
    {
      return;
    }
    super.removed(property, oldValue, context);
    
    if(property.getType().is(BLink.TYPE))
    {
      setOptOutScheduleLinkStatus(BLinkStatus.make("notLinked"));
    }
  }

  /**
   * Create an optOutEvent trigerred by user
   * @throws Exception if the created event message cannot be built.
   */
  public void doOadrCreateOptOutEvent() throws Exception
  {
    // The profile decides which CreatedEvent message class is built. Nothing here uses the created
    // object afterwards.
    if(this instanceof BOadrVen2A)
    {
      new CreatedEvent((BOadrVen2A)this, getEvents().getVenEvents());
    }
    else
    {
      new com.garmetec.openadr.message.profileb.event.CreatedEvent((BOadrVen2B)this, getEvents().getVenEvents());
    }
    // Opting out schedules oadrClearEvent 15 s later. For example, an action at 12:00:00 clears at
    // 12:00:15.
    if(getOptValue().equals(BOptValue.optOut))
    {
      BAbsTime actionTime = BAbsTime.now().add(BRelTime.makeSeconds(15));
      // A pending clear is cancelled first, so repeated opt-outs leave only the newest clear
      // scheduled.
      if(processOptTicket != null)
      {
        processOptTicket.cancel();
      }
      processOptTicket = Clock.schedule(this, actionTime, oadrClearEvent, null);
    }
  }
  
  /**
   * Clear the OptOutEvent
   */
  public void doOadrClearEvent()
  {
    // Save the current optOutEventId so that we can remove the schedule associated with it
    getEvents().getEventInterface().setOptOutEventId(
        getEvents().getEventInterface().getActiveOadrEvent().getActiveEiEvent().getEventDescriptor().getEventID());

    // Clear the event and all the availability schedules linked to it.
    getEvents().getEventInterface().clear();

    // Resources are cleared after the event interface, whose opt-out event id was saved before
    // clearing.
    getResources().clear();
  }
  
  /**
   * Raises the poll frequency to the VTN's requested one if it is lower, then
   * lowers each resource's Opt calculation delay below the poll frequency
   * where it is not already smaller.
   */
  private void updateResourceOptCalculationDelay()
  {
    BCreatedPartyRegistration bCreatedPartyRegistration =
        ((BOadrVen2B)this).getRegistration().getCreatedPartyRegistration();
    
    
    // The created registration is the one the registration messages store under registration.
    if (bCreatedPartyRegistration!=null)
    {
      //If the pollFrequency of the VEN is less than requested one, update it if the created party registration is not null.
      if(getPollFrequency().getMillis()<bCreatedPartyRegistration.getOadrRequestedOadrPollFreq().getMillis())
      {
        // This only raises the poll frequency, never lowers it. For example, a local 30 s with a
        // requested 60 s becomes 60 s, while a local 120 s with a requested 60 s stays at 120 s.
        setPollFrequency(bCreatedPartyRegistration.getOadrRequestedOadrPollFreq());
      }
    }
    
    BOadrResource[] oadrResources = oadrLib.getAllOadrResources((BOadrVen2B)this);
    
    for (BOadrResource oadrResource : oadrResources)
    {
      // Each resource's delay must stay strictly below the poll frequency. For example, a 60 s
      // poll with a 60 s or 90 s delay gives 59 s, and a 45 s delay is kept. At the 1 s minimum
      // poll frequency the delay becomes 0.
      if (oadrResource.getOptCalculationDelay().getMillis() >= getPollFrequency().getMillis())
      {
        //Optimal CalDelay = PollFrequency - (1 seconds = 1000 milliseconds)
        oadrResource.setOptCalculationDelay(BRelTime.make(getPollFrequency().getMillis() - 1000));
      }
    }
  }
  
  // Polling starts only once the station reaches steady state, not in started().
  @Override
  public void atSteadyState() throws Exception
  {
    // Start processing the VEN responsibilities
    initTimer();
  }

  /**
   * Checks the parent that the restricted component is being added to.
   and throws an exception if the parent is not valid. */
  public void checkParentForRestrictedComponent(BComponent parent, Context cx) {
    // This delegates to the private overload, with this VEN as the child.
    checkParentForRestrictedComponent(parent, this);
  }
  
  private void checkParentForRestrictedComponent(BComponent parent, BIRestrictedComponent child)
  {
    // Only a BOadrService parent is accepted. The exception carries the parent and child types for
    // the lexicon message.
    if(!parent.getType().is(BOadrService.TYPE))
    {
      throw new IllegalChildException("openAdr","ven.restrictedToOadrService",new Object[]{parent.getType(),child.getType()});
    }
  }
  
  private void checkLicenseLimit(BComponent parent, BIRestrictedComponent child)
  {
    service = (BOadrService) parent;
    if(service.getNumberOfVenLicensesUsed()+1> service.getIntNumberOfVensLicensed())
    {
      throw new IllegalChildException("openAdr","ven.LicenseLimitExceeded", new Object[]{((BOadrVen)(child)).getName()});
    }
  }

  // Stopping cancels the timer.
  @Override
  public void stopped() throws Exception
  {
    stopTimer();
  }

  /**
   * Update all events and resources under this VEN
   */
  public void updateChildren()
  {
    // Events are updated before resources. An exception stops the remaining resource updates and
    // is only printed.
    try
    {
      //Update all children under the event
      getEvents().getEventInterface().update();
      //Update all children under the resource
      BOadrResource[] resources = getResources().getChildren(BOadrResource.class);
      for(BOadrResource resource: resources)
        resource.update();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Process the availability schedule of the given event for each resource.
   * @param resources the resources to process
   * @param eiEvent the event to process
   */
  public void processAvailabilitySchedule(BOadrResource[] resources, BEiEvent eiEvent)
  {
    try
    {
      // The try wraps the whole loop, so an exception from one resource skips every resource after
      // it.
      for(BOadrResource oadrResource: resources)
      {
        //Create a schedule for availability
        oadrResource.processAvailabilitySchedule(eiEvent);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  

  /**
   * Get the service.
   */
  public BOadrService getService() { return service; }
  
  /**
   * Set the service.
   */
  public void setService(BOadrService v) { service = v; }
  
  /**
   * This method logs a message XML
   */
  public void logMsgXml(Level level, XElem msg)
  {
    //Only dump message XML if the message log level is enabled
    if (MessageBase.log.isLoggable(level))
    {
      // The XML dump goes to standard output, not to the logger. The log level only gates whether
      // the dump happens.
      System.out.println("=================================================");
      try
      {
        msg.dump();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      System.out.println("=================================================");
    }
  }

  /**
   * Post a request message to the VTN service.
   * @param svcUri the service Uri to post to
   * @param msg The message XML to send.
   * @return The response from the service.
   */
  public XElem postMsg(String svcUri, XElem msg)
  {
    HttpURLConnection hc = null;
    HttpsConnection sc = null;
    XElem response = null;

    log.log(Level.FINE,"REQUEST From: [" + toPathString() + "]");
  
    // Get the full URL as specified
    String url = oadrLib.getFullUrlString(getVTNURL(), svcUri);
    log.log(Level.FINE, url);
    //Begin creating the URL object
    URL urlObject=null;
    try
    {
      urlObject = new URL(url);
    }
    catch (MalformedURLException e)
    {
      // The URL is also checked in checkConfig; a parse failure here faults the VEN as well.
      configFail(e.getLocalizedMessage());
      e.printStackTrace();
    }
    assert urlObject != null;
    
    // HTTPS parameters
    BIpHost host = new BIpHost(urlObject.getHost());
    int port =  urlObject.getPort();
    // URL.getPort() returns -1 when the URL names no port, so the scheme default is used instead:
    // 80 for http, 443 for https.
    if(port < 1)
    {
      port = urlObject.getDefaultPort();
    }
    String file = urlObject.getFile();

    // Log the message sent to the server
    logMsgXml(Level.FINE, msg);

    // Convert the message XML to a byte array for upload
    byte mByte[] = new byte[0];
    try
    {
      // If conversion fails, the body stays a zero-length array and is still posted with
      // Content-Length 0.
      mByte = oadrLib.getMsgByteArray(msg);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Create an HTTP or an HTTPS connection to the VTN Server
    // and send the OpenADR XML message to it.
    if(url.toUpperCase().startsWith("HTTP:"))
    {
      try
      {
        hc = (HttpURLConnection)urlObject.openConnection();
        hc.setDoOutput(true);
        hc.setDoInput(true);
        hc.setRequestMethod("POST");
        hc.setRequestProperty("Content-Type", "application/xml;charset=utf-8");
        hc.setRequestProperty("Content-Length",""+mByte.length);
        // The plain HTTP connection waits 5 s to connect and, like the HTTPS branch, 30 s for the
        // reply.
        hc.setConnectTimeout(5000);
        hc.setReadTimeout(30000);

        //Basic authentication
        String userNamePassword = (getVTNUsername() + ":" + getVTNPassword().getValue());
        // Basic credentials are Base64 of "username:password", encoded with the platform default
        // charset. For example, username "a" and password "b" give "a:b", which becomes the header
        // "Basic YTpi".
        byte[] encodedUserNamePassword = Base64.getEncoder().encode(userNamePassword.getBytes());
        String authHeaderValue = "Basic " + new String(encodedUserNamePassword);
        hc.setRequestProperty("Authorization", authHeaderValue);
        
        setConnectionStatus("Connecting...");
        //Connect and write data
        OutputStream out = hc.getOutputStream();
        out.write(mByte);
        out.flush();
        out.close();
        setConnectionStatus("Connected");
      }
      catch (IOException e)
      {
        setConnectionStatus(e.getLocalizedMessage());
        e.printStackTrace();
      }
      
      // Set the status code and status text from the server, and the response message
      // if the message was post successfully
      try
      {
        // The connection status string doubles as the success flag. It is "Connected" only when
        // the body was written without an IOException. Any other value skips reading the response,
        // so the method returns null.
        if(getConnectionStatus().equals("Connected"))
        {
          log.log(Level.FINE, "RESPONSE To: [" +  toPathString() + "]");
          
          assert hc != null;
          int httpResponseCode = hc.getResponseCode();
          log.log(Level.FINE,"Server returned HTTP response code:" + httpResponseCode);
          
          // Codes below 199 or from 400 up count as failure. For example, 200, 204 and 302 go on
          // to parsing, while 404 and 500 set the status to the server's reason text. The
          // IOException thrown here is caught just below, so the caller sees only a null response.
          if(httpResponseCode < 199 || httpResponseCode >= 400)
          {
            setConnectionStatus(hc.getResponseMessage());
            //Throw this exception to catch in the catch clause
            throw new IOException("Server returned HTTP response code: " + httpResponseCode);
          }
       
          XParser xpst = XParser.make(hc.getInputStream());
          response = xpst.parse(true);
          
          // Log the XML message received from the server
          logMsgXml(Level.FINE, response);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        // The status is reset to "Idle" only after a clean exchange. On failure the error or
        // reason text stays in connectionStatus until the next post overwrites it.
        if(getConnectionStatus().equals("Connected"))
        {
          setConnectionStatus("Idle");
        }
        
        if(hc != null)
        {
          hc.disconnect();
        }
      }
    }
    // This is a separate test, not an else. "HTTP:" never matches an "HTTPS:" URL because the
    // fifth character differs, so at most one branch runs. Both checks upper-case the URL, so the
    // scheme match ignores case.
    if(url.toUpperCase().startsWith("HTTPS:"))
    {
      try
      {
        //HTTPS
        ICryptoManager mgr = CertManagerFactory.getInstance();
        ClientTlsParameters tlsParms = null;
        // A non-blank client certificate alias makes the connection use the httpsMinProtocol tag
        // together with that alias. Otherwise the platform default minimum protocol applies and
        // httpsMinProtocol is not consulted.
        if(getClientCertificateAlias().trim().length()>0) {
          tlsParms = new ClientTlsParameters(getHttpsMinProtocol().getTag(), getClientCertificateAlias());
        } else {
          tlsParms = new ClientTlsParameters(ClientTlsParameters.DEFAULT.getMinTlsProtocol());
        }
        log.log(Level.FINE, tlsParms.toString());
        SSLSocketFactory fac = (SSLSocketFactory) mgr.getClientSocketFactory(tlsParms);
        sc = new HttpsConnection(host, port, file, fac);
        sc.setRequestMethod("POST");
        sc.setRequestHeader("Content-Type", "application/xml;charset=utf-8");
        sc.setRequestHeader("Content-Length",""+mByte.length);
        sc.setTimeout(30000);
        sc.setConnectionTimeout(30000);

        //Basic authentication
        String userNamePassword = (getVTNUsername() + ":" + getVTNPassword().getValue());
        byte[] encodedUserNamePassword = Base64.getEncoder().encode(userNamePassword.getBytes());
        String authHeaderValue = "Basic " + new String(encodedUserNamePassword);
        sc.setRequestHeader("Authorization", authHeaderValue);

        //Complete connection by posting the data, catch the exceptions below. (Make sure output stream exists)
        try
        {
          // Exceptions from post are only printed. The output-stream block below still runs and
          // decides the connection status.
          sc.post(file, "application/xml;charset=utf-8", mByte);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

        //Post data to HTTPS
        try
        {
          setConnectionStatus("Connecting...");
          OutputStream out = sc.getOutputStream();
          out.write(mByte);
          out.flush();
          out.close();
          setConnectionStatus("Connected");
        }
        catch (Exception e)
        {
          setConnectionStatus(e.getLocalizedMessage());
          e.printStackTrace();
        }

        // Set the status code and status text from the server, and the response message
        if(getConnectionStatus().equals("Connected"))
        {
          log.log(Level.FINE, "RESPONSE To: [" + toPathString() + "]");
          
          int httpResponseCode = sc.getStatusCode();
          log.log(Level.FINE,"Server returned HTTP response code:" + httpResponseCode);
          // This uses the same success range as the plain HTTP branch: below 199 or from 400 up
          // sets the status to the server text and yields a null response.
          if(httpResponseCode < 199 || httpResponseCode >= 400)
          {
            setConnectionStatus(sc.getStatusMessage());

            //Throw this exception to catch in the catch clause
            throw new IOException("Server returned HTTP response code: " + httpResponseCode);
          }
          XParser xpst = XParser.make(sc.getInputStream());
          response = xpst.parse(true);
          // Log the XML message received from the server
          logMsgXml(Level.FINE, response);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        if(getConnectionStatus().equals("Connected"))
        {
          setConnectionStatus("Idle");
        }
        
        if(sc != null)
        {
          sc.close();
        }
      }
    }
    // Null is returned in every failure case: an unparsable URL, a write error, a failure status
    // code, an unparsable reply, or a URL that starts with neither "http:" nor "https:". Callers
    // must handle null.
    return response;
  }

  /**
   * Initiate the OADR timer.
   */
  protected abstract void initTimer();
  // This is called when the VEN is disabled, faulted or stopped. It must tolerate having no active
  // timer.
  protected abstract void stopTimer();

  /**
   * Perform the poll.
   */
  public void doPoll()
  {
    doVenPoll();
  }

  // Subclasses implement the actual poll exchange for their profile.
  protected abstract void doVenPoll();

  /**
   * Get the fingerprint of the certificate.
   */
  private static String extractFingerprint(X509Certificate x509, String alg)
  {
    // The digest covers the certificate's encoded form. Any failure, such as an unknown algorithm,
    // yields "???" instead of an exception; otherwise the result is colon-separated hex.
    byte[] fingerprint;
    try
    {
      MessageDigest md = MessageDigest.getInstance(alg);
      fingerprint = md.digest(x509.getEncoded());
    }
    catch(Exception e)
    {
      return "???";
    }
    return ByteArrayUtil.toHexString(fingerprint, ":");
  }

  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
  // When the VEN is faulted, the failure is logged, then an exception aborts the calling action.
  public void checkVENStatus() {
    // A faulted status includes config failures such as an exceeded license limit or a missing
    // URL.
    if (this.getStatus().isFault()) {
      log.severe("Failed to execute action as status of VEN [" + this.getName() + "] is fault."
                 + "Fault Cause [" + getFaultCause() + "]");
      throw new LocalizableRuntimeException("openAdr", "Failed to execute action as status of VEN is fault."
                                            + "Please check fault cause for more details.");
    }
  }
}
