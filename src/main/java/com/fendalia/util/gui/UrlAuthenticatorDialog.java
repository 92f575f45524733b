package com.fendalia.util.gui;

import com.fendalia.util.PasswordAuthenticator;
import com.fendalia.util.UrlAuthenticator;

import java.awt.Component;
import java.awt.GridLayout;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Class UrlAuthenticatorDialog installs the authenticator used for
 * network requests that need a user name and password, either a given
 * one or one that asks the user in a dialog.
 */
public class UrlAuthenticatorDialog
{
  /**
   * Installs the given authenticator for all network requests.
   * @param authenticatorObj the authenticator.
   */
  public static void setDefaultAuthenticator(UrlAuthenticator authenticatorObj)
  {
    // This default applies to the whole JVM and replaces any earlier one.
    Authenticator.setDefault(authenticatorObj);
  }

  /**
   * Installs an authenticator that asks the user for the user name and
   * password in a dialog.
   * @param parentComp the parent of the dialog, or null.
   */
  public static void createDefaultAuthenticator(final Component parentComp)
  {
    setDefaultAuthenticator(new UrlAuthenticator(new PasswordAuthenticator()
    {
      // This runs each time the authenticator asks for credentials, showing a new dialog every
      // time.
      public PasswordAuthentication getPasswordAuthentication()
      {
        final JTextField userField = new JTextField(16);
        final JPasswordField passField = new JPasswordField(16);
        final JPanel panelObj = new JPanel(new GridLayout(2, 2, 4, 4));
        panelObj.add(new JLabel("User name:"));
        panelObj.add(userField);
        panelObj.add(new JLabel("Password:"));
        panelObj.add(passField);
        // The dialog is modal, so the calling thread waits for the user.
        if(JOptionPane.showConfirmDialog(parentComp, panelObj,
                   "Authentication Required", JOptionPane.OK_CANCEL_OPTION,
                   JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
        {
          // Cancelling or closing the dialog gives null, which means no user name or password.
          return null;
        }
        // The password is read as a char array rather than a String.
        return new PasswordAuthentication(userField.getText(),
                                          passField.getPassword());
      }
    }));
  }
}
