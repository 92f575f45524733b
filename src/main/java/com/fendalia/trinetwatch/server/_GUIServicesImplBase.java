/*
 * Receives remote calls for the GUI services interface through the ORB's dynamic skeleton and
 * turns each one into a call on an abstract method that a subclass implements. invoke looks up the
 * incoming operation name by binary search in a sorted name table and hands the request to the
 * matching private handler. Each handler builds a list of typed Anys in the order the arguments
 * arrive and lets request.params fill it. It then extracts the Java values, calls the
 * implementation, and writes the return value back into the request; one operation also writes out
 * values. Names not in the table end in BAD_OPERATION, and _ids supplies the repository ID that
 * identifies the interface type.
 */
package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.server.gui_services.GUIServices;

/**
 * Server-side base using dynamic skeletons; subclasses supply the GUIServices operations and this
 * class decodes requests by name, with the argument types the client stub (StubForGUIServices)
 * sends.
 */
public abstract class _GUIServicesImplBase extends org.omg.CORBA.DynamicImplementation implements GUIServices
{

  /**
   * Holds no state of its own; every helper below reaches the ORB through _orb(), so the servant
   * has to be connected to an ORB before any request reaches invoke.
   */
  public _GUIServicesImplBase ()
  {
  }

  /**
   * Adds a typed argument to the given list; the type must be set before request.params fills it
   * from the incoming request.
   * @param list the argument list.
   * @param kind the type of the argument.
   * @param mode ARG_IN or ARG_OUT.
   * @return the Any holding the argument.
   */
  private org.omg.CORBA.Any addArg (org.omg.CORBA.NVList list, org.omg.CORBA.TCKind kind, int mode)
  {
    // A fresh Any per argument, so each extracted value comes from its own slot in the list.
    org.omg.CORBA.Any any = _orb().create_any();
    // Setting the TypeCode first is what tells params how to unmarshal this slot, so the kind
    // given here must match what the client marshalled at this position.
    any.type(_orb().get_primitive_tc(kind));
    // Position is what counts: params fills entries in the order they were added, so callers must
    // add arguments in the operation's parameter order.
    list.add_value("", any, mode);
    return any;
  }

  /**
   * Adds a string "in" argument to the given list.
   * @param list the argument list.
   * @return the Any holding the argument.
   */
  private org.omg.CORBA.Any addInString (org.omg.CORBA.NVList list)
  {
    // IDL string maps to java.lang.String and is read back with extract_string.
    return addArg(list, org.omg.CORBA.TCKind.tk_string, org.omg.CORBA.ARG_IN.value);
  }

  /**
   * Adds a long (Java int) "in" argument to the given list.
   * @param list the argument list.
   * @return the Any holding the argument.
   */
  private org.omg.CORBA.Any addInLong (org.omg.CORBA.NVList list)
  {
    // IDL long is 32 bits and maps to Java int, not Java long; the 64-bit IDL type is tk_longlong,
    // used for the out times further down.
    return addArg(list, org.omg.CORBA.TCKind.tk_long, org.omg.CORBA.ARG_IN.value);
  }

  /**
   * Sends back a string reply.
   * @param request the server request.
   * @param result the result string (null is sent as an empty string).
   */
  private void stringResult (org.omg.CORBA.ServerRequest request, String result)
  {
    // The return value travels in its own Any, separate from the argument list passed to params.
    org.omg.CORBA.Any hcbResult = _orb().create_any();
    // CORBA strings cannot be null.
    hcbResult.insert_string((result != null) ? result : "");
    // Handlers call this only after params, because the dynamic skeleton takes the arguments
    // before the result is set.
    request.result(hcbResult);
  }

  private final void opDisconnect (org.omg.CORBA.ServerRequest request)
  {
    // Even with no arguments an empty list is passed to params so the request's parameters are
    // consumed; no result is set because this operation returns nothing.
    request.params (_orb ().create_list (0));
    disconnect();
  }

  private final void opGetAgentInfo (org.omg.CORBA.ServerRequest request)
  {
    // Every handler follows this pattern: build the list, let params fill it, then extract;
    // extracting before params would read Anys that hold no value yet.
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    org.omg.CORBA.Any nameIn = addInString(_list);
    org.omg.CORBA.Any seqNumIn = addInLong(_list);
    request.params (_list);
    // For example, a client call with a name and the number 42 arrives as a string then an int,
    // and both are extracted in that order and passed straight to the implementation.
    stringResult(request, getAgentInfo(nameIn.extract_string(), seqNumIn.extract_long()));
  }

  private final void opGetAgentNames (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    // IDL boolean, which maps to Java boolean and is read back with extract_boolean.
    org.omg.CORBA.Any disabledIn = addArg(_list, org.omg.CORBA.TCKind.tk_boolean,
        org.omg.CORBA.ARG_IN.value);
    request.params (_list);
    stringResult(request, getAgentNames(disabledIn.extract_boolean()));
  }

