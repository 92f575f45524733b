/*
 * Turns a stringified CORBA object URL into an object reference for a given ORB. The constructor
 * records the lowercased scheme, and toObject then picks a resolver for that scheme: ior reads a
 * hex-encoded IOR; corbaloc builds an IOR from one or more protocol addresses plus an object key,
 * or resolves an initial reference for rir; corbaname first resolves a naming context as corbaloc
 * does, then calls resolve on it with the name after '#'. The older iioploc and iiopname schemes
 * are rewritten into the newer syntax and parsed again. Parsing state such as addresses_, key_,
 * fragmentStartIdx_ and rirURL_ is filled in during resolution, so the later steps depend on the
 * earlier ones running first.
 */
package com.veltania.CORBA;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DynAnyPackage.Invalid;
import org.omg.CORBA.DynAnyPackage.InvalidSeq;
import org.omg.CORBA.DynAnyPackage.InvalidValue;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.ORBPackage.InconsistentTypeCode;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.IIOP.ProfileBody;
import org.omg.IIOP.ProfileBodyHelper;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHelper;
import org.omg.IOP.TaggedProfile;

/**
 * Each instance holds one URL string, and its parse fields are written as toObject runs, so an
 * instance is not meant to resolve two URLs at once.
 */
class CorbaURL {

    /**
     * Fails at construction with BAD_PARAM when the string has no ':' at all, before any
     * scheme-specific checks.
     */
    public CorbaURL(String urlStr) {
        urlStr_ = urlStr;
        parseScheme();
    }

    /**
     * Dispatches on scheme_, which parseScheme stored in lower case, so "IOR:" and "ior:" resolve
     * the same way.
     */
    public org.omg.CORBA.Object toObject(ORB orb) {
        if (scheme_.equals(iorPrefix_)) {
            return IORToObject(orb);
        } else if (scheme_.equals(corbalocPrefix_)) {
            return CORBALOCToObject(orb);
        } else if (scheme_.equals(corbanamePrefix_)) {
            return CORBANAMEToObject(orb);
        }
        if (scheme_.equals(iiopPrefix_)) {
            return OBIIOPToObject(orb);
        }
        // Deprecated schemes are rewritten with toNewURLString and resolved by a fresh CorbaURL,
        // so the rewritten string goes through the full parsing again.
        if (scheme_.equals(iioplocPrefix_) || scheme_.equals(iiopnamePrefix_)) {
            String msg = new String("URL: use of deprecated scheme `");
            msg = msg + urlStr_ + "'";
            MessageViewer.instance().warning(msg);
            return new CorbaURL(toNewURLString()).toObject(orb);
        }

        // Reached for any scheme other than the six prefix constants.
        throw new BAD_PARAM("URL: unknown scheme name",
                            1330446345,
                            CompletionStatus.COMPLETED_NO);
    }

    private String toNewURLString() {
        int si = scheme_.length() + 3;

        if (si >= urlStr_.length()) {
            throw new BAD_PARAM("URL: incomplete, only scheme specified",
                                1330446345,
                                CompletionStatus.COMPLETED_NO);
        }

        boolean isName = scheme_.equals(iiopnamePrefix_);

        if (!isName && !scheme_.equals(iioplocPrefix_)) {
            throw new BAD_PARAM("URL: unknown scheme name",
                                1330446345,
                                CompletionStatus.COMPLETED_NO);
        }

        StringBuffer res = new StringBuffer(2 * urlStr_.length());

        res.append(isName ? corbanamePrefix_ : corbalocPrefix_);
        res.append(':');

        res.length();

        // The first '/' after the address list ends the addresses; everything after it is the key
        // or the stringified name.
        int slashIdx = urlStr_.indexOf('/', si);

        if (slashIdx == -1) {
            throw new BAD_PARAM("URL: missing key or stringified name",
                                1330446345,
                                CompletionStatus.COMPLETED_NO);
        }

        // This ':' together with the one above yields the "corbaloc::" or "corbaname::" form,
        // where the leading ':' is the short form of the iiop protocol.
        res.append(':');

        if (si == slashIdx) {
            MessageViewer.instance().warning("URL: " + "assigning deprecated default address of `localhost:9999'");
            res.append("localhost:9999");
        } else {
            for (int i = si; i < slashIdx; i++) {
                char c = urlStr_.charAt(i);
                res.append(c);
                // Each address after a comma also needs a leading ':' so that
                // parseSingleProtocolAddr sees it as an iiop address.
                if (c == ',') {
                    res.append(':');
                }
            }
        }

        if (isName) {
            // change the '/' to a '#'
            res.append('#');
            si = slashIdx + 1;
        } else {
            // leave the '/'
            si = slashIdx;
        }

        // For iioploc, si still points at the '/', so the key keeps its slash; for iiopname, the
        // text after the slash follows the '#'.
        res.append(urlStr_.substring(si));

        return res.toString();
    }

