package com.garmetec.openadr.message;

import java.util.logging.Level;

import javax.baja.xml.XElem;

public abstract class Message extends MessageBase implements Runnable
{
  /**
   * Each message class can override this 
   * method to provide the body
   */
  protected abstract void makeMessage();
  
  /**
   * Posts message to the appropriate server
   * based on WSDL and messageType
   */
  protected abstract void postMessage();
  
  /**
   * Each message class can override this 
   * method to process the response from 
   * an oadr server
   */
  protected abstract void processResponse(XElem message);

  
  /**
   * Some messages will override this method
   * for convenience and readability to get
   * the bulk of the message body
   */
  protected abstract XElem getMessageContent();

  /**
   * The message is built and posted on a thread from the VEN service's pool, not on the caller's
   * thread, so the constructor returns before any network traffic.
   */
  protected void makeAndSendMessage()
  {
    getVen().getService().getThreadPoolExecutor().execute(this);
  }
  
  @Override
  public void run()
  {
    try
    {
      log.log(Level.FINEST,">>>>>>>>>>>> OpenADR Thread:"+ Thread.currentThread().getName()+" Start.");
      // The body must be added to the root element before postMessage sends that root.
      makeMessage();
      postMessage();
      log.log(Level.FINEST,">>>>>>>>>>>> OpenADR Thread:"+ Thread.currentThread().getName()+" End.");
    }
    catch (Exception e)
    {
      // Failures are only printed, so nothing reaches the pool or the code that created the
      // message.
      e.printStackTrace();
    }
  }
}
