package com.fendalia.trinetwatch.ws.server;

import com.fendalia.trinetwatch.common.GUIServicesClient;
import com.fendalia.trinetwatch.common.GUIServicesInitializerBase;
import com.fendalia.trinetwatch.common.GUIServicesInitializerCorba;
import com.fendalia.trinetwatch.common.GUIServicesLogger;
import com.fendalia.trinetwatch.common.SnwGUIServices;
import com.fendalia.trinetwatch.common.SnwGUIServicesProvider;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.ws.common.SnwWsConstants;
import com.fendalia.trinetwatch.ws.common.SnwWsUtils;
import com.fendalia.trinetwatch.ws.common.resources.SnwResource;

import java.net.URI;
import java.util.Properties;

import javax.ws.rs.core.UriBuilder;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.omg.CORBA.SystemException;

import com.sun.net.httpserver.HttpServer;

/**
 * SnwWsServer serves the SNW Web Services resource over HTTP.  By default
 * its requests go to the GUIServices of a running server, reached through
 * the server's GUIAcceptor IOR file.
 *
 * <p>
 * Usage: SnwWsServer [acceptorRefFile [ORB arguments]]
 * <br>
 * The base URI comes from SNW_WS_SERVER_BASEURI (default
 * http://localhost:9991/) and its port from SNW_WS_SERVER_PORT; the
 * provider and resource classes may be named by
 * NW_WS_SERVICES_PROVIDER_CLASSNAME and NW_WS_SERVICES_RESOURCE_CLASSNAME
 * (system properties or environment variables).
 */
public class SnwWsServer implements SnwGUIServicesProvider,
    GUIServicesClient, SnwWsConstants {

  /** The GUIServices initializer. */
  private final GUIServicesInitializerBase initializer;

  /** The SNW GUI services, or null if not connected. */
  private volatile SnwGUIServices gs;

  /**
   * Constructor for the class SnwWsServer.
   * 
   * @param args the acceptor reference file, then the ORB arguments
   */
  public SnwWsServer(String[] args) {
    // Passing this makes this object the initializer's client; gs is only ever set through
    // setGUIServices.
    initializer = new GUIServicesInitializerCorba(this);
    if (args.length > 0) {
      // The first argument is also kept in the array handed to init below, so the ORB sees it
      // among its arguments.
      initializer.setAcceptorRefFile(args[0]);
    }
    initializer.init(args, null);
  }

  /**
   * Returns the GUIAcceptor IOR string.
   * 
   * @return null to read it from the acceptor reference file
   */
  @Override
  public String getAcceptorIORStr() {
    return null;
  }

  /**
   * Returns the SNW GUI services, connecting to the server first if not
   * connected.
   * 
   * @return the SNW GUI services
   */
  @Override
  public synchronized SnwGUIServices getSnwGUIServices() {
    // Synchronized so that concurrent requests start only one connection run; still returns null
    // if the run does not set gs.
    if (gs == null) {
      initializer.run();
    }
    return gs;
  }

  /**
   * Returns the show-debug flag.
   * 
   * @return false
   */
  @Override
  public boolean isShowDebug() {
    return false;
  }

  /**
   * Sets the GUIServices reference; a disconnect through it clears it, so
   * that the next request connects again.  The resource disconnects when a
   * call has failed, so the server may already have dropped the
   * connection.
   * 
   * @param gServices the GUIServices reference
   */
  @Override
  public void setGUIServices(GUIServices gServices) {
    gs = new GUIServicesLogger(gServices, 0) {
      @Override
      public void disconnect() {
        // Cleared before the remote call, so even a failed disconnect makes the next request
        // connect again.
        gs = null;
        try {
          super.disconnect();
        } catch (SystemException ex) {
          System.err.println("Unable to disconnect from server: "
              + ex.getClass().getName());
        }
      }
    };
  }

  /**
   * Starts serving the resource.
   * 
   * @param props the configuration properties, may be null
   * @param provider the SNW service provider
   * @return the HTTP server
   * @throws ClassNotFoundException if the resource class is not found
   */
  public static HttpServer start(Properties props,
      SnwGUIServicesProvider provider) throws ClassNotFoundException {
    // An unparsable base URI property falls back to the default base URI.
    URI baseUri = SnwWsUtils.getURI(SnwWsUtils.getProperty(props,
        SNW_WS_SERVER_BASEURI_PROP_KEY,
        SNW_WS_SERVER_BASEURI_DEFAULT.toString()));
    if (baseUri == null) {
      baseUri = SNW_WS_SERVER_BASEURI_DEFAULT;
    }
    // The port property overrides the base URI's port, and the URI's own port is the default.
    baseUri = UriBuilder.fromUri(baseUri).port(SnwWsUtils.getProperty(props,
        SNW_WS_SERVER_PORT_PROP_KEY, baseUri.getPort())).build();
    // The resource class may be overridden by name; by default it is SnwResource.
    final Class<?> resourceClass = Class.forName(SnwWsUtils
        .getServicesResourceClassName(props, SnwWsUtils
            .getBaseResourceClass().getName()));
    // The provider is set before the server is created, so the first request already finds it.
    SnwResource.setSnwGUIServicesProvider(provider);
    return JdkHttpServerFactory.createHttpServer(baseUri,
        new ResourceConfig(resourceClass));
  }

  /**
   * Connects to the server and serves the resource.
   * 
   * @param args the acceptor reference file, then the ORB arguments
   * @throws Exception if the provider or resource class cannot be created
   */
  public static void main(String[] args) throws Exception {
    final String providerClassName = SnwWsUtils.getServicesProviderClassName(
        null, null);
    final SnwGUIServicesProvider provider;
    if (providerClassName != null) {
      // A named provider is built with its no-argument constructor, and the command-line arguments
      // are not passed to it.
      provider = (SnwGUIServicesProvider) Class.forName(providerClassName)
          .newInstance();
    } else {
      provider = new SnwWsServer(args);
    }
    provider.getSnwGUIServices(); // connect before serving
    final HttpServer server = start(null, provider);
    // Reports the port the server is actually bound to, which may come from the port property
    // rather than the base URI.
    System.out.println("SNW Web Services started on port "
        + server.getAddress().getPort());
  }
}