    private org.omg.CORBA.Object OBIIOPToObject(ORB orb) {
        String modifiedUrl =
                "http" + urlStr_.substring(iiopPrefix_.length());

        try {
            URL url = new URL(modifiedUrl);

            String host = url.getHost();
            if (host.length() == 0) {
                throw new BAD_PARAM("URL: no host specified",
                                    1330446344,
                                    CompletionStatus.COMPLETED_NO);
            }

            int port = url.getPort();
            // getPort returns -1 when the URL has no port, so an explicit port is required here,
            // unlike corbaloc addresses, which default to 2809.
            if (port == -1 || port > 65535) {
                throw new BAD_PARAM("URL: invalid port number",
                                    1330446344,
                                    CompletionStatus.COMPLETED_NO);
            }

            String key = null;

            // The key is the URL file part with its leading '/' removed; a file of "/" or ""
            // leaves key null and fails below.
            String file = url.getFile();
            if (file.length() > 1) {
                key = file.substring(1);
            }
            if (key == null || key.length() == 0) {
                throw new BAD_PARAM("URL: missing key",
                                    1330446344,
                                    CompletionStatus.COMPLETED_NO);
            }

            // The key string is handed over as is, without percent-unescaping.
            return INS.getInetObject(orb, host, port, key, "");
        } catch (MalformedURLException e) {
            throw new BAD_PARAM("URL: malformed",
                                1330446346,
                                CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * Resolves the naming context through CORBALOCToObject, which also sets fragmentStartIdx_ to
     * the index of '#' or -1, and then resolves the name after the '#' on that context.
     */
    private org.omg.CORBA.Object CORBANAMEToObject(ORB orb) {
        org.omg.CORBA.Object nc = CORBALOCToObject(orb);

        // With no '#', the URL names the context itself, and it is returned without a resolve
        // call.
        if (fragmentStartIdx_ == -1) {
            return nc;
        }
        try {
            // A '#' as the last character leaves an empty name, which is rejected.
            if ((fragmentStartIdx_ + 1) >= urlStr_.length()) {
                throw new BAD_PARAM("corbaname: stringified name is missing",
                                    1330446345,
                                    CompletionStatus.COMPLETED_NO);
            }

            // Builds the NameComponent struct type with string fields id and kind, and an
            // unbounded sequence of it, to describe the argument of resolve for the dynamic
            // invocation.
            StructMember[] members = new StructMember[2];

            members[0] = new StructMember();
            members[0].name = "id";
            members[0].type = orb.create_string_tc(0);
            members[1] = new StructMember();
            members[1].name = "kind";
            members[1].type = orb.create_string_tc(0);

            org.omg.CORBA.TypeCode tc = orb.create_struct_tc("IDL:omg.org/CosNaming/NameComponent:1.0",
                                               "NameComponent",
                                               members);
            org.omg.CORBA.TypeCode seqTc = orb.create_sequence_tc(0, tc);

            // The name is unescaped, then narrowed to bytes by strToKey, so every unescaped
            // character must be at most 255.
            String strName =
                    unescapeURL(urlStr_, fragmentStartIdx_ + 1, -1);
            byte[] snarray = strToKey(strName);

            IIOPNameParser parser = new IIOPNameParser(snarray);
            if (!parser.isValid()) {
                throw new BAD_PARAM("URL: stringified name is invalid",
                                    1330446345,
                                    CompletionStatus.COMPLETED_NO);
            }

            // The parser returns id and kind values in alternating order, so each pair becomes one
            // struct; for "a.b/c" the array would be {"a","b","c",""}, giving two components.
            String[] ids = parser.getContents();

            org.omg.CORBA.Any[] anys = new org.omg.CORBA.Any[ids.length / 2];
            for (int i = 0; i < ids.length; i += 2) {
                org.omg.CORBA.DynAny ds = orb.create_dyn_struct(tc);
                ds.insert_string(ids[i]);
                ds.insert_string(ids[i + 1]);
                anys[i / 2] = ds.to_any();
            }

            org.omg.CORBA.DynSequence seq = orb.create_dyn_sequence(seqTc);
            seq.length(anys.length);
            seq.set_elements(anys);

            // A dynamic invocation of resolve on the context is used, so no CosNaming stubs are
            // needed.
            org.omg.CORBA.Request req = nc._request("resolve");
            org.omg.CORBA.Any inAny = req.add_in_arg();
            org.omg.CORBA.Any seqAny = seq.to_any();
            // Copies the sequence value into the request's in-argument by way of a marshalled
            // stream, after which the DynSequence is no longer needed and is destroyed.
            inAny.read_value(seqAny.create_input_stream(), seqAny.type());
            seq.destroy();
            // The return type must be set to an object reference before invoke so that
            // return_value can be extracted as an Object.
            req.set_return_type(orb.get_primitive_tc(TCKind.tk_objref));
            try {
                req.invoke();
                // Any user or system exception in the reply, such as a name not found, ends in the
                // same BAD_PARAM as a SystemException thrown by invoke.
                if (req.env().exception() == null) {
                    return req.return_value().extract_Object();
                }
            } catch (SystemException e) {
                // fall through, below
            }

            throw new BAD_PARAM("URL: corbaname evaluation error",
                                1330446346,
                                CompletionStatus.COMPLETED_NO);
        } catch (InconsistentTypeCode e) {
            // The DynAny and TypeCode exceptions here come from building the request locally, not
            // from the URL text, so they are reported as INTERNAL rather than BAD_PARAM.
            throw new INTERNAL("URL: corbaname evaluation error",
                               1330446346,
                               CompletionStatus.COMPLETED_NO);
        } catch (InvalidValue e) {
            throw new INTERNAL("URL: corbaname evaluation error",
                               1330446346,
                               CompletionStatus.COMPLETED_NO);
        } catch (Invalid e) {
            throw new INTERNAL("URL: corbaname evaluation error",
                               1330446346,
                               CompletionStatus.COMPLETED_NO);
        } catch (InvalidSeq e) {
            throw new INTERNAL("URL: corbaname evaluation error",
                               1330446346,
                               CompletionStatus.COMPLETED_NO);
        } catch (BAD_OPERATION e) {
            throw new INTERNAL("URL: corbaname evaluation error",
                               1330446346,
                               CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * Parses the address list first, then the key, and returns either an initial reference (rir)
     * or an object built from an IOR with one IIOP profile for each address.
     */
    private org.omg.CORBA.Object CORBALOCToObject(ORB orb) {
        int keyStartIdx = parseCORBALOCAddresses();

        if (addresses_.size() == 0) {
            throw new BAD_PARAM("URL: no protocol address",
                                1330446345,
                                CompletionStatus.COMPLETED_NO);
        }

        String keyStr =  null;

        // The branch that is taken depends on the delimiter found after the addresses: none or '#'
        // means no key was written, and '/' means a key follows.
        if (keyStartIdx == -1 || urlStr_.charAt(keyStartIdx) != '/') {
            if (keyStartIdx != -1 && urlStr_.charAt(keyStartIdx) != '#') {
                // no key specified
            } else {
                fragmentStartIdx_ = keyStartIdx;

                // Only rir and corbaname get a default key of "NameService"; a plain corbaloc with
                // no key gets "" and is rejected by the length check below.
                keyStr = (!rirURL_ &&
                        !scheme_.equals(corbanamePrefix_))? "" :
                         "NameService";

                key_ = strToKey(keyStr);
            }
        } else {
            // We've got `/'.
            keyStartIdx++;
            // parseKey stores the unescaped key bytes in key_ and returns the index of '#' or -1.
            fragmentStartIdx_ = parseKey(keyStartIdx);

            if (fragmentStartIdx_ == -1) {
                // keyStr keeps the escaped text; only key_ holds the unescaped bytes.
                keyStr = urlStr_.substring(keyStartIdx);
            } else {
                keyStr = urlStr_.substring(keyStartIdx, fragmentStartIdx_);
            }
        }

        // Rejects an empty key, for example "corbaloc:iiop:host/" or a corbaloc with no '/'.
        if (keyStr.length() == 0) {
            throw new BAD_PARAM("URL: no key specified",
                                1330446345,
                                CompletionStatus.COMPLETED_NO);
        }

        // rirURL_ is set whenever any address in the list was rir:, and in that case no IOR is
        // built at all.
        if (rirURL_) {
            try {
                // The raw key text is used here as the initial reference name, for example
                // "NameService" in "corbaloc:rir:/NameService".
                return orb.resolve_initial_references(keyStr);
            } catch (InvalidName ex) {
                throw new BAD_PARAM("URL: invalid initial reference token",
                                    1330446345,
                                    CompletionStatus.COMPLETED_NO);
            }
        }

        // The IOR has an empty type id, and its profiles array is indexed the same way as
        // addresses_, so each URLAddr fills its own slot.
        IOR ior = new IOR();
        ior.type_id = "";
        ior.profiles = new TaggedProfile[addresses_.size()];
        for (int i = 0; i < addresses_.size(); i++) {
            URLAddr addr = (URLAddr)addresses_.elementAt(i);
            addr.setProfile(ior, i, key_);
        }

        return orb._OB_createObject(ior);
    }

    /**
     * The key runs from keyStartIdx up to the first '#' after it, or to the end of the string.
     */
    private int parseKey(int keyStartIdx) {
        int fragmentPrefixIdx = urlStr_.indexOf('#', keyStartIdx);

        int endKey =
            (fragmentPrefixIdx != -1) ?
                fragmentPrefixIdx : urlStr_.length();

        key_ = strToKey(unescapeURL(urlStr_, keyStartIdx, endKey));
        return fragmentPrefixIdx;
    }

    /**
     * Maps each character to one byte of the same value; characters 128 to 255 end up as negative
     * Java bytes but keep their bit pattern, and any character above 255 is rejected.
     */
    private byte[] strToKey(String str) {
        byte[] retval = new byte[str.length()];
        int i;

        for (i = 0; i < retval.length; i++) {
            if (str.charAt(i) > 255) {
                throw new BAD_PARAM("URL: key string characters out of range",
                                    1330446345,
                                    CompletionStatus.COMPLETED_NO);
            }
            retval[i] = (byte)str.charAt(i);
        }

        return retval;
    }

    /**
     * Returns the index in urlStr_ of the '/' or '#' that ends the address list, or -1 when the
     * string ends first, and fills addresses_ as it goes.
     */
    private int parseCORBALOCAddresses() {
        // Skips the scheme and its ':'; for "corbaloc:iiop:h/k" the scheme length is 8, so parsing
        // starts at index 9.
        int sIdx = scheme_.length() + 1;

        if (sIdx >= urlStr_.length()) {
            throw new BAD_PARAM("URL: incomplete, only scheme specified",
                                1330446345,
                                CompletionStatus.COMPLETED_NO);
        }
        // Reset before parsing because parseSingleProtocolAddr only ever sets this flag to true.
        rirURL_ = false;
        String s = urlStr_.substring(sIdx);

        // The delimiters are returned as tokens so that commas can be skipped and '/' or '#' can
        // stop the address scan.
        StringTokenizer st = new StringTokenizer(s, ",/#", true);
        int keyStartIdx = -1;

        addresses_ = new Vector();

        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals(",")) {
                // skip here
            } else {
                if (token.equals("#") || token.equals("/")) {
                    // The index is taken by searching for that character from the start of the
                    // whole URL string, not from the tokenizer's position.
                    keyStartIdx = urlStr_.indexOf(token.charAt(0));
                    break;
                }
                URLAddr addr = parseSingleProtocolAddr(token);
                addresses_.addElement(addr);
            }
        }

        return keyStartIdx;
    }

    /**
     * The text after "ior:" must be hex digits encoding a CDR encapsulation of an IOR.
     */
    private org.omg.CORBA.Object IORToObject(ORB orb) {
        // asciiToOctets returns null for text that cannot be decoded, and that is checked just
        // below.
        byte[] buffer = HexConverter.asciiToOctets(
            urlStr_ ,
            iorPrefix_.length() + 1//+ 1 for :
            );
        if (buffer == null) {
            throw new BAD_PARAM("URL: invalid",
                                1330446345,
                                CompletionStatus.COMPLETED_NO);
        }
        try {
            InputStream input = new InputStream(buffer);
            // The first octet of the encapsulation gives the byte order, and it must be read
            // before the IOR fields.
            input._OB_readEndian();
            return orb._OB_createObject(IORHelper.read(input));
        } catch (SystemException e) {
            // The Helper might throw CORBA::MARSHAL, etc.
            throw e;
        } catch (RuntimeException e) {
            // Other runtime errors while reading, such as running past the end of the buffer, are
            // reported as an invalid URL.
            throw new BAD_PARAM("URL: invalid",
                                1330446345,
                                CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * The scheme is everything before the first ':' in lower case, so "corbaloc:iiop:h/k" gives
     * "corbaloc".
     */
    private void parseScheme() {
        int i = urlStr_.indexOf(':');

        if (i == -1) {
            throw new BAD_PARAM("URL: no scheme specified",
                                1330446346,
                                CompletionStatus.COMPLETED_NO);
        }

        scheme_ = urlStr_.substring(0, i).toLowerCase();
    }

    /**
     * Also records in rirURL_ that an rir address was seen, which later makes CORBALOCToObject
     * skip building an IOR.
     */
    URLAddr parseSingleProtocolAddr(String addrStr) {
        URLAddr urlAddr = null;

        // Unescaping happens before the prefix test, so an escaped protocol name is still
        // recognised.
        addrStr = unescapeURL(addrStr, 0, -1);

        // An address beginning with ':' is the short form of "iiop:".
        if (addrStr.startsWith(iiopProt_) ||
            addrStr.startsWith(iiopProtColon_)) {
            urlAddr = new IIOPAddr(addrStr);
        } else if (addrStr.startsWith(rirProt_)) {
            rirURL_ = true;
            urlAddr = new RIRAddr(addrStr);
        } else {
            throw new BAD_PARAM("URL: unknown protocol",
                                1330446345,
                                CompletionStatus.COMPLETED_NO);
        }

        return urlAddr;
    }

    /**
     * When end is -1 the decoding runs to the end of str; each %XY becomes one character, for
     * example "a%2Fb" becomes "a/b", since x is 2 and y is 15, giving 0x2F.
     */
    public String unescapeURL(String str, int start, int end) {
        if (end == -1) {
            end = str.length();
        }

        // Each escape shrinks three characters to one, so the output never exceeds the input
        // range, and only the first bufIdx characters are used.
        char[] buf = new char[end - start];
        int bufIdx = 0;

        for (int i = start; i < end; i++) {
            char c = str.charAt(i);
            if (c == '%') {
                // Two hex digits must follow '%' inside the range, so a trailing "%4" fails.
                if ((i + 2) >= end) {
                    throw new BAD_PARAM("URL: bad escape sequence length",
                                        1330446344,
                                        CompletionStatus.COMPLETED_NO);
                }
                int x = Character.digit(str.charAt(++i), 16);
                int y = Character.digit(str.charAt(++i), 16);
                if (x == -1 || y == -1) {
                    throw new BAD_PARAM("URL: escape sequence contains " +
                                        "invalid characters",
                                        1330446346,
                                        CompletionStatus.COMPLETED_NO);
                }
                // The character value comes from the high digit shifted left by four, ORed with
                // the low digit, so it always falls between 0 and 255.
                c = (char)((x << 4) | y);
            }

            buf[bufIdx++] = c;
        }

        return new String(buf, 0, bufIdx);
    }

    /**
     * The complete URL as given; all parse indices, such as fragmentStartIdx_, refer to positions
     * in it.
     */
    private String urlStr_;
    private String scheme_;
    /**
     * Holds the URLAddr objects in the order written, rebuilt on each call to
     * parseCORBALOCAddresses.
     */
    private Vector addresses_;
    /**
     * Object key bytes placed in every IIOP profile, set by parseKey or by the default-key branch.
     */
    private byte[] key_;
    /**
     * Index of '#' in urlStr_, or -1, written by CORBALOCToObject and read by CORBANAMEToObject.
     */
    private int fragmentStartIdx_;
    /**
     * True once any rir: address has been parsed from the current URL.
     */
    private boolean rirURL_;

    private final static String iorPrefix_ = "ior";
    private final static String corbalocPrefix_ = "corbaloc";
    private final static String corbanamePrefix_ = "corbaname";
    private final static String iiopPrefix_ = "iiop";
    private final static String iioplocPrefix_ = "iioploc";
    private final static String iiopnamePrefix_ = "iiopname";

    /**
     * Protocol prefixes within a corbaloc address list; an empty protocol before ':' means iiop.
     */
    private final static String iiopProt_ = "iiop:";
    private final static String iiopProtColon_ = ":";
    private final static String rirProt_ = "rir:";

    /**
     * One parsed protocol address within a corbaloc list, able to write its own profile into a
     * given slot of an IOR.
     */
    public abstract static class URLAddr {
        public abstract String getProtocolName();
        public abstract void setProfile(IOR ior, int index, byte[] key);
    }

    /**
     * Parses "[iiop]:[X.Y@]host[:port]"; for example ":1.2@host:2000" gives version 1.2, host
     * "host" and port 2000.
     */
    public static class IIOPAddr extends URLAddr {
        public IIOPAddr(String addrStr) {
            int addrLen = addrStr.length();
            // The text after the protocol starts at index 1 for the ':' short form or at 5 for
            // "iiop:".
            int startIdx =
                (addrStr.charAt(0) == iiopProtColon_.charAt(0)) ?
                 iiopProtColon_.length() : iiopProt_.length();

            // A missing version part means version 1.0.
            int atIdx = addrStr.indexOf('@', startIdx);

            if (atIdx == -1) {
                major_ = 1;
                minor_ = 0;
            } else {
                // The dot is searched from the start of the version, so the version must come
                // before the '@'.
                int dotIdx = addrStr.indexOf('.', startIdx);
                if (dotIdx == -1) {
                    throw new BAD_PARAM("URL: iiop version must be " +
                                        "of the form `X.Y@'",
                                        1330446346,
                                        CompletionStatus.COMPLETED_NO);
                }
                try {
                    major_ =
                        Integer.parseInt(addrStr.substring(startIdx, dotIdx));
                    minor_ =
                        Integer.parseInt(addrStr.substring(dotIdx + 1, atIdx));

                    // Both parts must fit in an octet, and the major version must be at least 1.
                    if (major_ < 1 || major_ > 255 ||
                        minor_ < 0 || minor_ > 255) {
                        throw new BAD_PARAM("URL: iiop version invalid",
                                            1330446346,
                                            CompletionStatus.COMPLETED_NO);
                    }
                } catch (NumberFormatException e) {
                    throw new BAD_PARAM("URL: iiop version format error",
                                        1330446346,
                                        CompletionStatus.COMPLETED_NO);
                }
                // Moves past the '@' so that the host starts right after it.
                startIdx = atIdx + 1;
            }

            // Rejects an address that ends after the version or that has a port but no host, such
            // as ":1.0@:2000".
            if (startIdx >= addrLen || addrStr.charAt(startIdx) == ':') {
                // no host specified
                throw new BAD_PARAM("URL: iiop host must be specified",
                                    1330446346,
                                    CompletionStatus.COMPLETED_NO);
            }

            // The host is everything up to the first ':' that follows, so a bracketed IPv6 literal
            // is not handled apart from other hosts.
            int portIdx = addrStr.indexOf(':', startIdx);

            host_ = addrStr.substring(startIdx,
                                      (portIdx == -1)? addrLen : portIdx);

            if (portIdx == -1) {
                // An address without ':' uses the default port.
                port_ =  DEFAULT_PORT;
            } else {
                String s = addrStr.substring(portIdx + 1, addrLen);
                try {
                    port_ =  Integer.parseInt(s);
                    // Out-of-range ports take the same path as non-numeric ones, so both give the
                    // same error.
                    if (port_ < 0 || port_ > 65535) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    throw new BAD_PARAM("URL: iiop bad port number " + s,
                                        1330446346,
                                        CompletionStatus.COMPLETED_NO);
                }
            }
        }

        public String getProtocolName() {
            return iiopProtColon_;
        }

        /**
         * Encodes an IIOP profile body and stores it as a tagged profile in the given slot; the
         * version written is always 1.0, whatever version the address gave.
         */
        public void setProfile(IOR ior, int index, byte[] key) {
            ProfileBody profile = new ProfileBody();
            profile.iiop_version = new org.omg.IIOP.Version();
            profile.iiop_version.major = 1;
            profile.iiop_version.minor = 0;
            profile.host = host_;
            // The CDR port is an unsigned short stored in a Java short, so ports from 32768 upward
            // wrap to negative values; 40000 becomes 40000 - 65536 = -25536.
            if (port_ >= 32768) {
                profile.port = (short)(port_ - 65535 - 1);
            } else {
                profile.port = (short)port_;
            }

            profile.object_key = key;

            ior.profiles[index] = new TaggedProfile();
            ior.profiles[index].tag = org.omg.IOP.TAG_INTERNET_IOP.value;
            OutputStream output = new OutputStream();
            // The profile data is itself an encapsulation, so it starts with the byte-order flag.
            output._OB_writeEndian();
            ProfileBodyHelper.write(output, profile);
            // Only the _OB_count() bytes that were written are copied into profile_data.
            int length = output._OB_count();
            byte[] pd = new byte[length];
            System.arraycopy(output._OB_buffer(), 0,
                             pd, 0, length);
            ior.profiles[index].profile_data = pd;
        }

        private int major_;
        private int minor_;
        private String host_;
        private int port_;

        /**
         * Port used when an iiop address gives none.
         */
        public static final int DEFAULT_PORT = 2809;
    }

    /**
     * Stands for the rir: protocol, which names no host and has the ORB resolve the key as an
     * initial reference name.
     */
    public static class RIRAddr extends URLAddr {
        public RIRAddr(String addrStr) {
            super();
            // Since the text already starts with "rir:", any extra character means an address was
            // given, and that is rejected.
            if (addrStr.length() > rirProt_.length()) {
                throw new BAD_PARAM("rir: protocol does not allow an address",
                                    1330446346,
                                    CompletionStatus.COMPLETED_NO);
            }
        }

        public String getProtocolName() {
            return rirProt_;
        }

        /**
         * CORBALOCToObject returns by way of resolve_initial_references whenever an rir address
         * was parsed, so it does not reach profile building for this class.
         */
        public void setProfile(IOR ior, int index, byte[] key) {
            throw new INTERNAL("rir: internal evaluation failure",
                               1330446346,
                               CompletionStatus.COMPLETED_NO);
        }
    }
}
