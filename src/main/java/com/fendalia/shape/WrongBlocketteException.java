/*
 * Checked exception with an optional message; it adds no fields or behaviour.
 */
package com.fendalia.shape;

public class WrongBlocketteException
    extends Exception {
  public WrongBlocketteException() {
  }

  public WrongBlocketteException(String message) {
    super(message);
  }
}