  private final void opGetAllStationsSnapshot (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    org.omg.CORBA.Any seqNumIn = addInLong(_list);
    request.params (_list);
    // A single int argument; whatever string the implementation returns is sent back, with null
    // turned into an empty string by stringResult.
    stringResult(request, getAllStationsSnapshot(seqNumIn.extract_long()));
  }

  private final void opGetAllStationsUpdate (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    org.omg.CORBA.Any seqNumIn = addInLong(_list);
    request.params (_list);
    // Same shape as the snapshot handler above, differing only in the implementation method that
    // receives the number.
    stringResult(request, getAllStationsUpdate(seqNumIn.extract_long()));
  }

  private final void opGetExtendedAllStationsUpdate (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    org.omg.CORBA.Any seqNumIn = addInLong(_list);
    request.params (_list);
    // Same shape again, with one int in and one string out.
    stringResult(request, getExtendedAllStationsUpdate(seqNumIn.extract_long()));
  }

  private final void opGetHelpString (org.omg.CORBA.ServerRequest request)
  {
    // The no-argument queries share this shape: an empty list for params, then a string reply.
    request.params (_orb ().create_list (0));
    stringResult(request, getHelpString());
  }

  private final void opGetNSIStartTime (org.omg.CORBA.ServerRequest request)
  {
    request.params (_orb ().create_list (0));
    stringResult(request, getNSIStartTime());
  }

  private final void opGetNSIVersionString (org.omg.CORBA.ServerRequest request)
  {
    request.params (_orb ().create_list (0));
    stringResult(request, getNSIVersionString());
  }

  private final void opGetParameterCompSet (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    org.omg.CORBA.Any pNameIn = addInString(_list);
    // Both arguments are strings, so swapping these two lines would swap the values the
    // implementation receives without any error from the ORB.
    org.omg.CORBA.Any pvalNameIn = addInString(_list);
    request.params (_list);
    stringResult(request, getParameterCompSet(pNameIn.extract_string(),
        pvalNameIn.extract_string()));
  }

  private final void opGetParameterHelpString (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    org.omg.CORBA.Any pvalNameIn = addInString(_list);
    request.params (_list);
    stringResult(request, getParameterHelpString(pvalNameIn.extract_string()));
  }

  private final void opGetParameterHistory (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    org.omg.CORBA.Any pNameIn = addInString(_list);
    org.omg.CORBA.Any pvalNameIn = addInString(_list);
    // The two ints follow the two strings, matching the order in which the client sends them for
    // this call.
    org.omg.CORBA.Any numsIn = addInLong(_list);
    org.omg.CORBA.Any numeIn = addInLong(_list);
    request.params (_list);
    stringResult(request, getParameterHistory(pNameIn.extract_string(),
        pvalNameIn.extract_string(), numsIn.extract_long(), numeIn.extract_long()));
  }

  private final void opGetParameterInformation (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    org.omg.CORBA.Any pNameIn = addInString(_list);
    org.omg.CORBA.Any pvalNameIn = addInString(_list);
    // The three out arguments go back in the reply in this order.
    org.omg.CORBA.Any oldestTimeOut = addArg(_list, org.omg.CORBA.TCKind.tk_longlong,
        org.omg.CORBA.ARG_OUT.value);
    org.omg.CORBA.Any newestTimeOut = addArg(_list, org.omg.CORBA.TCKind.tk_longlong,
        org.omg.CORBA.ARG_OUT.value);
    org.omg.CORBA.Any numberOut = addArg(_list, org.omg.CORBA.TCKind.tk_long,
        org.omg.CORBA.ARG_OUT.value);
    request.params (_list);
    // The holders receive the implementation's out values; if it leaves one untouched, its default
    // zero is what gets sent.
    org.omg.CORBA.LongHolder oldestTime = new org.omg.CORBA.LongHolder();
    org.omg.CORBA.LongHolder newestTime = new org.omg.CORBA.LongHolder();
    org.omg.CORBA.IntHolder number = new org.omg.CORBA.IntHolder();
    getParameterInformation(pNameIn.extract_string(), pvalNameIn.extract_string(),
        oldestTime, newestTime, number);
    // Copying into the ARG_OUT Anys after the call is what puts the values into the reply, and no
    // result Any is set because the reply carries only these out arguments.
    oldestTimeOut.insert_longlong(oldestTime.value);
    newestTimeOut.insert_longlong(newestTime.value);
    numberOut.insert_long(number.value);
  }

  private final void opGetPropValuesList (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    org.omg.CORBA.Any propNameIn = addInString(_list);
    request.params (_list);
    stringResult(request, getPropValuesList(propNameIn.extract_string()));
  }

