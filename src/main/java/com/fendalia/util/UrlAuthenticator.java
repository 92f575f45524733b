package com.fendalia.util;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Class UrlAuthenticator is an Authenticator (for URL connections and
 * other network requests) that takes the user name and password from a
 * PasswordAuthenticator.  Install it with 'Authenticator.setDefault()'.
 */
public class UrlAuthenticator extends Authenticator
{
  /** The source of the user name and password. */
  private final PasswordAuthenticator passwordAuthenticator;

  /**
   * Creates a URL authenticator.
   * @param passwordAuthenticator the source of the user name and password.
   */
  public UrlAuthenticator(PasswordAuthenticator passwordAuthenticator)
  {
    // Not checked here; a null source fails only when credentials are first requested.
    this.passwordAuthenticator = passwordAuthenticator;
  }

  /**
   * Called when a user name and password are needed.
   * @return The PasswordAuthentication object, or null if none.
   */
  protected PasswordAuthentication getPasswordAuthentication()
  {
    // Every request goes to the wrapped source; a null return supplies no credentials.
    return passwordAuthenticator.getPasswordAuthentication();
  }
}
