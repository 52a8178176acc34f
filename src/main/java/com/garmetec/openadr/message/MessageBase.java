/*
 * Holds one OpenADR 2.0 XML root element together with the VEN it belongs to, and supplies static
 * helpers that build payload elements and read them back with namespace and name checks. Builders
 * create elements in the shared namespace constants. Readers chain getValidatedElemValue into int,
 * float and relative-time converters, and each converter falls back to zero when the text does not
 * parse. Duration text is split at "T" into a date part and a time part, and both are added up as
 * milliseconds.
 */
package com.garmetec.openadr.message;

import com.garmetec.openadr.event.BEiEvent;
import com.garmetec.openadr.util.OadrLib;
import com.garmetec.openadr.ven.BOadrVen;

import java.time.Duration;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.sys.BRelTime;
import javax.baja.xml.XElem;
import javax.baja.xml.XNs;

public abstract class MessageBase
{

  /**
   * Root element of the Message. This is used in 
   * sending/receiving the message. 
   */
  public XElem getMessage()
  {
    return message;
  }
  
  public void setMessage(XElem messageElem)
  {
    message = messageElem;
  }
  
  /**
   * This method can be over written by 
   * each message class
   */
  protected boolean isResponseValid(XElem response)
  {
    // A null response, or one with no child content, counts as invalid, and callers return without
    // processing it.
    if(response == null || response.contentSize() < 1)
    {
      return false;
    }
    return true;
  }

  protected void defineMessageNs(XNs ns)
  {
    // Needs setMessage to have run first; with a null root this call throws.
    getMessage().defineNs(ns);
  }
  
  /**
   * Helper method to get the elem.
   */
  protected static XElem getXlem(XNs ns, String name, String value)
  {
    // Builds an element holding a single text child.
    XElem elem = new XElem(ns, name);
    elem.addText(value);
    return elem;
  }
  
  /**
   * Return the hash code using the 
   * name space and message type.
   */
  protected static String getHashCode(XNs ns, String msgName)
  {
    // Joins prefix, URI and message name and returns the absolute String.hashCode as decimal text,
    // so the same inputs always give the same identifier.
    String str = ns.prefix() + ns.uri() + msgName;
    return "" + Math.abs(str.hashCode());
  }
  
  /**
   * Return the eiResponse Elem
   */
  protected XElem getEiResponse(String requestID)
  {
    // Fixed success reply with code 200 and "OK"; requestID goes in the payload namespace while
    // the other two children use the ei namespace.
    XElem eiResponse = new XElem(nsEi, "eiResponse");
    eiResponse.addContent(getXlem(nsEi, "responseCode", "200"));
    eiResponse.addContent(getXlem(nsEi, "responseDescription", "OK"));
    eiResponse.addContent(getXlem(nsPyld, "requestID", requestID));
    return eiResponse;
  }
  
  /**
   * Return the eiResponse Elem
   */
  protected XElem getEiResponse(String requestID, int responseCode, String responseDescription)
  {
    XElem eiResponse = new XElem(nsEi, "eiResponse");
    eiResponse.addContent(getXlem(nsEi, "responseCode", "" + responseCode));
    eiResponse.addContent(getXlem(nsEi, "responseDescription", responseDescription));
    eiResponse.addContent(getXlem(nsPyld, "requestID", requestID));
    return eiResponse;
  }
  
  public XElem getQualifiedEventId(BEiEvent eiEvent)
  {
    // qualifiedEventId
    XElem qualifiedEventId = new XElem(nsEi, "qualifiedEventID");
    // The modification number is written as decimal text next to the event ID from the same
    // descriptor.
    String eventId = eiEvent.getEventDescriptor().getEventID();
    int modificationNumber = eiEvent.getEventDescriptor().getModificationNumber();
    qualifiedEventId.addContent(getXlem(nsEi, "eventID", eventId));
    qualifiedEventId.addContent(getXlem(nsEi, "modificationNumber", "" + modificationNumber));
    return qualifiedEventId;
  }
  