  private final void opGetPropertyList (org.omg.CORBA.ServerRequest request)
  {
    request.params (_orb ().create_list (0));
    stringResult(request, getPropertyList());
  }

  private final void opGetSameStatusSubsets (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    // Here the int comes before the string, the reverse of the station handlers, so these two add
    // calls must stay in this order.
    org.omg.CORBA.Any stluIn = addInLong(_list);
    org.omg.CORBA.Any statStringIn = addInString(_list);
    request.params (_list);
    stringResult(request, getSameStatusSubsets(stluIn.extract_long(),
        statStringIn.extract_string()));
  }

  private final void opGetServerName (org.omg.CORBA.ServerRequest request)
  {
    request.params (_orb ().create_list (0));
    stringResult(request, getServerName());
  }

  private final void opGetStationChgdParams (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    // A string followed by an int, the same layout as the agent and station snapshot handlers.
    org.omg.CORBA.Any nameIn = addInString(_list);
    org.omg.CORBA.Any seqNumIn = addInLong(_list);
    request.params (_list);
    stringResult(request, getStationChgdParams(nameIn.extract_string(),
        seqNumIn.extract_long()));
  }

  private final void opGetStationHelpString (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    org.omg.CORBA.Any stationNameIn = addInString(_list);
    // One string in, one string back through stringResult.
    request.params (_list);
    stringResult(request, getStationHelpString(stationNameIn.extract_string()));
  }

  private final void opGetStationInfo (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    org.omg.CORBA.Any nameIn = addInString(_list);
    request.params (_list);
    stringResult(request, getStationInfo(nameIn.extract_string()));
  }

  private final void opGetStationSnapshot (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    // Same string-then-int layout as the station update handler below.
    org.omg.CORBA.Any nameIn = addInString(_list);
    org.omg.CORBA.Any seqNumIn = addInLong(_list);
    request.params (_list);
    stringResult(request, getStationSnapshot(nameIn.extract_string(),
        seqNumIn.extract_long()));
  }

  private final void opGetStationUpdate (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    org.omg.CORBA.Any nameIn = addInString(_list);
    org.omg.CORBA.Any seqNumIn = addInLong(_list);
    request.params (_list);
    stringResult(request, getStationUpdate(nameIn.extract_string(),
        seqNumIn.extract_long()));
  }

  private final void opGetStatusLevelTable (org.omg.CORBA.ServerRequest request)
  {
    request.params (_orb ().create_list (0));
    stringResult(request, getStatusLevelTable());
  }

  private final void opGetSubsetStationsList (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    // Three arguments in the order string, int, string; each extract call reads the slot created
    // by the matching add call.
    org.omg.CORBA.Any propListIn = addInString(_list);
    org.omg.CORBA.Any seqNumIn = addInLong(_list);
    org.omg.CORBA.Any propValsIn = addInString(_list);
    request.params (_list);
    stringResult(request, getSubsetStationsList(propListIn.extract_string(),
        seqNumIn.extract_long(), propValsIn.extract_string()));
  }

  private final void opGetSubsetStationsUpdate (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    // Four arguments alternating int and string, in a different order from the list query above,
    // so this sequence must not be copied from it.
    org.omg.CORBA.Any seqNumIn = addInLong(_list);
    org.omg.CORBA.Any propListIn = addInString(_list);
    org.omg.CORBA.Any timeOutIn = addInLong(_list);
    org.omg.CORBA.Any propValsIn = addInString(_list);
    request.params (_list);
    stringResult(request, getSubsetStationsUpdate(seqNumIn.extract_long(),
        propListIn.extract_string(), timeOutIn.extract_long(), propValsIn.extract_string()));
  }

  private final void opGetUsageLevelTable (org.omg.CORBA.ServerRequest request)
  {
    request.params (_orb ().create_list (0));
    stringResult(request, getUsageLevelTable());
  }

  private final void opGetUsageResult (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    // One string in; the reply is the implementation's string.
    org.omg.CORBA.Any stringIn = addInString(_list);
    request.params (_list);
    stringResult(request, getUsageResult(stringIn.extract_string()));
  }

  private final void opGetUsageTimeout (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    org.omg.CORBA.Any stringIn = addInString(_list);
    request.params (_list);
    // The only operation with an IDL long result.
    org.omg.CORBA.Any hcbResult = _orb().create_any();
    // The implementation returns a Java int, inserted as an IDL long, so no null handling is
    // needed as there is for strings.
    hcbResult.insert_long(getUsageTimeout(stringIn.extract_string()));
    request.result(hcbResult);
  }

