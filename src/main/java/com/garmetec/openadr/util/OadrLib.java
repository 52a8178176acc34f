/*
 * Helpers shared by the OpenADR code for URL checking and joining, writing an XML element to
 * bytes, building a TLS socket factory from the platform certificate manager, splitting
 * comma-separated market contexts, and reading events, resources and executors from the component
 * tree. Only isUrlValid is static, but no method reads or writes state of its own, so any instance
 * gives the same results. The two executor getters look up the running service on every call and
 * return its shared fields, so they need that service to be registered.
 */
package com.garmetec.openadr.util;

import com.garmetec.openadr.BOadrService;
import com.garmetec.openadr.event.BEiEvent;
import com.garmetec.openadr.event.BOadrEvent;
import com.garmetec.openadr.event.BVenEvents;
import com.garmetec.openadr.resource.BOadrResource;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import javax.baja.nre.security.ClientTlsParameters;
import javax.baja.security.crypto.CertManagerFactory;
import javax.baja.security.crypto.ICryptoManager;
import javax.baja.sys.Sys;
import javax.baja.xml.XElem;
import javax.baja.xml.XWriter;
import javax.net.ssl.SSLSocketFactory;

public class OadrLib
{

  /**
   * A string counts as valid only if it parses first as a URL and then as a URI; either parse
   * failure returns false instead of throwing.
   */
  public static boolean isUrlValid(String url)
  {
    try
    {
      URL obj = new URL(url);
      obj.toURI();
      return true;
    }
    catch (MalformedURLException e)
    {
      return false;
    }
    catch (URISyntaxException e)
    {
      return false;
    }
  }

  public String getFullUrlString(String baseUrl, String uri)
  {
    String fullUrl = baseUrl + uri;
    if (baseUrl.endsWith("/"))
    {
      if (uri.startsWith("/"))
        fullUrl = baseUrl + uri.substring(1);
    }
    else
    {
      if (!uri.startsWith("/"))
        fullUrl = baseUrl + "/" + uri;
    }
    return fullUrl;
  }

  public byte[] getMsgByteArray(XElem msg)
      throws Exception
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    XWriter out = new XWriter(baos);
    msg.write(out);
    // The writer is closed before the buffer is read so that every written character reaches the
    // byte stream.
    out.close();
    return baos.toByteArray();
  }

  public SSLSocketFactory getSSLSocketFactory(String certAlias)
      throws Exception
  {
    ICryptoManager cryptoManager = CertManagerFactory.getInstance();
    ClientTlsParameters clientTlsParameters = null;
    // A blank or whitespace-only alias builds parameters without a client certificate alias. Both
    // branches keep the default minimum TLS protocol.
    if ((certAlias.trim().length() > 0))
    {
      clientTlsParameters = new ClientTlsParameters(ClientTlsParameters.DEFAULT.getMinTlsProtocol(),
              certAlias);
    }
    else
    {
      clientTlsParameters = new ClientTlsParameters(ClientTlsParameters.DEFAULT.getMinTlsProtocol());
    }
    return (SSLSocketFactory) cryptoManager.getClientSocketFactory(clientTlsParameters);
  }

  public String[] getMarketContexts(String marketConextCsv)
  {
    ArrayList<String> stringList = new ArrayList<>();
    // The tokenizer drops empty tokens, so "a,,b" gives two entries, but "a, ,b" gives three, the
    // middle one "" after trimming. An empty string gives an empty array.
    StringTokenizer st = new StringTokenizer(marketConextCsv, ",");
    while (st.hasMoreTokens())
    {
      stringList.add(st.nextToken().trim());
    }
    String[] strings = new String[stringList.size()];
    stringList.toArray(strings);

    return strings;
  }

  public BOadrEvent[] getAllOadrEvents(BVenEvents venEvents)
  {
    BOadrEvent[] oadrEvents = venEvents.getChildren(BOadrEvent.class);
    // Events are sorted by their natural order, and callers walk them in that order.
    Arrays.sort(oadrEvents);
    return oadrEvents;
  }

  public BEiEvent getEiEvent(BOadrEvent oadrEvent)
  {
    BEiEvent eiEvent = (BEiEvent) oadrEvent.get("eiEvent");
    return eiEvent;
  }

  public BOadrResource[] getAllOadrResources(BOadrVen2B ven)
  {
    BOadrResource[] oadrResources = ven.getResources().getChildren(BOadrResource.class);
    return oadrResources;
  }

  public ThreadPoolExecutor getThreadPoolExecutor()
  {
    BOadrService service = (BOadrService) Sys.getService(BOadrService.TYPE);
    return service.threadPoolExecutor;
  }

  public ExecutorService getSingleThreadExecutor()
  {
    BOadrService service = (BOadrService) Sys.getService(BOadrService.TYPE);
    return service.singleThreadExecutor;
  }
}
