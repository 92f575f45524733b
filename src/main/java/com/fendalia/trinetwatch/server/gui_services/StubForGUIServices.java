/*
 * Acts as a client-side proxy that sends each GUIServices call to a remote object through CORBA's
 * dynamic invocation interface instead of compiled marshalling code. Every method follows the same
 * sequence: build a Request named after the IDL operation, add arguments in IDL order, declare the
 * reply type, invoke synchronously, rethrow any recorded system exception, then unpack the reply.
 * Operation names and type codes are the only link to the server's interface, so each must match
 * the server's IDL exactly. Apart from the repository ID array, the class keeps no state of its
 * own; the connection lives in the delegate inherited from ObjectImpl.
 */
package com.fendalia.trinetwatch.server.gui_services;

import org.omg.CORBA.Any;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.ObjectImpl;

/**
* CORBA stub for the <B>GUIServices</B> interface.
*/

public class StubForGUIServices extends ObjectImpl implements GUIServices
{

    /**
     * Creates a proxy with no delegate. One must be attached with _set_delegate before any
     * operation runs, because _request and _orb reach the remote object only through it, and
     * ObjectImpl throws BAD_OPERATION when it is missing.
     */
    public StubForGUIServices ()
    {
        super ();
    }

    /**
     * Repository ID of the single interface this proxy implements; the prefix, path and version
     * suffix must match the ID the server uses for GUIServices.
     */
    static final String[] _ob_ids_ = {
        "IDL:com/fendalia/trinetwatch/server/gui_services/GUIServices:1.0",
    };
    /**
     * Returns the shared static array itself, which ObjectImpl reports as the interface list this
     * reference supports.
     */
    public String[] _ids ()
    {
        return _ob_ids_;
    }