  private final void opSetStationUsage (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list = _orb ().create_list (0);
    // Two strings in; the returned string is sent through stringResult like the query replies.
    org.omg.CORBA.Any propListIn = addInString(_list);
    org.omg.CORBA.Any propValsIn = addInString(_list);
    request.params (_list);
    stringResult(request, setStationUsage(propListIn.extract_string(),
        propValsIn.extract_string()));
  }

  // dispatch the CORBA request to the appropriate operation using a
  // binary search over the sorted operation names
  private static String[] operations = new String[] {
    "disconnect", "getAgentInfo", "getAgentNames", "getAllStationsSnapshot",
    "getAllStationsUpdate", "getExtendedAllStationsUpdate", "getHelpString",
    "getNSIStartTime", "getNSIVersionString", "getParameterCompSet",
    "getParameterHelpString", "getParameterHistory", "getParameterInformation",
    "getPropValuesList", "getPropertyList", "getSameStatusSubsets", "getServerName",
    "getStationChgdParams", "getStationHelpString", "getStationInfo",
    "getStationSnapshot", "getStationUpdate", "getStatusLevelTable",
    "getSubsetStationsList", "getSubsetStationsUpdate", "getUsageLevelTable",
    "getUsageResult", "getUsageTimeout", "setStationUsage"};

  /**
   * Called by the ORB for each incoming request on this servant; the operation name selects one
   * handler, which reads the arguments and sets the reply.
   */
  public final void invoke (org.omg.CORBA.ServerRequest request)
  {
      // do a binary search for the operation name and call the
      // operation we found
    int l = 0;
    // Half-open range [l, r).
    int r = operations.length;
    // Starting at -1 means an empty search range leaves cp nonzero, so it still reaches the
    // BAD_OPERATION throw.
    int cp = -1;

    // search through the operations array breaking when/if we are found
    while (l < r) {
    // Midpoint of the half-open range; with 29 names the sum stays far below int overflow.
    int m = (l+r)/2;
        // The table must stay sorted by String.compareTo, which compares UTF-16 code units
        // case-sensitively; this is why getPropValuesList sorts before getPropertyList, since 'V'
        // is below 'e'.
        cp = operations[m].compareTo(request.op_name());

        if (cp == 0) {
            // Case numbers are indexes into the name table, so inserting a name means renumbering
            // every later case. Example: for getServerName, l=0 and r=29 give m=14
            // (getPropertyList, too low, so l=15), then m=22 (getStatusLevelTable, too high, so
            // r=22), then m=18 (getStationHelpString, too high, so r=18), then m=16, a match.
            switch(m) {
              case 0: opDisconnect(request); return;
              case 1: opGetAgentInfo(request); return;
              case 2: opGetAgentNames(request); return;
              case 3: opGetAllStationsSnapshot(request); return;
              case 4: opGetAllStationsUpdate(request); return;
              case 5: opGetExtendedAllStationsUpdate(request); return;
              case 6: opGetHelpString(request); return;
              case 7: opGetNSIStartTime(request); return;
              case 8: opGetNSIVersionString(request); return;
              case 9: opGetParameterCompSet(request); return;
              case 10: opGetParameterHelpString(request); return;
              case 11: opGetParameterHistory(request); return;
              case 12: opGetParameterInformation(request); return;
              case 13: opGetPropValuesList(request); return;
              case 14: opGetPropertyList(request); return;
              case 15: opGetSameStatusSubsets(request); return;
              case 16: opGetServerName(request); return;
              case 17: opGetStationChgdParams(request); return;
              case 18: opGetStationHelpString(request); return;
              case 19: opGetStationInfo(request); return;
              case 20: opGetStationSnapshot(request); return;
              case 21: opGetStationUpdate(request); return;
              case 22: opGetStatusLevelTable(request); return;
              case 23: opGetSubsetStationsList(request); return;
              case 24: opGetSubsetStationsUpdate(request); return;
              case 25: opGetUsageLevelTable(request); return;
              case 26: opGetUsageResult(request); return;
              case 27: opGetUsageTimeout(request); return;
              case 28: opSetStationUsage(request); return;
            }
        }
        else if (cp > 0) {
            // to the left
            r = m;
        }
        else  { // cp < 0; to the right
           // Skipping m itself keeps the range shrinking, so the loop ends after at most five
           // probes for 29 names.
           l = m+1;
         }
      }

    // if we didn't find the operation, say so
    if (cp != 0) {
        // Every match returns from inside the switch, so reaching this point means the name is not
        // in the table; the ORB reports this system exception back to the caller.
        throw new org.omg.CORBA.BAD_OPERATION ();
    }
  }

  // Type-specific CORBA::Object operations
  static final String[] __ids = {
    "IDL:com/fendalia/trinetwatch/server/gui_services/GUIServices:1.0"};

  public String[] _ids ()
  {
    // The ORB uses these repository IDs to answer type checks on this object, such as is_a and
    // narrowing.
    return __ids;
  }

}
