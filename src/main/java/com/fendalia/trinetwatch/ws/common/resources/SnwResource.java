/*
 * Publishes the GUI services interface as GET endpoints under /guiservices, each reading its
 * arguments from path segments. Every endpoint runs the matching call on the object from
 * getSnwGUIServices: this instance's gs if set, otherwise whatever the static provider supplies.
 * Each endpoint swallows any exception, so a failure leaves the payload null. createResponse turns
 * text into a 200 reply, and turns null into a 404 with no body after calling disconnect on the
 * services object. Every reply carries an open CORS header. When gs is not set on an instance, the
 * provider must be set before requests arrive.
 */
package com.fendalia.trinetwatch.ws.common.resources;

import com.fendalia.trinetwatch.common.SnwGUIServices;
import com.fendalia.trinetwatch.common.SnwGUIServicesProvider;
import com.fendalia.trinetwatch.ws.common.SnwWsConstants;
import com.fendalia.trinetwatch.ws.common.SnwWsUtils;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;

/**
 * Represents the guiservices resource
 * 
 */
@Path(SnwWsConstants.PATH)
public class SnwResource implements SnwWsConstants {

  /** The service provider. */
  private static volatile SnwGUIServicesProvider gsProvider;

  /** Instance counter. */
  private static int instanceCounter = 0;

  /** The web services version. */
  private static final String VERSION = "SNW Web Services 1.01";

  /**
   * Returns the SNW service provider.
   * 
   * @return the SNW service provider
   */
  public static SnwGUIServicesProvider getSnwGUIServicesProvider() {
    // May return null until setSnwGUIServicesProvider has run.
    return gsProvider;
  }

  /**
   * Sets the SNW service provider.
   * 
   * @param gsProvider the SNW service provider
   */
  public static void setSnwGUIServicesProvider(
      SnwGUIServicesProvider gsProvider) {
    // The field is static and volatile: one provider serves every instance, and a value set on one
    // thread is seen by request threads.
    SnwResource.gsProvider = gsProvider;
  }

  /** The SNW GUI services implementation. */
  private volatile SnwGUIServices gs;

  /** The instance number. */
  private final int instanceCount;

  /**
   * Constructor for the class SnwResource.
   * 
   * <p>
   * The constructor increments the instance count.
   */
  public SnwResource() {
    // The counter is shared by all instances, so the first instance gets 1, the next 2, and so on;
    // /version reports this number.
    instanceCount = ++instanceCounter;
  }

  /**
   * Adds the response headers.
   * 
   * @param rb the response builder
   */
  protected void addHeaders(final ResponseBuilder rb) {
    // Lets browser scripts from any origin read the responses.
    rb.header("Access-Control-Allow-Origin", "*");
  }

  /**
   * Creates the Response using the specified payload text. If the payload is
   * null, the response status is set to NOT_FOUND and disconnect is invoked.
   * 
   * @param payload the payload
   * @return the response
   */
  protected Response createResponse(String payload) {
    Status status = Status.OK;
    if (payload == null) {
      status = Status.NOT_FOUND;
      // Reached both when the services call returned null and when it threw, because every
      // endpoint catches the exception and keeps the null payload. This call is not inside a try,
      // so an exception thrown here goes to the runtime.
      getSnwGUIServices().disconnect();
    }
    // With a null payload no entity is set, so the 404 has an empty body.
    return createResponse(payload, status);
  }

  /**
   * Creates the response for the specified status and text.
   * 
   * @param payload the payload
   * @param status the status
   * @return the response for the specified status and text
   */
  protected Response createResponse(String payload, Status status) {
    // A null media type leaves the Content-Type to the method's @Produces or to the runtime's
    // choice.
    return createResponse(payload, status, null);
  }

