// Stand-in for the commercial ORB's com.veltania.CORBA.ORBSingleton: the glassfish ORB singleton
// (selected through the "org.omg.CORBA.ORBSingletonClass" property; TypeCodes and Anys).
package com.veltania.CORBA;

/**
 * Singleton ORB (TypeCode and Any factory) of the commercial ORB's names.
 */
public class ORBSingleton extends com.sun.corba.ee.impl.orb.ORBSingleton
{
}
