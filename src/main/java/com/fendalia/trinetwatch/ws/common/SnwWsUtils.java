package com.fendalia.trinetwatch.ws.common;

import com.fendalia.trinetwatch.common.GUIServicesDefines;
import com.fendalia.trinetwatch.ws.common.resources.SnwResource;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;

/**
 * SnwWsUtils provides Web Services utility methods.
 * 
 */
public class SnwWsUtils implements GUIServicesDefines, SnwWsConstants {

  /**
   * Returns the base Resource class.
   * 
   * @return the base Resource class
   */
  public static Class<?> getBaseResourceClass() {
    // Also the default resource class when no resource class name is configured.
    return SnwResource.class;
  }

  /**
   * Return a human-readable name for the specified method.
   * 
   * @param method the method
   * @param appendParams true to append the parameters
   * @param sb string buffer
   * @return a human-readable name
   */
  private static String getName(final Method method,
      final boolean appendParams, final StringBuilder sb) {
    // Appends to sb and returns the whole buffer, so the caller must clear sb between uses, as
    // testResource does.
    sb.append(method.getName());
    if (appendParams) {
      sb.append("(");
      getParameterTypes(method, sb);
      sb.append(")");
    }
    return sb.toString();
  }

  /**
   * Parses the parameter information text into the specified holders.
   * 
   * @param text the parameter information text, values separated by ';'
   * @param totalInSecs the holder for the first value
   * @param timeInSecs the holder for the second value
   * @param numValues the holder for the number of values
   */
  public static void getParameterInformation(String text,
      LongHolder totalInSecs, LongHolder timeInSecs, IntHolder numValues) {
    // The limit of 3 keeps any further semicolons in the last piece, where they make the int parse
    // fail. For example "120;30;4" gives 120, 30 and 4. Fewer than three pieces throws
    // ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
    final String[] splits = text.split(";", 3);
    totalInSecs.value = Long.parseLong(splits[0]);
    timeInSecs.value = Long.parseLong(splits[1]);
    numValues.value = Integer.parseInt(splits[2]);
  }

  /**
   * Returns the parameter information as a text string.
   * 
   * @param totalInSecs the holder for the first value
   * @param timeInSecs the holder for the second value
   * @param numValues the holder for the number of values
   * @return the parameter information as a text string
   */
  public static String getParameterInformationText(LongHolder totalInSecs,
      LongHolder timeInSecs, IntHolder numValues) {
    // Produces the same "total;time;count" layout that getParameterInformation parses, for example
    // "120;30;4".
    return new StringBuilder(String.valueOf(totalInSecs.value)).append(";")
        .append(timeInSecs.value).append(";").append(numValues.value)
        .toString();
  }

  /**
   * Get the specified method's parameter types
   * 
   * @param method the method
   * @param sb the string builder
   * @return the parameter type names
   */
  private static String getParameterTypes(final Method method,
      final StringBuilder sb) {
    // Simple names joined by ", ", so a method taking a String and an int gives "String, int".
    Class<?>[] paramTypes = method.getParameterTypes();
    for (int i = 0; i < paramTypes.length; i++) {
      if (i != 0) {
        sb.append(", ");
      }
      sb.append(paramTypes[i].getSimpleName());
    }
    return sb.toString();
  }

  /**
   * Returns the path segment.
   * 
   * @param method the method
   * @return the path segment
   */
  private static String getPath(Method method) {
    Path path = method.getAnnotation(Path.class);

    /* Return the path if there is an annotation */
    if (path != null) {
      return path.value();
    }
    return null;
  }

  /**
   * Returns the specified property.
   * 
   * @param props the properties, may be null
   * @param propKey the property key
   * @param propDef the default value
   * @return the property value
   */
  public static int getProperty(Properties props, String propKey, int propDef) {
    // The default is returned when the key is found nowhere or its value is not a valid int.
    int value = propDef;
    try {
      String propVal = getProperty(props, propKey, null);
      if (propVal != null) {
        value = Integer.parseInt(propVal);
      }
    } catch (Exception ignored) {
    }
    return value;
  }

  /**
   * Returns the specified property.
   * 
   * @param props the properties, may be null
   * @param propKey the property key
   * @param propDef the default value
   * @return the property value
   */
  public static String getProperty(Properties props, String propKey,
      String propDef) {
    // Lookup order is the given properties, then system properties, then environment variables; an
    // exception from any lookup is ignored and the search ends with whatever was found so far,
    // falling back to the default.
    String value = null;
    try {
      value = props == null ? null : props.getProperty(propKey);
      if (value == null) {
        value = System.getProperty(propKey);
      }
      if (value == null) {
        value = System.getenv(propKey);
      }
    } catch (Exception ignored) {
    }
    if (value == null) {
      value = propDef;
    }
    return value;
  }

  /**
   * Get the list value for the specified property set string.
   * 
   * @param str the property set string
   * @return the list values for the property set string
   */
  public static String[] getQuotedListValues(final String str) {
    // Splits the same way as ClientTest.getListValues; null or empty input gives an empty array.
    String quoted = str;

    // return the empty array if the string is null or zero length
    if (quoted == null || quoted.length() == 0) {
      return new String[] {};
    }

    // return if the string is not quoted
    if (quoted.startsWith("\"") == false || quoted.endsWith("\"") == false) {
      return new String[] { quoted };
    }

    // remove the quotes
    quoted = quoted.substring(1, quoted.length() - 1);

    // separate the values
    return quoted.split("\" *, *\"");
  }

