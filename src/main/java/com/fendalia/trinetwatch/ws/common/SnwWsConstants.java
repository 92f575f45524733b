package com.fendalia.trinetwatch.ws.common;

import java.net.URI;

/**
 * SnwWsConstants contains the Web Services server constants.
 * 
 */
public interface SnwWsConstants {

  /** The guiservices name. */
  final static String NAME = "guiservices";

  /** The guiservices path. */
  final static String PATH = "/" + NAME;

  /** The default SNW Web Services server base URI. */
  final static URI SNW_WS_SERVER_BASEURI_DEFAULT = SnwWsUtils
      .getURI("http://localhost:9991/");

  /**
   * The property/environment variable key for the SNW Web Services server base
   * URI.
   */
  static final String SNW_WS_SERVER_BASEURI_PROP_KEY = "SNW_WS_SERVER_BASEURI";

  /**
   * The property/environment variable key for the SNW Web Services server port
   * number.
   */
  static final String SNW_WS_SERVER_PORT_PROP_KEY = "SNW_WS_SERVER_PORT";

  /**
   * The property/environment variable key for the Services Provider class name.
   */
  static final String SNW_WS_SERVICES_PROVIDER_CLASSNAME_PROP_KEY = "NW_WS_SERVICES_PROVIDER_CLASSNAME";

  /**
   * The property/environment variable key for the Services Resource class name.
   */
  static final String SNW_WS_SERVICES_RESOURCE_CLASSNAME_PROP_KEY = "NW_WS_SERVICES_RESOURCE_CLASSNAME";
}
