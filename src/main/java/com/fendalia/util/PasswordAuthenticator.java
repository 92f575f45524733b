package com.fendalia.util;

import java.net.PasswordAuthentication;

/**
 * Class PasswordAuthenticator supplies a user name and password when
 * one is needed (see 'UrlAuthenticator').
 */
public abstract class PasswordAuthenticator
{
  /**
   * Creates a password authenticator.
   */
  public PasswordAuthenticator()
  {
  }

  /**
   * Returns the user name and password.
   * @return The PasswordAuthentication object, or null if none.
   */
  public abstract PasswordAuthentication getPasswordAuthentication();
}
