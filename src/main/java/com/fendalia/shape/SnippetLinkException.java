package com.fendalia.shape;

/**
 * SnippetLinkException
 * 
 * 
 * <p>Title: SnippetLinkException</p>
 *
 * <p>Description: </p> Exception raised when the snippet linker
 * encounters a problem 
 *
 * 
 *
 */
public class SnippetLinkException
    extends Exception {

  public SnippetLinkException() {}

  public SnippetLinkException(String message) {
    super(message);
  }
  
  public static void main(String[] args){
	  new SnippetLinkException();
  }

}
