/*
 * Container for resource components that may live only under a VEN component. It filters its
 * resources to those with an ok status and answers clear, name and market-context queries over
 * that active set.
 */
package com.garmetec.openadr.resource;

import com.garmetec.openadr.util.OadrLib;
import com.garmetec.openadr.ven.BOadrVen2B;

import java.util.ArrayList;
import java.util.Collections;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType

// Contains Resource Objects
public class BOadrResources
  extends BComponent
{
  /*
  Get the type info for this object.
   */  
  @Override
public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOadrResources.class);

  /*
     This component accepts only a BOadrVen2B as its parent.
   */  
  @Override
public boolean isParentLegal(BComponent parent)
  { 
    if (parent instanceof BOadrVen2B)
    {
      return true;
    }
    return false;
  }
  
  /**
   * Clears only active resources, both the resource itself and its signal targets.
   */
  public void clear() {
	  BOadrResource[] resources = getActiveOadrResources();
	  for (BOadrResource resource : resources) {
		  resource.clear();
		  resource.getSignalTargets().clear();
	  }
  }
  
  /**
   * Keeps child order and skips resources whose status is not ok.
   */
  public BOadrResource[] getActiveOadrResources() {
	  ArrayList<BOadrResource> resourceList = new ArrayList<>();
	  BOadrResource[] resources = getChildren(BOadrResource.class);
	  for (BOadrResource resource : resources) {
		  if (resource.getStatus().isOk()) {
			  resourceList.add(resource);
		  }
	  }
	  BOadrResource[] oadrResources = new BOadrResource[resourceList.size()];
	  resourceList.toArray(oadrResources);
	  return oadrResources;
  }
  
  /**
   * Names line up index by index with getActiveOadrResources.
   */
  public String[] getActiveOadrResourceNames() {
	  BOadrResource[] oadrResources = getActiveOadrResources();
	  String[] resourceNames = new String[oadrResources.length];
	  for (int i=0; i < oadrResources.length; i++) {
		  resourceNames[i] = oadrResources[i].getResourceName();
	  }

	  return resourceNames;
  }


  /**
   * Concatenates every active resource's parsed contexts without removing duplicates, and a
   * resource yielding none makes the whole result empty. Example: two resources giving two
   * contexts and one context return three; if the second gives none, the result is zero. With no
   * active resources the result is also empty.
   */
  public String[] getActiveOadrResourceMarketContexts() {
	  BOadrResource[] oadrResources = getActiveOadrResources();
	  ArrayList<String> marketContextList = new ArrayList<>();
	  for (BOadrResource oadrResource : oadrResources) {
		  String[] resourceMarketContexts = oadrLib.getMarketContexts(oadrResource.getMarketContext());
		  // If any resource doesn't have a market context - then you can't have
		  // a market context overall
		  if (resourceMarketContexts.length == 0) {
			  return new String[0];
		  }
		  Collections.addAll(marketContextList, resourceMarketContexts);
	  }
	  String[] marketContexts = new String[marketContextList.size()];
	  marketContextList.toArray(marketContexts);

	  return marketContexts;
  }
  
  /**
   * Parses each resource's market context setting into separate contexts.
   */
  private final OadrLib oadrLib = new OadrLib();
}
