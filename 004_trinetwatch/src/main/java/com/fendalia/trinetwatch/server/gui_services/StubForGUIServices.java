/*
 * Client-side proxy that forwards each GUIServices call to a remote CORBA object through the
 * Dynamic Invocation Interface instead of generated marshalling code. Every method follows the
 * same path: _request creates a Request named after the operation, the parameters are appended as
 * Any values in signature order, the expected result TypeCode is declared, invoke sends the call
 * and waits, and the request's Environment is checked before the result is unpacked. The ORB and
 * the target reference both come from the delegate inherited from ObjectImpl, so the stub must
 * have a delegate set before any method runs. Most operations return an IDL string;
 * getUsageTimeout returns an int, getParameterInformation fills holders, and disconnect returns
 * nothing.
 */
package com.fendalia.trinetwatch.server.gui_services;

import org.omg.CORBA.Any;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;

/**
 *				Stub for GUIServices remote object
 */

public class StubForGUIServices extends org.omg.CORBA.portable.ObjectImpl 
implements com.fendalia.trinetwatch.server.gui_services.GUIServices {

    /**
     * Single repository id naming the IDL interface this stub stands for; it is the only type that
     * _ids reports for this object.
     */
    static final String[] repositoryIds = {
        "IDL:com/fendalia/trinetwatch/server/gui_services/GUIServices:1.0"
    };

    /**
     * Hands back the shared static array itself, so a caller that writes into it changes what
     * every instance of this stub reports.
     */
    public String[] _ids() {
        return repositoryIds;
    }


    /**
     * Operation with no arguments: the request carries only the operation name, and the tk_string
     * result TypeCode tells the ORB to decode the reply as an IDL string, which extract_string
     * turns into a Java String.
     */
    public String getUsageLevelTable() {

        org.omg.CORBA.Request req = _request( "getUsageLevelTable" );
        // The return type has to be set before invoke, because the ORB needs this TypeCode to
        // decode the reply body.
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        // With dynamic invocation, a failure of the remote call is recorded in the request's
        // Environment rather than thrown from invoke, so without this check an error would only
        // appear later when the return value is read.
        Exception ex;
        // The recorded exception is cast to the unchecked SystemException and rethrown, which lets
        // the interface methods declare no throws clause.
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        // Only reached when no exception was recorded, so the return Any holds a value of the type
        // declared above.
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * Same call shape as getUsageLevelTable; only the operation name sent to the server differs.
     */
    public String getStatusLevelTable() {

        org.omg.CORBA.Request req = _request( "getStatusLevelTable" );
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * The int parameter travels as a 32-bit IDL long through insert_long; Java int and IDL long
     * cover the same range, so no value is narrowed or widened.
     */
    public String getAllStationsUpdate( int sequence) {

        org.omg.CORBA.Request req = _request( "getAllStationsUpdate" );
        // add_in_arg appends to the request's argument list, so the order of these calls fixes
        // each argument's position in the marshalled request.
        Any _arg1 = req.add_in_arg();
        _arg1.insert_long( sequence);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    public String getExtendedAllStationsUpdate( int sequence) {

        org.omg.CORBA.Request req = _request( "getExtendedAllStationsUpdate" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_long( sequence);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * A single string in argument; the server receives stationName as its first and only
     * parameter.
     */
    public String getStationInfo( String stationName) {

        org.omg.CORBA.Request req = _request( "getStationInfo" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_string( stationName);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * Two in arguments, name first and sequence second: getStationUpdate("A", 7) sends "A" then 7,
     * matching the parameter order of the remote operation.
     */
    public String getStationUpdate( String stationName, int sequence) {

        org.omg.CORBA.Request req = _request( "getStationUpdate" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_string( stationName);
        Any _arg2 = req.add_in_arg();
        _arg2.insert_long( sequence);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }


    /**
     * Same wire shape as getStationUpdate (string, then long), so the operation name string is the
     * only thing telling the server which method to run.
     */
    public String getStationChgdParams( String stationName, int sequence) {

        org.omg.CORBA.Request req = _request( "getStationChgdParams" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_string( stationName);
        Any _arg2 = req.add_in_arg();
        _arg2.insert_long( sequence);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }


    /**
     * No arguments and a string result, built the same way as the other argument-free calls.
     */
    public String getPropertyList() {

        org.omg.CORBA.Request req = _request( "getPropertyList" );
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }


    /**
     * One string in argument, propName, followed by the usual string result.
     */
    public String getPropValuesList( String propName) {

        org.omg.CORBA.Request req = _request( "getPropValuesList" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_string( propName);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * Three in arguments, sent in the order subsetName, sequence, msgLevelStr; reordering the
     * add_in_arg calls would shift values into the wrong remote parameters.
     */
    public String getSubsetStationsList( String subsetName, int sequence, String msgLevelStr) {

        org.omg.CORBA.Request req = _request( "getSubsetStationsList" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_string( subsetName);
        Any _arg2 = req.add_in_arg();
        _arg2.insert_long( sequence);
        Any _arg3 = req.add_in_arg();
        _arg3.insert_string( msgLevelStr);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * Here sequence comes first and subsetName second, the reverse of getSubsetStationsList, so
     * each method's add_in_arg order must follow its own signature rather than a neighbouring one.
     */
    public String getSubsetStationsUpdate( int sequence, String subsetName, int accessLevel, String accessCode) {

        org.omg.CORBA.Request req = _request( "getSubsetStationsUpdate" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_long( sequence);
        Any _arg2 = req.add_in_arg();
        _arg2.insert_string( subsetName);
        Any _arg3 = req.add_in_arg();
        _arg3.insert_long( accessLevel);
        Any _arg4 = req.add_in_arg();
        _arg4.insert_string( accessCode);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }


    /**
     * Two string in arguments, sent in the order sCode then accessCode.
     */
    public String setStationUsage( String sCode, String accessCode) {
        org.omg.CORBA.Request req = _request( "setStationUsage" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_string(sCode);
        Any _arg2 = req.add_in_arg();
        _arg2.insert_string(accessCode);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * One string in argument and a string result.
     */
    public String getUsageResult(String orgDetails) {
        org.omg.CORBA.Request req = _request( "getUsageResult" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_string(orgDetails);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * The only operation with a numeric result: the return TypeCode is tk_long and extract_long
     * yields a Java int, so the type declared here and the extract call must agree or extraction
     * fails with BAD_OPERATION.
     */
    public int getUsageTimeout(String orgDetails) {
        org.omg.CORBA.Request req = _request( "getUsageTimeout" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_string(orgDetails);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_long ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_long();
    }

    /**
     * No arguments and a string result.
     */
    public String getNSIVersionString() {

        org.omg.CORBA.Request req = _request( "getNSIVersionString" );
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    public String getNSIStartTime() {

        org.omg.CORBA.Request req = _request( "getNSIStartTime" );
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * No arguments and a string result, like getNSIVersionString above.
     */
    public String getHelpString() {

        org.omg.CORBA.Request req = _request( "getHelpString" );
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * sCode is the single string in argument.
     */
    public String getStationHelpString( String sCode) {

        org.omg.CORBA.Request req = _request( "getStationHelpString" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_string( sCode);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * Same wire shape as getStationHelpString, one string in, one string out, told apart only by
     * the operation name.
     */
    public String getParameterHelpString( String sCode) {

        org.omg.CORBA.Request req = _request( "getParameterHelpString" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_string( sCode);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * No arguments and a string result.
     */
    public String getServerName() {

        org.omg.CORBA.Request req = _request( "getServerName" );
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * Results come back through three out arguments rather than a return value; no return type is
     * set, so the reply carries only these values.
     */
    public void getParameterInformation( String sCode, String pCode, org.omg.CORBA.LongHolder earliest, org.omg.CORBA.LongHolder latest, org.omg.CORBA.IntHolder count) {

        org.omg.CORBA.Request req = _request( "getParameterInformation" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_string( sCode);
        Any _arg2 = req.add_in_arg();
        _arg2.insert_string( pCode);
        // Out arguments carry nothing on the way in, but each needs its TypeCode so the ORB can
        // decode the reply into it; tk_longlong is a 64-bit IDL type matching the Java long in
        // each LongHolder.
        Any _arg3 = req.add_out_arg();
        _arg3.type(_orb().get_primitive_tc( TCKind.tk_longlong ));
        Any _arg4 = req.add_out_arg();
        _arg4.type(_orb().get_primitive_tc( TCKind.tk_longlong ));
        Any _arg5 = req.add_out_arg();
        // tk_long is 32 bits, matching the int held by the IntHolder count.
        _arg5.type(_orb().get_primitive_tc( TCKind.tk_long ));
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        // The holders are written only after a successful call, so when an exception is rethrown
        // they keep their earlier values; a null holder fails here with a NullPointerException
        // after the remote call has already run.
        earliest.value = _arg3.extract_longlong();
        latest.value = _arg4.extract_longlong();
        count.value = _arg5.extract_long();
    }

    /**
     * Four in arguments in the order sCode, pCode, startIndex, maxItems, the two ints each sent as
     * an IDL long.
     */
    public String getParameterHistory( String sCode, String pCode, int startIndex, int maxItems) {

        org.omg.CORBA.Request req = _request( "getParameterHistory" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_string( sCode);
        Any _arg2 = req.add_in_arg();
        _arg2.insert_string( pCode);
        Any _arg3 = req.add_in_arg();
        _arg3.insert_long( startIndex);
        Any _arg4 = req.add_in_arg();
        _arg4.insert_long( maxItems);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * Two string in arguments, sCode then pCode.
     */
    public String getParameterCompSet( String sCode, String pCode) {

        org.omg.CORBA.Request req = _request( "getParameterCompSet" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_string( sCode);
        Any _arg2 = req.add_in_arg();
        _arg2.insert_string( pCode);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * The flag is sent as an IDL boolean through insert_boolean.
     */
    public String getAgentNames( boolean enabledOnly) {

        org.omg.CORBA.Request req = _request( "getAgentNames" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_boolean( enabledOnly);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * A string then a long, the same argument layout as getStationUpdate.
     */
    public String getAgentInfo( String agentName, int sequence) {

        org.omg.CORBA.Request req = _request( "getAgentInfo" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_string( agentName);
        Any _arg2 = req.add_in_arg();
        _arg2.insert_long( sequence);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * accessLevel is sent before subsetName, the reverse of their relative order in
     * getSubsetStationsUpdate.
     */
    public String getSameStatusSubsets( int accessLevel, String subsetName) {

        org.omg.CORBA.Request req = _request( "getSameStatusSubsets" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_long( accessLevel);
        Any _arg2 = req.add_in_arg();
        _arg2.insert_string( subsetName);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }


    /**
     * Station code then sequence, the same layout as getStationUpdate.
     */
    public String getStationSnapshot( String sCode, int sequence) {

        org.omg.CORBA.Request req = _request( "getStationSnapshot" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_string( sCode);
        Any _arg2 = req.add_in_arg();
        _arg2.insert_long( sequence);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * A single long in argument, laid out like getAllStationsUpdate.
     */
    public String getAllStationsSnapshot( int sequence) {

        org.omg.CORBA.Request req = _request( "getAllStationsSnapshot" );
        Any _arg1 = req.add_in_arg();
        _arg1.insert_long( sequence);
        req.set_return_type( _orb().get_primitive_tc( TCKind.tk_string ) );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
        Any ra = req.return_value();
        return ra.extract_string();
    }

    /**
     * Void operation with no arguments: no return type is declared, so invoke only waits for the
     * reply, and the exception check is the only outcome the caller sees.
     */
    public void disconnect() {

        org.omg.CORBA.Request req = _request( "disconnect" );
        req.invoke();
        Exception ex;
        if ( (ex = req.env().exception()) != null)
            throw ((SystemException) ex);
    }

}