  /**
   * Creates the response for the specified status, text and media type.
   * 
   * @param payload the payload
   * @param status the status, e.g. Response.Status.OK, etc
   * @param mediaType the media type
   * @return the response for the specified status and text
   */
  protected Response createResponse(String payload, Status status,
      Object mediaType) {
    final ResponseBuilder rb = Response.status(status);
    if (payload != null) {
      rb.entity(payload);
    }
    if (mediaType != null) {
      // A MediaType is applied as is; any other object, such as the string "text/plain", is passed
      // by its toString for the builder to parse.
      if (mediaType instanceof MediaType) {
        rb.type((MediaType) mediaType);
      } else {
        rb.type(mediaType.toString());
      }
    }
    // Called last on every path, so the header appears on 200 and 404 replies alike.
    addHeaders(rb);
    return rb.build();
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getAgentInfo(java.lang.String, int)
   */
  @GET
  @Path("/agent/{agentName}/{timeVal}")
  public Response getAgentInfo(@PathParam("agentName") String agentName,
      @PathParam("timeVal") int timeVal) {
    String payload = null;
    try {
      payload = getSnwGUIServices().getAgentInfo(agentName, timeVal);
    } catch (Exception ignored) {
    }
    // For example, GET /guiservices/agent/a1/30 calls getAgentInfo("a1", 30); the runtime rejects
    // a non-numeric timeVal before this method runs.
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getAgentNames(boolean)
   */
  @GET
  @Path("/agent/{longNamesFlag}")
  public Response getAgentNames(
      @PathParam("longNamesFlag") boolean longNamesFlag) {
    String payload = null;
    try {
      // The segment is converted to a boolean, so only "true" in any letter case gives true; any
      // other text gives false.
      payload = getSnwGUIServices().getAgentNames(longNamesFlag);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getAllStationsSnapshot(int)
   */
  @GET
  @Path("/snapshot/{timeVal}")
  public Response getAllStationsSnapshot(
      @PathParam("timeVal") int timeVal) {
    String payload = null;
    try {
      // "/snapshot/{timeVal}" has one segment after snapshot, so it never collides with the
      // two-segment station snapshot path.
      payload = getSnwGUIServices().getAllStationsSnapshot(timeVal);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getAllStationsUpdate(int)
   */
  @GET
  @Path("/stationupdate/all/{timeVal}/{extendedFlag}")
  public Response getAllStationsUpdate(
      @PathParam("timeVal") int timeVal,
      @PathParam("extendedFlag") boolean extendedFlag) {
    String payload = null;
    try {
      // The flag chooses between the two interface calls that the client sends to this one URL;
      // "/stationupdate/all/60/true" yields the extended update.
      if (extendedFlag)
        payload = getSnwGUIServices().getExtendedAllStationsUpdate(
            timeVal);
      else
        payload = getSnwGUIServices().getAllStationsUpdate(timeVal);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getHelpString()
   */
  @GET
  @Path("/help")
  public Response getHelpString() {
    String payload = null;
    try {
      payload = getSnwGUIServices().getHelpString();
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getNSIStartTime()
   */
  @GET
  @Path("/nsistarttime")
  public Response getNSIStartTime() {
    String payload = null;
    try {
      payload = getSnwGUIServices().getNSIStartTime();
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getNSIVersionString()
   */
  @GET
  @Path("/nsiversion")
  public Response getNSIVersionString() {
    String payload = null;
    try {
      payload = getSnwGUIServices().getNSIVersionString();
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getParameterCompSet(java.lang.String,
   * java.lang.String)
   */
  @GET
  @Path("/paramcompset/{stationName}/{paramName}")
  public Response getParameterCompSet(
      @PathParam("stationName") String stationName,
      @PathParam("paramName") String paramName) {
    String payload = null;
    try {
      payload = getSnwGUIServices().getParameterCompSet(stationName,
          paramName);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getParameterHelpString(java.lang.String)
   */
  @GET
  @Path("/param/{paramName}/help")
  public Response getParameterHelpString(
      @PathParam("paramName") String paramName) {
    String payload = null;
    try {
      // JAX-RS prefers templates with more literal characters, so "/param/x/help" reaches this
      // method, not getParameterInformation with paramName "help".
      payload = getSnwGUIServices().getParameterHelpString(paramName);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getParameterHistory(java.lang.String,
   * java.lang.String, int, int)
   */
  @GET
  @Path("/param/{stationName}/{paramName}/{startSecs}/{endSecs}")
  public Response getParameterHistory(
      @PathParam("stationName") String stationName,
      @PathParam("paramName") String paramName,
      @PathParam("startSecs") long startSecs,
      @PathParam("endSecs") long endSecs) {
    String payload = null;
    try {
      // The long segments are narrowed to int by keeping the low 32 bits, so 2147483648 arrives as
      // -2147483648.
      payload = getSnwGUIServices().getParameterHistory(stationName,
          paramName, (int) startSecs, (int) endSecs);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getParameterInformation(java.lang.String,
   * java.lang.String, org.omg.CORBA.LongHolder, org.omg.CORBA.LongHolder,
   * org.omg.CORBA.IntHolder)
   */
  @GET
  @Path("/param/{stationName}/{paramName}")
  public Response getParameterInformation(
      @PathParam("stationName") String stationName,
      @PathParam("paramName") String paramName) {
    String payload = null;
    try {
      // Fresh holders start at 0 and are filled by the services call.
      LongHolder totalInSecs = new LongHolder();
      LongHolder secsPerCompValue = new LongHolder();
      IntHolder numValues = new IntHolder();
      getSnwGUIServices().getParameterInformation(stationName, paramName,
          totalInSecs, secsPerCompValue, numValues);
      // Packs the three values as "total;secsPerComp;count", for example "3600;60;12", which the
      // client splits back into holders.
      payload = SnwWsUtils.getParameterInformationText(totalInSecs,
          secsPerCompValue, numValues);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getPropertyList()
   */
  @GET
  @Path("/property")
  public Response getPropertyList() {
    String payload = null;
    try {
      payload = getSnwGUIServices().getPropertyList();
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getPropValuesList(java.lang.String)
   */
  @GET
  @Path("/property/{propString}")
  public Response getPropValuesList(
      @PathParam("propString") String propString) {
    String payload = null;
    try {
      // Path parameters are decoded by default, so a percent-encoded property name arrives here in
      // plain form.
      payload = getSnwGUIServices().getPropValuesList(propString);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getSameStatusSubsets(int, java.lang.String)
   */
  @GET
  @Path("/status/{timeVal}/{statusLevelStr}")
  public Response getSameStatusSubsets(
      @PathParam("timeVal") int timeVal,
      @PathParam("statusLevelStr") String statusLevelStr) {
    String payload = null;
    try {
      payload = getSnwGUIServices().getSameStatusSubsets(timeVal,
          statusLevelStr);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getServerName()
   */
  @GET
  @Path("/server")
  public Response getServerName() {
    String payload = null;
    try {
      payload = getSnwGUIServices().getServerName();
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /**
   * Gets the SNW Service implementation.
   * 
   * @return the gs
   */
  public SnwGUIServices getSnwGUIServices() {
    // The volatile field is read once, so the null check and the return see the same value. When
    // gs is unset, the provider is asked on every call and its result is not stored in gs.
    SnwGUIServices tgs = gs;
    if (tgs == null) {
      tgs = getSnwGUIServicesProvider().getSnwGUIServices();
    }
    return tgs;
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStationChgdParams(
   * java.lang.String, int)
   */
  @GET
  @Path("/stationchgdparams/{stationName}/{timeVal}")
  public Response getStationChgdParams(
      @PathParam("stationName") String stationName,
      @PathParam("timeVal") int timeVal) {
    String results = null;
    try {
      results = getSnwGUIServices().getStationChgdParams(stationName,
          timeVal);
    } catch (Exception ignored) {
    }
    return createResponse(results);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStationHelpString(java.lang.String)
   */
  @GET
  @Path("/station/{stationName}/help")
  public Response getStationHelpString(
      @PathParam("stationName") String stationName) {
    String payload = null;
    try {
      payload = getSnwGUIServices().getStationHelpString(stationName);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStationInfo(java.lang.String)
   */
  @GET
  @Path("/station/{stationName}")
  public Response getStationInfo(
      @PathParam("stationName") String stationName) {
    String payload = null;
    try {
      // "/station/{stationName}/help" has one more segment, so station help requests never land
      // here.
      payload = getSnwGUIServices().getStationInfo(stationName);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStationSnapshot(java.lang.String, int)
   */
  @GET
  @Path("/snapshot/{stationName}/{timeVal}")
  public Response getStationSnapshot(
      @PathParam("stationName") String stationName,
      @PathParam("timeVal") int timeVal) {
    String payload = null;
    try {
      payload = getSnwGUIServices().getStationSnapshot(stationName,
          timeVal);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStationUpdate(java.lang.String, int)
   */
  @GET
  @Path("/stationupdate/{stationName}/{timeVal}")
  public Response getStationUpdate(
      @PathParam("stationName") String stationName,
      @PathParam("timeVal") int timeVal) {
    String payload = null;
    try {
      payload = getSnwGUIServices().getStationUpdate(stationName,
          timeVal);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStatusLevelTable()
   */
  @GET
  @Path("/status")
  public Response getStatusLevelTable() {
    String payload = null;
    try {
      payload = getSnwGUIServices().getStatusLevelTable();
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getSubsetStationsList(java.lang.String,
   * int, java.lang.String)
   */
  @GET
  @Path("/subset/{propString}/{compCode}/{valueString}")
  public Response getSubsetStationsList(
      @PathParam("propString") String propString,
      @PathParam("compCode") int compCode,
      @PathParam("valueString") String valueString) {
    String payload = null;
    try {
      // compCode must parse as an int; the client puts its dataTypeValue in this slot.
      payload = getSnwGUIServices().getSubsetStationsList(propString,
          compCode, valueString);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getSubsetStationsUpdate(int,
   * java.lang.String, int, java.lang.String)
   */
  @GET
  @Path("/stationupdate/{timeVal}/{propString}/{compCode}/{valueString}")
  public Response getSubsetStationsUpdate(
      @PathParam("timeVal") int timeVal,
      @PathParam("propString") String propString,
      @PathParam("compCode") int compCode,
      @PathParam("valueString") String valueString) {
    String payload = null;
    try {
      // Four segments after /stationupdate select this method; three ("all/…/…") and two (a single
      // station) select the other update methods.
      payload = getSnwGUIServices().getSubsetStationsUpdate(timeVal,
          propString, compCode, valueString);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getUsageLevelTable()
   */
  @GET
  @Path("/usage")
  public Response getUsageLevelTable() {
    String payload = null;
    try {
      payload = getSnwGUIServices().getUsageLevelTable();
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getUsageResult(java.lang.String)
   */
  @GET
  @Path("/usage/{stationName}")
  public Response getUsageResult(
      @PathParam("stationName") String stationName) {
    String payload = null;
    try {
      // Exactly one segment after /usage comes here; two segments go to setStationUsage.
      payload = getSnwGUIServices().getUsageResult(stationName);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getUsageTimeout(java.lang.String)
   */
  @GET
  @Path("/usagetimeout/{stationName}")
  public Response getUsageTimeout(
      @PathParam("stationName") String stationName) {
    String payload = null;
    try {
      // The int is sent as decimal text, so a -1 from the services object arrives as "-1". The
      // payload stays null only if the call throws.
      payload = Integer.toString(getSnwGUIServices().getUsageTimeout(
          stationName));
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }

  /**
   * Returns the version.
   * 
   * @return the version
   */
  @GET
  @Produces(MediaType.TEXT_PLAIN)
  @Path("/version")
  public Response getVersion() {
    // Bypasses the services object, so the payload is never null and the reply is always 200
    // text/plain, for example "SNW Web Services 1.01 (3)" from the third instance.
    return createResponse(VERSION + " (" + instanceCount + ")");
  }

  /**
   * Sets the SNW Service implementation.
   * 
   * @param gs the gs
   */
  public void setSnwGUIServices(SnwGUIServices gs) {
    // When set, this object takes precedence over the provider, for this instance only.
    this.gs = gs;
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#setStationUsage(java.lang.String,
   * java.lang.String)
   */
  @GET
  @Path("/usage/{stationName}/{uLevelStr}")
  public Response setStationUsage(
      @PathParam("stationName") String stationName,
      @PathParam("uLevelStr") String uLevelStr) {
    String payload = null;
    try {
      // uLevelStr carries the client's loginUser argument.
      payload = getSnwGUIServices().setStationUsage(stationName,
          uLevelStr);
    } catch (Exception ignored) {
    }
    return createResponse(payload);
  }
}
