/*
 * Represents a union value as two components, its discriminator and the member that the
 * discriminator selects, and lets callers walk, edit and marshal them. The constructor reads every
 * member's label and type from the alias-stripped type, widening labels to long, and gives the
 * default member an unused label. checkDiscriminatorAndSetMember maps the discriminator's value to
 * a member index and replaces the member with a fresh DynAny whenever that index changes; next(),
 * assign, member(), the setters and read_stream all call it. Inherited inserts and gets reach the
 * discriminator or member through current_any.
 */
package com.veltania.CORBA;

import org.omg.CORBA.DynAnyPackage.Invalid;
import org.omg.CORBA.DynAnyPackage.InvalidValue;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;

final class DynUnion
    extends DynAny
    implements org.omg.CORBA.DynUnion
{

    /**
     * Two entries: the discriminator at 0 and the active member at 1, which is null while no
     * branch is selected.
     */
    org.omg.CORBA.DynAny[] components_;
    /**
     * Cursor into components_; starts at 0 and can reach 2 when next() runs past the member.
     */
    int index_;
    private org.omg.CORBA.TypeCode[] memberTypes_;
    /**
     * Label of each member widened to long by computeAny, parallel to memberTypes_; the default
     * member's entry is given a value no other label uses.
     */
    private long[] memberLabels_;
    /**
     * Index of the default member, or -1 when the union type has none.
     */
    private int defaultIndex_ = -1;
    /**
     * Member index whose DynAny currently sits in components_[1], or -1; comparing against it lets
     * an unchanged discriminator keep the member's contents.
     */
    private int currentDiscrIndex_ = -1;

    DynUnion(org.omg.CORBA.TypeCode tc)
    {
        super(tc);

        try
        {
            // Find out the members and their label values.
            int memberCount = origType_.member_count();
            memberLabels_ = new long[memberCount];
            memberTypes_ = new org.omg.CORBA.TypeCode[memberCount];

            for(int i = 0; i < memberCount; i++)
            {
                // The default member's label is the octet zero Any, so it is read as 0 here and
                // overwritten below.
                org.omg.CORBA.Any label = origType_.member_label(i);
                memberLabels_[i] = computeAny(label);
                memberTypes_[i] = origType_.member_type(i);
            }

            org.omg.CORBA.TypeCode discriminatorType =
                origType_.discriminator_type();
            defaultIndex_ = origType_.default_index();
            // Runs after the loop because computeDefaultValue scans every recorded label to find a
            // free one.
            if(defaultIndex_ != -1)
                memberLabels_[defaultIndex_] = computeDefaultValue(discriminatorType);

            // Only the discriminator exists at first; the member is created once something selects
            // a branch through checkDiscriminatorAndSetMember.
            components_ = new org.omg.CORBA.DynAny[2];
            components_[0] = orb_._OB_createDynAny(discriminatorType);
            components_[1] = null;

        }
        catch(BadKind ex)
        {
        }
        catch(Bounds ex)
        {
        }
    }

    /**
     * Copies the discriminator, then re-derives the branch so currentDiscrIndex_ and a member of
     * the right type are set, and only then replaces that member with a copy of the source's
     * member. The source must be a DynUnion of an equal type with a discriminator, else Invalid.
     * The cursor is left where it was.
     */
    public synchronized void assign(org.omg.CORBA.DynAny dyn_any)
        throws Invalid
    {
        if(!(dyn_any instanceof DynUnion))
            throw new Invalid();
        if(!dyn_any.type().equal(type_))
            throw new Invalid();

        DynUnion du = (DynUnion)dyn_any;
        org.omg.CORBA.DynAny da = du.components_[0];

        if(da == null)
            throw new Invalid();

        components_[0] = da.copy();
        checkDiscriminatorAndSetMember();

        da = du.components_[1];
        if(da == null)
            components_[1] = null;
        else
            components_[1] = da.copy();
    }

    public synchronized void from_any(org.omg.CORBA.Any any)
        throws Invalid
    {
        if(!any.type().equal(type_))
            throw new Invalid();

        // The Any's encoding is discriminator then member, which read_stream consumes in that
        // order.
        read_stream(any.create_input_stream());
    }

    /**
     * Encodes both components into a fresh stream and reads it back under type_, so the returned
     * Any carries the union's own TypeCode.
     */
    public synchronized org.omg.CORBA.Any to_any()
        throws Invalid
    {
        org.omg.CORBA.Any any = orb_.create_any();
        org.omg.CORBA.portable.OutputStream _os = any.create_output_stream();
        write_stream(_os);

        any.read_value(_os.create_input_stream(), type_);

        return any;
    }

    public synchronized void destroy()
    {
        for(int i = 0; i < components_.length; i++)
        {
            if(components_[i] != null)
                components_[i].destroy();
        }
    }

    /**
     * The new union rebuilds its labels from type_. Copying currentDiscrIndex_ matters because a
     * later branch check then sees the same index and keeps the copied member instead of replacing
     * it. The cursor is not copied, so the copy starts at the discriminator.
     */
    public synchronized org.omg.CORBA.DynAny copy()
    {
        DynUnion unn = new DynUnion(type_);
        unn.currentDiscrIndex_ = currentDiscrIndex_;
        for(int i = 0; i < components_.length; i++)
        {
            if(components_[i] == null)
                unn.components_[i] = null;
            else
                unn.components_[i] = components_[i].copy();
        }
        return unn;
    }

    public synchronized org.omg.CORBA.DynAny current_component()
    {
        return components_[index_];
    }

    /**
     * The increment happens even when the result is false, so after the member the cursor sits at
     * 2, current_any returns null and inserts fail until seek or rewind. Arriving at 1 refreshes
     * the branch: insert_long(3) on the discriminator calls next(), which selects the member
     * labelled 3.
     */
    public synchronized boolean next()
    {
        if(++index_ >= components_.length)
        {
            return false;
        }

        if(index_ == 1)
            checkDiscriminatorAndSetMember();

        return true;
    }

    /**
     * Jumping straight to 1 does not re-check the discriminator, unlike next().
     */
    public synchronized boolean seek(int index)
    {
        if(index < 0 || index >= components_.length)
            return false;

        index_ = index;

        return true;
    }

    public synchronized void rewind()
    {
        index_ = 0;
    }

    /**
     * True only when the union has a default member and it is the branch currently selected.
     */
    public synchronized boolean set_as_default()
    {
        if(defaultIndex_ == -1 || currentDiscrIndex_ != defaultIndex_)
            return false;

        return true;
    }

    /**
     * Writes the default member's free label into the discriminator, selects that branch and
     * leaves the cursor on the member. Passing false, or a union without a default, changes
     * nothing.
     */
    public synchronized void set_as_default(boolean value)
    {
        if(!value)
            return;

        if(defaultIndex_ == -1)
            return;

        setDynAny(components_[0], memberLabels_[defaultIndex_]);
        checkDiscriminatorAndSetMember();
        index_ = 1;
    }

    public synchronized org.omg.CORBA.DynAny discriminator()
    {
        return components_[0];
    }

    public synchronized TCKind discriminator_kind()
    {
        return components_[0].type().kind();
    }

    /**
     * Refreshes the branch first, so a discriminator changed since the last step yields a member
     * of the matching type; null when no member applies.
     */
    public synchronized org.omg.CORBA.DynAny member()
    {
        checkDiscriminatorAndSetMember();

        return components_[1];
    }

    /**
     * Empty string when no branch is selected; null if the type lookup throws.
     */
    public synchronized String member_name()
    {
        String name = null;

        if(currentDiscrIndex_ == -1)
            return "";

        try
        {
            name = origType_.member_name(currentDiscrIndex_);
        }
        catch(BadKind ex)
        {
        }
        catch(Bounds ex)
        {
        }

        return name;
    }

    /**
     * Selects the first member whose name matches, writing its label into the discriminator and
     * moving the cursor onto the member; an unknown name changes nothing.
     */
    public synchronized void member_name(String member_name)
    {
        try
        {
            for(int i = 0; i < memberLabels_.length; i++)
            {
                if(member_name.equals(origType_.member_name(i)))
                {
                    setDynAny(components_[0], memberLabels_[i]);
                    checkDiscriminatorAndSetMember();
                    index_ = 1;
                    return;
                }
            }
        }
        catch(BadKind ex)
        {
        }
        catch(Bounds ex)
        {
        }
    }

    /**
     * tk_null stands for no active member.
     */
    public synchronized TCKind member_kind()
    {
        if(components_[1] != null)
            return components_[1].type().kind();

        return TCKind.tk_null;
    }

    /**
     * Delegates to the component at the cursor, so inserts and gets act on the discriminator or
     * member value; null past the end or when no member exists.
     */
    synchronized org.omg.CORBA.Any current_any()
    {
        if(index_ >= components_.length || components_[index_] == null)
            return null;

        return ((DynAny)components_[index_]).current_any_value();
    }

    /**
     * A union has no single value of its own, so a container whose cursor is on a union gets null
     * here and its inserts and gets at that position fail.
     */
    org.omg.CORBA.Any current_any_value()
    {
        return null;
    }

    synchronized void read_stream(org.omg.CORBA.portable.InputStream _is)
        throws Invalid
    {
        // The discriminator is read first and the branch chosen from it before the member, because
        // the member's type and presence depend on that value.
        if(components_[0] == null)
            throw new Invalid();

        ((DynAny)components_[0]).read_stream(_is);
        checkDiscriminatorAndSetMember();
        if(components_[1] != null)
            ((DynAny)components_[1]).read_stream(_is);
    }

    synchronized void write_stream(org.omg.CORBA.portable.OutputStream _os)
        throws Invalid
    {
        if(components_[0] == null)
            throw new Invalid();

        ((DynAny)components_[0]).write_stream(_os);
        if(components_[1] != null)
            ((DynAny)components_[1]).write_stream(_os);
    }

    /**
     * Starts from defaultIndex_ so a value matching no label selects the default member, or none.
     * With labels {1, 2} and no default, a value of 5 gives -1 and clears the member, while a
     * value of 2 gives index 1. The first matching label wins. An unchanged index keeps the
     * existing member and its contents; a changed one replaces it with a fresh member DynAny.
     */
    void checkDiscriminatorAndSetMember()
    {
        int unionIndex = defaultIndex_;
        try
        {
            org.omg.CORBA.Any any = components_[0].to_any();
            if(any != null)
            {
                long value = computeAny(any);
                for(int i = 0; i < memberLabels_.length; i++)
                {
                    if(memberLabels_[i] == value)
                    {
                        unionIndex = i;
                        break;
                    }
                }
            }
            if(unionIndex == currentDiscrIndex_)
                return;
            currentDiscrIndex_ = unionIndex;

            if(unionIndex != -1)
                components_[1] = orb_._OB_createDynAny(memberTypes_[unionIndex]);
            else
                components_[1] = null;
        }
        catch(Invalid ex)
        {
        }
    }

    /**
     * Inverse of computeAny: narrows a label back to the discriminator's kind; booleans become
     * true only for 1, enums are set by ordinal through DynEnum, and any other kind throws
     * RuntimeException.
     */
    void setDynAny(org.omg.CORBA.DynAny dyn, long value)
    {
        try
        {
            switch(((TypeCode)dyn.type())._OB_getOrigType().kind().value())
            {
            case TCKind._tk_short:
                dyn.insert_short((short)value);
                break;
            case TCKind._tk_long:
                dyn.insert_long((int)value);
                break;
            case TCKind._tk_ushort:
                dyn.insert_ushort((short)value);
                break;
            case TCKind._tk_ulong:
                dyn.insert_ulong((int)value);
                break;
            case TCKind._tk_boolean:
                dyn.insert_boolean(value == 1);
                break;
            case TCKind._tk_char:
                dyn.insert_char((char)value);
                break;
            case TCKind._tk_octet:
                dyn.insert_octet((byte)value);
                break;
            case TCKind._tk_enum:
                ((org.omg.CORBA.DynEnum)dyn).value_as_ulong((int)value);
                break;
            case TCKind._tk_longlong:
                dyn.insert_longlong(value);
                break;
            case TCKind._tk_ulonglong:
                dyn.insert_ulonglong(value);
                break;
            default:
                throw new RuntimeException("Invalid type kind");
            }
        }
        catch(InvalidValue ex)
        {
        }
    }

    /**
     * Widens a label or discriminator value to long for comparison. Unsigned kinds come through
     * signed Java types, so a ushort of 65535 becomes -1; since labels and discriminator values
     * take this same path, equal values still compare equal. An enum's ordinal is read as a ulong
     * from the Any's stream.
     */
    long computeAny(org.omg.CORBA.Any any)
    {
        switch(((TypeCode)any.type())._OB_getOrigType().kind().value())
        {
        case TCKind._tk_short:
            return (long)any.extract_short();
        case TCKind._tk_long:
            return (long)any.extract_long();
        case TCKind._tk_ushort:
            return (long)any.extract_ushort();
        case TCKind._tk_ulong:
            return (long)any.extract_ulong();
        case TCKind._tk_boolean:
            return any.extract_boolean() ? 1 : 0;
        case TCKind._tk_char:
            return (long)any.extract_char();
        case TCKind._tk_octet:
            return (long)any.extract_octet();
        case TCKind._tk_enum:
            return (long)any.create_input_stream().read_ulong();
        case TCKind._tk_longlong:
            return any.extract_longlong();
        case TCKind._tk_ulonglong:
            return any.extract_ulonglong();
        default:
            throw new RuntimeException("Invalid type kind");
        }
    }

    /**
     * Finds the label the default member uses: the largest value in the discriminator's range that
     * no member label holds. Example: short labels 32767 and 1 give 32766; an enum of three
     * members with labels 0 and 2 gives 1. If every value is taken, 0 is returned.
     */
    long computeDefaultValue(org.omg.CORBA.TypeCode discriminatorType)
    {
        long minValue = 0;
        long maxValue = 0;
        org.omg.CORBA.TypeCode tc =
            ((TypeCode)discriminatorType)._OB_getOrigType();
        long defaultValue = 0;

        switch(tc.kind().value())
        {
        case TCKind._tk_short:
            minValue = Short.MIN_VALUE;
            maxValue = Short.MAX_VALUE;
            break;
        case TCKind._tk_long:
            minValue = Integer.MIN_VALUE;
            maxValue = Integer.MAX_VALUE;
            break;
        case TCKind._tk_ushort:
            minValue = 0;
            maxValue = 65535;
            break;
        case TCKind._tk_ulong:
            minValue = 0;
            maxValue = Integer.MAX_VALUE;
            break;
        case TCKind._tk_boolean:
            minValue = 0;
            maxValue = 1;
            break;
        case TCKind._tk_char:
            minValue = 0;
            maxValue = 255;
            break;
        case TCKind._tk_enum:
            minValue = 0;
            try
            {
                maxValue = tc.member_count() - 1;
            }
            catch(BadKind ex)
            {
            }
            break;
        case TCKind._tk_longlong:
            minValue = Long.MIN_VALUE;
            maxValue = Long.MAX_VALUE;
            break;
        case TCKind._tk_ulonglong:
            minValue = 0;
            // Do this as the biggest possible positive value will be the biggest
            // possible value
            maxValue = Long.MAX_VALUE;
            break;
        default:
            throw new RuntimeException("Invalid type kind");
        }

        // Pick the highest value in range that no member label uses
        boolean found = false;
        int j = 0;
        // Scans downward so the first free value found is the largest.
        for(long i = maxValue; i >= minValue; i--)
        {
            found = true;

            // The inner loop stops as soon as a label equals i.
            for(j = 0; found && j < memberLabels_.length; j++)
            {
                if(memberLabels_[j] == i)
                    found = false;
            }

            if(found)
            {
                defaultValue = i;
                break;
            }
        }

        return defaultValue;
    }

}
