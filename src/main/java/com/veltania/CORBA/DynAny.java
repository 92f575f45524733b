/*
 * Base for dynamic values that hold a typed value with a cursor over its components, supplying
 * typed insert and get operations on top of cursor hooks that subclasses implement. Each insert
 * validates the element at the cursor against a primitive TypeCode from the ORB singleton, stores
 * into the Any that current_any returns, then advances with next(). Each get reads from that same
 * Any without moving, and turns a missing element or BAD_OPERATION into TypeMismatch. Marshaling
 * goes through read_stream and write_stream, and all insert and get methods lock on the instance.
 */
package com.veltania.CORBA;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.DynAnyPackage.Invalid;
import org.omg.CORBA.DynAnyPackage.InvalidValue;
import org.omg.CORBA.DynAnyPackage.TypeMismatch;
import org.omg.CORBA.TCKind;

abstract class DynAny
    extends LocalObject
    implements org.omg.CORBA.DynAny
{

    /**
     * Type given to the constructor, possibly an alias; type() returns it unchanged and subclasses
     * compare whole values against it.
     */
    TypeCode type_;
    /**
     * Same type with aliases stripped by _OB_getOrigType, so structural queries such as member
     * counts and labels can be made on it.
     */
    TypeCode origType_;
    /**
     * ORB singleton from the no-argument ORB.init(), used to fetch primitive TypeCodes for the
     * insert checks and, in subclasses, to create Anys and child dynamic anys.
     */
    ORBSingleton orb_;

    /**
     * The casts require the implementation's own TypeCode and ORBSingleton classes; any other
     * TypeCode object fails here with a ClassCastException.
     */
    DynAny(org.omg.CORBA.TypeCode tc)
    {
        type_ = (TypeCode)tc;
        origType_ = type_._OB_getOrigType();
        orb_ = (ORBSingleton)org.omg.CORBA.ORB.init();
    }

    /**
     * Returns the type as given, aliases included, not origType_.
     */
    public final org.omg.CORBA.TypeCode type ()
    {
        return type_;
    }

    public abstract void assign(org.omg.CORBA.DynAny dyn_any)
        throws Invalid;

    public abstract void from_any(org.omg.CORBA.Any any)
        throws Invalid;

    public abstract org.omg.CORBA.Any to_any()
        throws Invalid;

    public abstract void destroy();

    public abstract org.omg.CORBA.DynAny copy();

    /**
     * If check_type throws InvalidValue, nothing is stored and the cursor stays where it was.
     * check_type uses equal on the whole TypeCode, so the element's type must match the primitive
     * exactly rather than by kind alone.
     */
    public final synchronized void insert_boolean(boolean value)
        throws InvalidValue
    {
        check_type(orb_.get_primitive_tc(TCKind.tk_boolean));
        current_any().insert_boolean(value);
        next();
    }

    public final synchronized void insert_octet(byte value)
        throws InvalidValue
    {
        check_type(orb_.get_primitive_tc(TCKind.tk_octet));
        current_any().insert_octet(value);
        next();
    }

    public final synchronized void insert_char(char value)
        throws InvalidValue
    {
        check_type(orb_.get_primitive_tc(TCKind.tk_char));
        current_any().insert_char(value);
        next();
    }

    public final synchronized void insert_short(short value)
        throws InvalidValue
    {
        check_type(orb_.get_primitive_tc(TCKind.tk_short));
        current_any().insert_short(value);
        next();
    }

    /**
     * The unsigned value travels in a signed short, so 65535 is passed as -1; the tk_ushort check,
     * not the Java type, marks it as unsigned.
     */
    public final synchronized void insert_ushort(short value)
        throws InvalidValue
    {
        check_type(orb_.get_primitive_tc(TCKind.tk_ushort));
        current_any().insert_ushort(value);
        next();
    }

    public final synchronized void insert_long(int value)
        throws InvalidValue
    {
        check_type(orb_.get_primitive_tc(TCKind.tk_long));
        current_any().insert_long(value);
        next();
    }

    public final synchronized void insert_ulong(int value)
        throws InvalidValue
    {
        check_type(orb_.get_primitive_tc(TCKind.tk_ulong));
        current_any().insert_ulong(value);
        next();
    }

    public final synchronized void insert_longlong(long value)
        throws InvalidValue
    {
        check_type(orb_.get_primitive_tc(TCKind.tk_longlong));
        current_any().insert_longlong(value);
        next();
    }

    public final synchronized void insert_ulonglong(long value)
        throws InvalidValue
    {
        check_type(orb_.get_primitive_tc(TCKind.tk_ulonglong));
        current_any().insert_ulonglong(value);
        next();
    }

    public final synchronized void insert_float(float value)
        throws InvalidValue
    {
        check_type(orb_.get_primitive_tc(TCKind.tk_float));
        current_any().insert_float(value);
        next();
    }

    public final synchronized void insert_double(double value)
        throws InvalidValue
    {
        check_type(orb_.get_primitive_tc(TCKind.tk_double));
        current_any().insert_double(value);
        next();
    }

    /**
     * Strings compare only the unaliased kind, so a bounded string or an alias of a string is
     * accepted, whereas the other primitive inserts need an exact TypeCode match.
     */
    public final synchronized void insert_string(String value)
        throws InvalidValue
    {
        check_string_type();
        current_any().insert_string(value);
        next();
    }

    /**
     * Stores the reference under the element's own TypeCode rather than a generic object type, so
     * the Any keeps the interface type the cursor position declares. A missing element, or a kind
     * other than tk_objref after alias stripping, raises InvalidValue and leaves the cursor
     * unchanged.
     */
    public final synchronized void insert_reference(org.omg.CORBA.Object value)
        throws InvalidValue
    {
        org.omg.CORBA.Any any = current_any();

        if(any == null)
            throw new InvalidValue();

        TypeCode tc = (TypeCode)any.type();

        if(tc._OB_getOrigType().kind() != TCKind.tk_objref)
            throw new InvalidValue();

        any.insert_Object(value, tc);
        next();
    }

    public final synchronized void insert_typecode(org.omg.CORBA.TypeCode value)
        throws InvalidValue
    {
        check_type(orb_.get_primitive_tc(TCKind.tk_TypeCode));
        current_any().insert_TypeCode(value);
        next();
    }

    public final synchronized void insert_any(org.omg.CORBA.Any value)
        throws InvalidValue
    {
        check_type(orb_.get_primitive_tc(TCKind.tk_any));
        current_any().insert_any(value);
        next();
    }

    /**
     * Reads never move the cursor, so repeated calls return the same element until next(), seek()
     * or rewind() is called. No element at the cursor, and an Any holding another type (which
     * makes extract throw BAD_OPERATION), both surface as TypeMismatch.
     */
    public final synchronized boolean get_boolean()
        throws TypeMismatch
    {
        org.omg.CORBA.Any any = current_any();
        if(any == null)
            throw new TypeMismatch();

        try
        {
            return any.extract_boolean();
        }
        catch(BAD_OPERATION ex)
        {
            throw new TypeMismatch();
        }
    }

    public final synchronized byte get_octet()
        throws TypeMismatch
    {
        org.omg.CORBA.Any any = current_any();
        if(any == null)
            throw new TypeMismatch();

        try
        {
            return any.extract_octet();
        }
        catch(BAD_OPERATION ex)
        {
            throw new TypeMismatch();
        }
    }

    public final synchronized char get_char()
        throws TypeMismatch
    {
        org.omg.CORBA.Any any = current_any();
        if(any == null)
            throw new TypeMismatch();

        try
        {
            return any.extract_char();
        }
        catch(BAD_OPERATION ex)
        {
            throw new TypeMismatch();
        }
    }

    public final synchronized short get_short()
        throws TypeMismatch
    {
        org.omg.CORBA.Any any = current_any();
        if(any == null)
            throw new TypeMismatch();

        try
        {
            return any.extract_short();
        }
        catch(BAD_OPERATION ex)
        {
            throw new TypeMismatch();
        }
    }

    public final synchronized short get_ushort()
        throws TypeMismatch
    {
        org.omg.CORBA.Any any = current_any();
        if(any == null)
            throw new TypeMismatch();

        try
        {
            // Returns the unsigned value in a signed short, so a stored 65535 reads back as -1.
            return any.extract_ushort();
        }
        catch(BAD_OPERATION ex)
        {
            throw new TypeMismatch();
        }
    }

    public final synchronized int get_long()
        throws TypeMismatch
    {
        org.omg.CORBA.Any any = current_any();
        if(any == null)
            throw new TypeMismatch();

        try
        {
            return any.extract_long();
        }
        catch(BAD_OPERATION ex)
        {
            throw new TypeMismatch();
        }
    }

    public final synchronized int get_ulong()
        throws TypeMismatch
    {
        org.omg.CORBA.Any any = current_any();
        if(any == null)
            throw new TypeMismatch();

        try
        {
            // Same signed carrier as get_ushort: a stored 4294967295 reads back as -1.
            return any.extract_ulong();
        }
        catch(BAD_OPERATION ex)
        {
            throw new TypeMismatch();
        }
    }

    public final synchronized float get_float()
        throws TypeMismatch
    {
        org.omg.CORBA.Any any = current_any();
        if(any == null)
            throw new TypeMismatch();

        try
        {
            return any.extract_float();
        }
        catch(BAD_OPERATION ex)
        {
            throw new TypeMismatch();
        }
    }

    public final synchronized double get_double()
        throws TypeMismatch
    {
        org.omg.CORBA.Any any = current_any();
        if(any == null)
            throw new TypeMismatch();

        try
        {
            return any.extract_double();
        }
        catch(BAD_OPERATION ex)
        {
            throw new TypeMismatch();
        }
    }

    public final synchronized String get_string()
        throws TypeMismatch
    {
        org.omg.CORBA.Any any = current_any();
        if(any == null)
            throw new TypeMismatch();

        try
        {
            return any.extract_string();
        }
        catch(BAD_OPERATION ex)
        {
            throw new TypeMismatch();
        }
    }

    public final synchronized org.omg.CORBA.Object get_reference()
        throws TypeMismatch
    {
        org.omg.CORBA.Any any = current_any();
        if(any == null)
            throw new TypeMismatch();

        try
        {
            return any.extract_Object();
        }
        catch(BAD_OPERATION ex)
        {
            throw new TypeMismatch();
        }
    }

    public final synchronized org.omg.CORBA.TypeCode get_typecode()
        throws TypeMismatch
    {
        org.omg.CORBA.Any any = current_any();
        if(any == null)
            throw new TypeMismatch();

        try
        {
            return any.extract_TypeCode();
        }
        catch(BAD_OPERATION ex)
        {
            throw new TypeMismatch();
        }
    }

    public final synchronized long get_longlong()
        throws TypeMismatch
    {
        org.omg.CORBA.Any any = current_any();
        if(any == null)
            throw new TypeMismatch();

        try
        {
            return any.extract_longlong();
        }
        catch(BAD_OPERATION ex)
        {
            throw new TypeMismatch();
        }
    }

    public final synchronized long get_ulonglong()
        throws TypeMismatch
    {
        org.omg.CORBA.Any any = current_any();
        if(any == null)
            throw new TypeMismatch();

        try
        {
            // A stored ulonglong above Long.MAX_VALUE reads back negative, since Java long is
            // signed.
            return any.extract_ulonglong();
        }
        catch(BAD_OPERATION ex)
        {
            throw new TypeMismatch();
        }
    }

    public final synchronized org.omg.CORBA.Any get_any()
        throws TypeMismatch
    {
        org.omg.CORBA.Any any = current_any();
        if(any == null)
            throw new TypeMismatch();

        try
        {
            return any.extract_any();
        }
        catch(BAD_OPERATION ex)
        {
            throw new TypeMismatch();
        }
    }

    /**
     * Returns the dynamic any at the cursor; subclasses define what the positions are.
     */
    public abstract org.omg.CORBA.DynAny current_component();

    /**
     * Advances the cursor and reports whether it still points at a component; every insert calls
     * it after storing.
     */
    public abstract boolean next();

    public abstract boolean seek(int index);

    public abstract void rewind();

    /**
     * Returns the Any that inserts write into and gets read from at the cursor position, or null
     * when there is no element there; every insert and get treats null as an error.
     */
    abstract org.omg.CORBA.Any current_any();

    /**
     * Returns the Any holding this object's own value when it sits as a component of a container;
     * a container's current_any delegates to it, as DynUnion does.
     */
    abstract org.omg.CORBA.Any current_any_value();

    /**
     * Decode from or encode to a stream in wire order; DynUnion builds from_any and to_any on
     * these and calls them on its components.
     */
    abstract void read_stream(org.omg.CORBA.portable.InputStream _is)
        throws Invalid;

    abstract void write_stream(org.omg.CORBA.portable.OutputStream _os)
        throws Invalid;

    /**
     * Fails with InvalidValue both when the cursor has no element and when the element's TypeCode
     * is not equal to tc.
     */
    void check_type(org.omg.CORBA.TypeCode tc)
        throws InvalidValue
    {
        org.omg.CORBA.Any any = current_any();

        if(any == null)
            throw new InvalidValue();

        if(!tc.equal(any.type()))
            throw new InvalidValue();
    }

    /**
     * Unlike check_type, strips aliases and compares only the kind, so a string's bound is
     * ignored.
     */
    void check_string_type()
        throws InvalidValue
    {
        org.omg.CORBA.Any any = current_any();

        if(any == null)
            throw new InvalidValue();

        TypeCode tc = (TypeCode)any.type();

        if(tc._OB_getOrigType().kind() != TCKind.tk_string)
            throw new InvalidValue();
    }
}