  /**
   * Returns the Services Provider class name.
   * 
   * @param props the configuration properties, may be null
   * @param defClassName the default class name
   * @return the Services Provider class name
   */
  public static String getServicesProviderClassName(Properties props,
      String defClassName) {
    return getProperty(props,
        SNW_WS_SERVICES_PROVIDER_CLASSNAME_PROP_KEY, defClassName);
  }

  /**
   * Returns the Services Resource class name.
   * 
   * @param props the configuration properties, may be null
   * @param defClassName the default class name
   * @return the Services Resource class name
   */
  public static String getServicesResourceClassName(Properties props,
      String defClassName) {
    return getProperty(props,
        SNW_WS_SERVICES_RESOURCE_CLASSNAME_PROP_KEY, defClassName);
  }

  /**
   * Returns an URI for the specified URI string.
   * 
   * @param uriStr the URI string
   * @return an URI or null
   */
  public static URI getURI(final String uriStr) {
    // Only a syntax error is turned into null; a null string still throws NullPointerException
    // from the URI constructor.
    try {
      return new URI(uriStr);
    } catch (URISyntaxException ignored) {
    }
    return null;
  }

  /**
   * Builds a URI using the specified parameters.
   * 
   * @param baseUri the base URI
   * @param clazz the Class
   * @param method the method name
   * @param params the parameters
   * @return the URI
   */
  public static URI getURI(final URI baseUri, final Class<?> clazz,
      final String method, Object... params) {
    // The path comes from the Path annotation of the named method, and params fill its template
    // variables in order.
    return UriBuilder.fromUri(baseUri).path(clazz, method).build(params);
  }

  /**
   * Builds a URI using the specified parameters.
   * 
   * @param baseUri the base URI
   * @param method the method
   * @param params the parameters
   * @return the URI
   */
  public static URI getURI(final URI baseUri, final Method method,
      Object... params) {
    return UriBuilder.fromUri(baseUri).path(method).build(params);
  }

  /**
   * Builds a URI using the specified parameters.
   * 
   * @param uri the base URI
   * @param paths the paths
   * @param params the parameters
   * @return the URI
   */
  public static URI getURI(URI uri, String paths, Object... params) {
    return UriBuilder.fromUri(uri).path(paths).build(params);
  }

  /**
   * Returns the URI for Web Application Description Language (WADL).
   * 
   * @param baseUri the base URI
   * @return the URI
   */
  public static URI getWadlURI(URI baseUri) {
    // Built with no template parameters, so the path must not contain template variables.
    return getURI(baseUri, "/application.wadl");
  }

  /**
   * Returns the SNW Web Services server URI using the specified configuration
   * properties.
   * 
   * @param props the configuration properties, may be null
   * @return the SNW Web Services server URI
   */
  public static URI getWsURI(Properties props) {
    URI uri = null;
    String baseuri = getProperty(props,
        SNW_WS_SERVER_BASEURI_PROP_KEY, null);
    // A missing or unparsable base URI falls back to the default.
    if (baseuri == null || (uri = getURI(baseuri)) == null) {
      uri = SNW_WS_SERVER_BASEURI_DEFAULT;
    }
    return getWsURI(uri);
  }

  /**
   * Returns the SNW Web Services server URI.
   * 
   * @param uri the base URI
   * @return the SNW Web Services server URI
   */
  public static URI getWsURI(final URI uri) {
    return getURI(uri, PATH);
  }

  /**
   * Returns whether the GET annotation is present on the specified method.
   * 
   * @param method the method
   * @return true if the GET annotation is present
   */
  private static boolean hasGet(final Method method) {

    /* Return true if there is a GET annotation */
    if (method.getAnnotation(GET.class) != null) {
      return true;
    }
    return false;
  }

  /**
   * Test the specified resource.
   * 
   * @param clazz the resource class
   * @return true, if the resource passes
   */
  public static boolean testResource(final Class<?> clazz) {
    boolean failed = false;

    final StringBuilder sb = new StringBuilder();
    ArrayList<String> allMethods = new ArrayList<String>();

    // getMethods includes inherited public methods, so GET methods declared in superclasses are
    // checked too.
    for (Method method : clazz.getMethods()) {
      if (hasGet(method)) {
        // Every non-Response GET method is reported before returning, rather than stopping at the
        // first one.
        if (Response.class.equals(method.getReturnType()) == false) {
          failed = true;
          System.err.println(method.getName() + " does not return a Response");
        }
        // The path is padded to 60 characters so the sorted listing reads as columns; a method
        // without a Path annotation shows "null".
        String fields =
            String.format("%-60s%s", getPath(method),
                getName(method, true, sb));
        sb.setLength(0);
        allMethods.add(fields);
      }
    }

    if (failed) {
      // The listing is printed only when every GET method passes.
      return false;
    }

    // Sorts by path first, because the path is the leading column.
    Collections.sort(allMethods);
    for (final String methodStr : allMethods) {
      System.out.println(methodStr);
    }
    return true;
  }
}