  protected static void validateElem(XElem in, XNs ns, String name)throws Exception
  {
    // A null name is treated as a missing element; the namespace is checked before the name, so a
    // wrong namespace is reported even when the name also differs.
    if(in.name() != null)
    {
      if(in.ns().equals(ns) == false)
        throw new Exception("Invalid Namespace! Received:[" + in.ns() + "]. Expecting:[" + ns + "]");

      if(in.name().equals(name) == false)
        throw new Exception("Invalid Element Name! Received:[" + in.name() + "]. Expecting:[" + name + "]");
    }
    else
    {
      throw new Exception("Element Not Found! Expecting:[" + name + "]");
    }
  }
  
  public static void validateElemAttr(XElem in, XNs attrNs, String attrName, String attrValue) throws Exception
  {
    // attrIndex returns -1 when the attribute is absent.
    int attrIndex = in.attrIndex(attrNs, attrName);
    if(attrIndex == -1)
      throw new Exception("Attribute Not Found! Expecting:[" + attrNs + ":" + attrName + "]");
    
    // The value must match exactly, including case.
    if(in.attrValue(attrIndex).equals(attrValue) == false)
      throw new Exception("Invalid Attribute Value! Received:[" + in.attrValue(attrIndex) + "]. Expecting:[" + attrValue + "]");
  }
  
  public static String getValidatedElemValue(XElem in, XNs ns, String name) throws Exception
  {
    // Starting from an empty string means a null parent or a missing child yields "" instead of
    // throwing; only a child found with the wrong namespace raises.
    String val = new String();

    if(in != null)
    {
      XElem elem = in.elem(name);
      if(elem != null)
      {
        validateElem(elem, ns, name);
        
        // Never return a null value.
        val = elem.string();
        if(val == null)
          val = new String();
      }
    }
    return val;
  }
  
  public static int getValidatedElemValueInt(XElem in, XNs ns, String name) throws Exception
  {
    int rv = 0;
    try 
    {
      // Empty or non-numeric text throws NumberFormatException, which is swallowed so the result
      // is 0; namespace errors from validateElem still propagate.
      rv = Integer.parseInt(getValidatedElemValue(in, ns, name));
    }
    catch(NumberFormatException e) {}
    return rv;
  }
  
  public static float getValidatedElemValueFloat(XElem in, XNs ns, String name) throws Exception
  {
    float rv = 0.0f;
    try 
    {
      // Same fallback as the int reader: unparsable or empty text gives 0.0f.
      rv = Float.parseFloat(getValidatedElemValue(in, ns, name));
    }
    catch(NumberFormatException e) {}
    return rv;
  }
 
  public static BRelTime getValidatedElemValueRelTime(XElem in, XNs ns, String name) throws Exception
  {
    BRelTime rv = BRelTime.make(0L);
    
    
    try 
    {
      // Parse failures are logged inside the helper and come back as a zero-length BRelTime.
      rv= getPeriodAndDurationInRelTime(getValidatedElemValue(in, ns, name));
    }
    catch(DateTimeParseException  e) {}
    return rv;
  }
  