    public java.lang.String getUsageLevelTable ()
    {
        // The literal passed to _request is the operation name sent on the wire, so renaming the
        // Java method is harmless but changing this string changes which server operation is
        // called.
        Request request = _request ("getUsageLevelTable");
        // Declaring the return type code before invoke tells the ORB to decode the reply body as
        // an IDL string into the request's return Any.
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        // invoke blocks until the reply arrives; a failure is not thrown here but recorded in the
        // request's environment, which is why the next lines inspect it.
        request.invoke ();
        // A non-null environment exception means the call failed, and no return value is read in
        // that case.
        Exception except = request.env ().exception ();
        if (except != null)
        {
            // The recorded exception is rethrown as a SystemException, which is unchecked, so the
            // interface methods need no throws clause.
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        // extract_string throws BAD_OPERATION if the Any holds anything but a string, so the type
        // code set above and this extractor must always agree.
        return result.extract_string ();
    } // getUsageLevelTable



    public java.lang.String getStatusLevelTable ()
    {
        // Same no-argument string round trip as getUsageLevelTable; only the operation name
        // selects a different server routine.
        Request request = _request ("getStatusLevelTable");
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getStatusLevelTable



    public java.lang.String getAllStationsUpdate (int seqNumIn)
    {
        Request request = _request ("getAllStationsUpdate");
        // Each add_in_arg appends one in-parameter, and the order of these calls is the order the
        // server receives them.
        Any _seqNumIn = request.add_in_arg ();
        // insert_long takes a Java int because an IDL long is 32 bits, so seqNumIn passes through
        // unchanged over its whole range, negatives included.
        _seqNumIn.insert_long (seqNumIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getAllStationsUpdate



    public java.lang.String getExtendedAllStationsUpdate (int seqNumIn)
    {
        // Marshalled exactly like getAllStationsUpdate, one 32-bit sequence number in and a string
        // out; only the operation name differs.
        Request request = _request ("getExtendedAllStationsUpdate");
        Any _seqNumIn = request.add_in_arg ();
        _seqNumIn.insert_long (seqNumIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getExtendedAllStationsUpdate



    public java.lang.String getStationInfo (java.lang.String nameIn)
    {
        Request request = _request ("getStationInfo");
        Any _nameIn = request.add_in_arg ();
        // insert_string marks the Any as an IDL string so the server decodes nameIn as text.
        _nameIn.insert_string (nameIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getStationInfo



    public java.lang.String getStationUpdate (java.lang.String nameIn, int seqNumIn)
    {
        Request request = _request ("getStationUpdate");
        // The name is added before the sequence number; reversing these two calls would send a
        // long where the server expects a string.
        Any _nameIn = request.add_in_arg ();
        _nameIn.insert_string (nameIn);
        Any _seqNumIn = request.add_in_arg ();
        _seqNumIn.insert_long (seqNumIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getStationUpdate



    public java.lang.String getStationChgdParams (java.lang.String nameIn, int seqNumIn)
    {
        // Same argument layout as getStationUpdate, name then 32-bit sequence number, with a
        // string reply.
        Request request = _request ("getStationChgdParams");
        Any _nameIn = request.add_in_arg ();
        _nameIn.insert_string (nameIn);
        Any _seqNumIn = request.add_in_arg ();
        _seqNumIn.insert_long (seqNumIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getStationChgdParams



    public java.lang.String getPropertyList ()
    {
        // Takes no arguments, so the request carries only the operation name and the declared
        // string return type.
        Request request = _request ("getPropertyList");
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getPropertyList



    public java.lang.String getPropValuesList (java.lang.String propNameIn)
    {
        Request request = _request ("getPropValuesList");
        // The single property name is the only in-argument.
        Any _propNameIn = request.add_in_arg ();
        _propNameIn.insert_string (propNameIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getPropValuesList



    public java.lang.String getSubsetStationsList (java.lang.String propListIn, int seqNumIn, java.lang.String propValsIn)
    {
        Request request = _request ("getSubsetStationsList");
        // Arguments go out as string, long, string in this order, matching the IDL parameter list
        // propListIn, seqNumIn, propValsIn.
        Any _propListIn = request.add_in_arg ();
        _propListIn.insert_string (propListIn);
        Any _seqNumIn = request.add_in_arg ();
        _seqNumIn.insert_long (seqNumIn);
        Any _propValsIn = request.add_in_arg ();
        _propValsIn.insert_string (propValsIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getSubsetStationsList



    public java.lang.String getSubsetStationsUpdate (int seqNumIn, java.lang.String propListIn, int timeOutIn, java.lang.String propValsIn)
    {
        Request request = _request ("getSubsetStationsUpdate");
        // Order here is seqNumIn, propListIn, timeOutIn, propValsIn, which differs from
        // getSubsetStationsList; a call with (5, "a", 30, "b") sends 5, "a", 30 and "b" as the
        // four arguments in that sequence.
        Any _seqNumIn = request.add_in_arg ();
        _seqNumIn.insert_long (seqNumIn);
        Any _propListIn = request.add_in_arg ();
        _propListIn.insert_string (propListIn);
        Any _timeOutIn = request.add_in_arg ();
        // timeOutIn is only an argument sent as a 32-bit IDL long; the stub sets no client-side
        // timeout and invoke still waits for the reply.
        _timeOutIn.insert_long (timeOutIn);
        Any _propValsIn = request.add_in_arg ();
        _propValsIn.insert_string (propValsIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getSubsetStationsUpdate



    public java.lang.String setStationUsage (java.lang.String propListIn, java.lang.String propValsIn)
    {
        Request request = _request ("setStationUsage");
        // Two string in-arguments, list first and values second, mirroring the order used by the
        // subset queries.
        Any _propListIn = request.add_in_arg ();
        _propListIn.insert_string (propListIn);
        Any _propValsIn = request.add_in_arg ();
        _propValsIn.insert_string (propValsIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // setStationUsage



    public java.lang.String getUsageResult (java.lang.String string)
    {
        Request request = _request ("getUsageResult");
        // The parameter named string is sent as an IDL string like the other names.
        Any _string = request.add_in_arg ();
        _string.insert_string (string);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getUsageResult



    public int getUsageTimeout (java.lang.String string)
    {
        Request request = _request ("getUsageTimeout");
        Any _string = request.add_in_arg ();
        _string.insert_string (string);
        // The reply type here is tk_long rather than tk_string, so the result is decoded as a
        // 32-bit integer.
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_long));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        // extract_long returns a Java int, matching the IDL long declared above; leaving the
        // return type as tk_string would make this call throw BAD_OPERATION.
        return result.extract_long ();
    } // getUsageTimeout



    public java.lang.String getNSIVersionString ()
    {
        // No-argument string query with the same error handling as the others.
        Request request = _request ("getNSIVersionString");
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getNSIVersionString



    public java.lang.String getNSIStartTime ()
    {
        // No-argument string query; the reply is returned as received, without parsing.
        Request request = _request ("getNSIStartTime");
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getNSIStartTime



    public java.lang.String getHelpString ()
    {
        // No-argument string query handled like getHelpString's siblings above.
        Request request = _request ("getHelpString");
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getHelpString



    public java.lang.String getStationHelpString (java.lang.String stationNameIn)
    {
        Request request = _request ("getStationHelpString");
        // One station name in, one string out.
        Any _stationNameIn = request.add_in_arg ();
        _stationNameIn.insert_string (stationNameIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getStationHelpString



    public java.lang.String getParameterHelpString (java.lang.String pvalNameIn)
    {
        Request request = _request ("getParameterHelpString");
        // One parameter name in, one string out.
        Any _pvalNameIn = request.add_in_arg ();
        _pvalNameIn.insert_string (pvalNameIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getParameterHelpString



    public java.lang.String getServerName ()
    {
        // No-argument string query; the stub caches nothing, so each call makes a fresh remote
        // round trip.
        Request request = _request ("getServerName");
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getServerName



    public void getParameterInformation (java.lang.String pNameIn, java.lang.String pvalNameIn, LongHolder oldestTimeOut, LongHolder newestTimeOut, IntHolder numberOut)
    {
        Request request = _request ("getParameterInformation");
        // The two names are added as in-arguments first; the three out-arguments follow,
        // preserving the IDL parameter order.
        Any _pNameIn = request.add_in_arg ();
        _pNameIn.insert_string (pNameIn);
        Any _pvalNameIn = request.add_in_arg ();
        _pvalNameIn.insert_string (pvalNameIn);
        // add_out_arg appends an empty Any that the ORB fills from the reply.
        Any _oldestTimeOut = request.add_out_arg ();
        // Setting a type code on each out Any is what lets the ORB decode the reply into it;
        // tk_longlong is 64 bits and maps to Java long, which is why long holders are used here.
        _oldestTimeOut.type (_orb ().get_primitive_tc (TCKind.tk_longlong));
        Any _newestTimeOut = request.add_out_arg ();
        _newestTimeOut.type (_orb ().get_primitive_tc (TCKind.tk_longlong));
        Any _numberOut = request.add_out_arg ();
        // numberOut uses 32-bit tk_long, so it is extracted with extract_long into an int holder.
        _numberOut.type (_orb ().get_primitive_tc (TCKind.tk_long));
        // No return type is set because the operation returns void; all results come back through
        // the three out Anys.
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        // Holders are written only after a successful call, so if the exception branch throws, the
        // caller's holders keep their previous values. Each holder passed in must be non-null, or
        // this assignment throws NullPointerException.
        oldestTimeOut.value = _oldestTimeOut.extract_longlong ();
        newestTimeOut.value = _newestTimeOut.extract_longlong ();
        numberOut.value = _numberOut.extract_long ();
        return;
    } // getParameterInformation



    public java.lang.String getParameterHistory (java.lang.String pNameIn, java.lang.String pvalNameIn, int numsIn, int numeIn)
    {
        Request request = _request ("getParameterHistory");
        Any _pNameIn = request.add_in_arg ();
        _pNameIn.insert_string (pNameIn);
        Any _pvalNameIn = request.add_in_arg ();
        _pvalNameIn.insert_string (pvalNameIn);
        // numsIn and numeIn follow the two names as 32-bit longs, in that order.
        Any _numsIn = request.add_in_arg ();
        _numsIn.insert_long (numsIn);
        Any _numeIn = request.add_in_arg ();
        _numeIn.insert_long (numeIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getParameterHistory



    public java.lang.String getParameterCompSet (java.lang.String pNameIn, java.lang.String pvalNameIn)
    {
        Request request = _request ("getParameterCompSet");
        // Two string in-arguments, the same leading pair as getParameterHistory without the
        // integer range.
        Any _pNameIn = request.add_in_arg ();
        _pNameIn.insert_string (pNameIn);
        Any _pvalNameIn = request.add_in_arg ();
        _pvalNameIn.insert_string (pvalNameIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getParameterCompSet



    public java.lang.String getAgentNames (boolean disabledIn)
    {
        Request request = _request ("getAgentNames");
        Any _disabledIn = request.add_in_arg ();
        // insert_boolean sends disabledIn as an IDL boolean.
        _disabledIn.insert_boolean (disabledIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getAgentNames



    public java.lang.String getAgentInfo (java.lang.String nameIn, int seqNumIn)
    {
        Request request = _request ("getAgentInfo");
        // Same layout as getStationUpdate: name first, then the sequence number.
        Any _nameIn = request.add_in_arg ();
        _nameIn.insert_string (nameIn);
        Any _seqNumIn = request.add_in_arg ();
        _seqNumIn.insert_long (seqNumIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getAgentInfo



    public java.lang.String getSameStatusSubsets (int stluIn, java.lang.String statStringIn)
    {
        Request request = _request ("getSameStatusSubsets");
        // Here the integer precedes the string, the reverse of the name-then-number operations
        // above.
        Any _stluIn = request.add_in_arg ();
        _stluIn.insert_long (stluIn);
        Any _statStringIn = request.add_in_arg ();
        _statStringIn.insert_string (statStringIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getSameStatusSubsets



    public java.lang.String getStationSnapshot (java.lang.String nameIn, int seqNumIn)
    {
        Request request = _request ("getStationSnapshot");
        // Name and sequence number in that order, with a string reply, as in getStationUpdate.
        Any _nameIn = request.add_in_arg ();
        _nameIn.insert_string (nameIn);
        Any _seqNumIn = request.add_in_arg ();
        _seqNumIn.insert_long (seqNumIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getStationSnapshot



    public java.lang.String getAllStationsSnapshot (int seqNumIn)
    {
        Request request = _request ("getAllStationsSnapshot");
        // Single sequence number in, string out, the same shape as getAllStationsUpdate.
        Any _seqNumIn = request.add_in_arg ();
        _seqNumIn.insert_long (seqNumIn);
        request.set_return_type (_orb ().get_primitive_tc (TCKind.tk_string));
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
        Any result = request.return_value ();
        return result.extract_string ();
    } // getAllStationsSnapshot



    public void disconnect ()
    {
        // Carries no arguments and no return type, so the request holds only the operation name.
        Request request = _request ("disconnect");
        // invoke still waits for the server's reply, and a failure surfaces as a thrown
        // SystemException just as for the other operations.
        request.invoke ();
        Exception except = request.env ().exception ();
        if (except != null)
        {
            throw (SystemException)except;
        }
    } // disconnect



} // class StubForGUIServices
