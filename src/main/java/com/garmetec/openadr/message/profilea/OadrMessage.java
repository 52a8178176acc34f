/*
 * Base for OpenADR 2.0a messages: makeMessage clears the abort flag and appends the subclass body
 * under a root element that the subclass must set before the message is queued. The VEN is kept in
 * a BOadrVen2A field and returned through the covariant getVen override. All subclasses share the
 * oadr2a namespace and the EiEvent service path, and each instance has its own EventLib.
 */
package com.garmetec.openadr.message.profilea;

import com.garmetec.openadr.message.Message;
import com.garmetec.openadr.message.event.EventLib;
import com.garmetec.openadr.ven.BOadrVen2A;

import javax.baja.xml.XNs;

public abstract class OadrMessage extends Message
{
  // //////////////////////// Methods ////////////////////////
  @Override
  protected void makeMessage()
  {
    setAbortMessage(false);
    // Runs on the executor thread, so a null root here means the constructor queued the message
    // before calling setMessage.
    getMessage().addContent(getMessageContent());
  }

  // //////////////////////// GettersAnd Setters ////////////////////////
  protected BOadrVen2A getVen2A()
  {
    return ven2A;
  }

  protected void setVen2A(BOadrVen2A ven)
  {
    ven2A = ven;
  }

  @Override
  public BOadrVen2A getVen()
  {
    return getVen2A();
  }

  public void setVen(BOadrVen2A ven)
  {
    setVen2A(ven);
  }
  
  public boolean isAbortMessage()
  {
    return abortMessage;
  }

  public void setAbortMessage(boolean abortMessage)
  {
    this.abortMessage = abortMessage;
  }
  
  private boolean abortMessage = false;
  private BOadrVen2A ven2A = null;
  protected static final XNs nsOadr2a = new XNs("oadr2a", "http://openadr.org/oadr-2.0a/2012/07");

  // OpenADR2.0 URIs.
  protected static final String SVCURI_EiEvent2a = "/OpenADR2/Simple/EiEvent";
  
  protected EventLib eventLib = new EventLib();
}