  public static BRelTime getPeriodAndDurationInRelTime(String timeDuration) throws Exception
  {
    BRelTime rv = BRelTime.make(0L);
    try
    {
      String periodSubstring = "";
      // For "P1DT2H" the period part is "P1D" and the time part "PT2H"; for "PT30M" the period
      // part is a bare "P" and is cleared below; "P3D" has no "T", so the whole string is the
      // period and the time part stays empty.
      if(timeDuration.indexOf("T") != -1)
      {
        periodSubstring = timeDuration.substring(0,timeDuration.indexOf("T"));
        //Check for period string containing no values.
        if((periodSubstring.length() == 1 && periodSubstring.contentEquals("P")) || (periodSubstring.length() == 2 && periodSubstring.contentEquals("-P")))
        {
          // Period.parse rejects a bare "P" or "-P", so an empty period part is skipped instead.
          periodSubstring = "";
        }
        
      }
      else
      {
        periodSubstring = timeDuration;
      }
      
      String durationSubString = "";
      if(timeDuration.indexOf("T")!= -1) 
      {
        // The leading minus is copied to the time part as well, so "-P1DT2H" becomes "-P1D" plus
        // "-PT2H" and both halves count negative.
        if(timeDuration.startsWith("-"))
           durationSubString = "-P" + timeDuration.substring(timeDuration.indexOf("T"));
        else
        {
          durationSubString = "P" + timeDuration.substring(timeDuration.indexOf("T"));
        }
      }
      
        
      
      //Verify period substring not empty.
      Period period = Period.ZERO;
      if(!periodSubstring.isEmpty())
      {
        period = Period.parse(periodSubstring);
      }
      
      //Verify duration substring not empty
      Duration duration = Duration.ZERO;
      if(!durationSubString.isEmpty())
      {
        duration = Duration.parse(durationSubString);
      }
      
      // Get equivalent days from Years and Months and convert from days to millis.
      long totalDaysFromPeriod = period.getDays() + (period.getMonths() * DAYS_IN_MONTH) + (period.getYears() * DAYS_IN_YEAR);
      // Example "P1M2DT1H30M": days are 2 + 1*30 = 32, giving 2,764,800,000 ms, plus 5,400 s of
      // duration as 5,400,000 ms, for 2,770,200,000 ms in total; fractions of a second in the
      // duration are not counted.
      long totalMillisFromPeriod = totalDaysFromPeriod * MILLIS_IN_DAY;
      
      //Convert Duration Seconds to Milliseconds and add with millis from period.
      long totalMiilis = (duration.getSeconds() * MILLIS_IN_SECOND) + totalMillisFromPeriod;
      
      //Create RelTime with total millis for period and duration.
      rv = BRelTime.make(totalMiilis);
    }
    catch(Exception e)
    {
      // Any failure, including a null input string, is logged at SEVERE and the zero-length value
      // is returned.
      log.log(Level.SEVERE, "Error occurred during duration parsing.", e);
    }
     return rv;
  }

  /**
   * Volatile so that the root set on the constructing thread is visible to the executor thread
   * that later builds and posts the message.
   */
  private volatile XElem message;
  public OadrLib oadrLib = new OadrLib();
  public BOadrVen getVen()
  {
    return ven;
  }

  public void setVen(BOadrVen ven)
  {
    this.ven = ven;
  }

  /**
   * OadrMessage.setVen(BOadrVen2A) stores the VEN in its own field and getVen is overridden there,
   * so this field is not filled by that path.
   */
  private BOadrVen ven = null;

  // OpenADR2.0 name spaces.
  public static final XNs nsPyld = new XNs("pyld", "http://docs.oasis-open.org/ns/energyinterop/201110/payloads");
  /**
   * Prefixes are declared on a message root through defineMessageNs so that child elements in
   * these namespaces serialize with them.
   */
  public static final XNs nsEi = new XNs("ei", "http://docs.oasis-open.org/ns/energyinterop/201110");
  public static final XNs nsXcal = new XNs("xcal", "urn:ietf:params:xml:ns:icalendar-2.0");
  public static final XNs nsEmix = new XNs("emix", "http://docs.oasis-open.org/ns/emix/2011/06");
  public static final XNs nsStrm = new XNs("strm", "urn:ietf:params:xml:ns:icalendar-2.0:stream");
  public static final XNs nsPower = new XNs("power", "http://docs.oasis-open.org/ns/emix/2011/06/power");
  public static final XNs nsScale = new XNs("scale", "http://docs.oasis-open.org/ns/emix/2011/06/siscale");

  // Boolean values
  public static final String FALSE = "false";
  public static final String TRUE = "true";
  
  public static final String oadrTRANSPORTNAME_SIMPLEHTTP = "simpleHttp";
  
 //Constants for parsing duration strings.
  public static long DAYS_IN_MONTH = 30l;
  /**
   * These conversion factors are public and not final, so changing them alters every later
   * conversion; a year always counts as 365 days, whatever the calendar.
   */
  public static long DAYS_IN_YEAR = 365l;
  /**
   * Equals 86,400,000 ms per day.
   */
  public static long MILLIS_IN_DAY = 24l * 60l * 60l * 1000l;
  public static long MILLIS_IN_SECOND = 1000l;
  
  /**
   * One logger shared by every message class.
   */
  public static final Logger log = Logger.getLogger("openAdr.Message");
}
