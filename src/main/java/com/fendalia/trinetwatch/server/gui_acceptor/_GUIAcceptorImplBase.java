package com.fendalia.trinetwatch.server.gui_acceptor;

/**
 * Server-side base using dynamic skeletons; subclasses supply newConnection and this class decodes
 * requests by name.
 */
public abstract class _GUIAcceptorImplBase extends org.omg.CORBA.DynamicImplementation implements com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor
{

  public _GUIAcceptorImplBase ()
  {
  }

  private final void opNewConnection (org.omg.CORBA.ServerRequest request)
  {
    org.omg.CORBA.NVList _list;
    // The argument list must be typed as a string before request.params, which fills it from the
    // incoming request.
    _list = _orb ().create_list (0);
    org.omg.CORBA.Any connectionString = _orb().create_any();
    connectionString.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));

    // Arguments are matched by position, so the empty name does not matter.
    _list.add_value("", connectionString, org.omg.CORBA.ARG_IN.value);
    request.params (_list);
    String __result;
    // Only valid after request.params has filled the Any.
    String __str = connectionString.extract_string();
    
    __result = newConnection(__str);
    // Send back the reply
    org.omg.CORBA.Any hcbResult = _orb().create_any();
    hcbResult.insert_string(__result);
    request.result(hcbResult);
  }

  // dispatch the CORBA request to the appropriate operation using a
  // binary search over the sorted operation names
  private static String[] operations = new String[] {
    "newConnection"};
    
  public final void invoke (org.omg.CORBA.ServerRequest request)
  {
      // do a binary search for the operation name and call the
      // operation we found
    int l = 0;
    // Half-open range [l, r); with one entry the first midpoint is 0.
    int r = operations.length;
    int cp = -1; 

    // search through the operations array breaking when/if we are found
    while (l < r) { 
    int m = (l+r)/2;
        cp = operations[m].compareTo(request.op_name());
        
        if (cp == 0) {
            // The case index is the position in operations, so adding a name means renumbering
            // these cases to the new sorted order.
            switch(m) {
              case 0:
                opNewConnection(request);
                return;
            }
        }
        else if (cp > 0) { 
            // to the left
            r = m;
        }
        else  { // cp < 0; to the right
           l = m+1;
         }
      } 
    
    // if we didn't find the operation, say so
    if (cp != 0) {
        // Reached when the name is absent; the loop exits with l == r.
        throw new org.omg.CORBA.BAD_OPERATION ();
    }
  }

  // Type-specific CORBA::Object operations
  static final String[] __ids = {
    "IDL:com/fendalia/trinetwatch/server/gui_acceptor/GUIAcceptor:1.0"};

  public String[] _ids ()
  {
    return __ids;
  }

}
