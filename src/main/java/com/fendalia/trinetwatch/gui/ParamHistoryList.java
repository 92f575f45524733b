package com.fendalia.trinetwatch.gui;

import com.fendalia.util.IstiFileFilter;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.filechooser.FileFilter;

/**
 * Class ParamHistoryList provides a listmodel containing
 * parameter history items.
 */
public class ParamHistoryList extends AbstractListModel implements
                                          ClipboardOwner, ListModel, Transferable
{
  private static final long serialVersionUID = 1L;
  /**
   * The list offers its contents to the clipboard only as plain text.
   */
  private final DataFlavor[] flavors =
     new DataFlavor[] { DataFlavor.stringFlavor };
  private JList itemList = null;
  private final List listData;
  private Component parent = null;

  /**
   * Creates a new history item list.
   * @param listData the list of history items
   */
  public ParamHistoryList(List listData) {
    this.listData = listData;
  }

  /**
   * Copies the ParamHistoryList to the clipboard.
   */
  public void copyClipboard() {
    // If we haven't connected to an item list yet, quit.
    if(itemList == null)
      return;
    // Get the system clipboard.
    final Clipboard clipboard = itemList.getToolkit().getSystemClipboard();
    try  {
      // Set the selected data to the clipboard.
      clipboard.setContents(this, this);
    }
    catch(final IllegalStateException ex)  {
      // The clipboard can be held by another application; in that case the copy is dropped with
      // only a console message.
      System.err.println("clipboard is currently unavailable");
    }
  }

  /**
   * Return the indexed element from the list.
   * @param index int, the index to return.
   * @return The indexed list item.
   */
  public Object getElementAt(int index) {
    return listData.get(index);
  }


  /**
   * Return the list the items are from.
   * @return the JList the items are from.
   */
  public JList getItemList() {
    return itemList;
  }



  /**
   * Return the displayed list's parent component.
   * @return The parent component of the displayed list.
   */
  public Component getParent() {
    return parent;
  }

  /**
   * Returns the size of the list.
   * @return The size of the list.
   */
  public int getSize() {
    return listData.size();
  }

  /**
   * Returns the list of items selected for transfer.
   * @param flavor the requested flavor.
   * @return The list of items selected for transfer.
   * @throws UnsupportedFlavorException If the flavor is not
   *         supported.
   * @throws IOException If the data is no longer availalble in the
   *         requested flavor.
   */
  public Object getTransferData(DataFlavor flavor)
    throws UnsupportedFlavorException, IOException {
    // If the flavor is not supported, throw the exception.
    if(!isDataFlavorSupported(flavor))
      throw new UnsupportedFlavorException(flavor);
    // Instantiate the output writer.
    final StringWriter writer = new StringWriter();
    // Write the data to the writer.
    write(new PrintWriter(writer));
    // return the list data.
    return writer.toString();
  }

  /**
   * Returns the list of DataFlavors used for transfer.
   * @return The list of DataFlavors used for transfer.
   */
  public DataFlavor[] getTransferDataFlavors() {
    return flavors;
  }

  /**
   * Returns a boolean indicating whether or not the given flavor is supported.
   * @return A boolean indicating whether or not the given flavor is supported.
   */
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    // If we support the flavor, return true.  If we do not support the flavor,
    // return false.
    if(flavors[0] == flavor)
      return true;
    return false;
  }

  /**
   * Notifies the object that it is no longer the owner of the data.
   * @param clipboard The clipboard for which the object is the new or original
   *        owner.
   * @param contents The data in the clipboard in a transferable object that is
   *        no longer supported by the object and does not need to be released.
   */
  public void lostOwnership(Clipboard clipboard,
    Transferable contents) {
  }

  /**
   * Sets the list of items that are selected for transfer.
   * @param itemList List the selected items
   */
  public void setItemList(JList itemList) {
    this.itemList = itemList;
  }

  /**
   * Sets the parent component that makes use of the list.
   * @param parent Component that will make use of the list.
   */
  public void setParent(Component parent) {
    this.parent = parent;
  }

  /**
   * Writes the list of values to a text file.
   * @throws IOException  If the file specified in the dialog is a
   *         directory, or there is no filename given.
   */
  public void write() throws IOException  {
    final String textExt = ".txt";

    // Instantiate the file chooser.
    final JFileChooser fileChooser = new JFileChooser();

    // Set a filter to only allow plain text files.
    final FileFilter filter = new IstiFileFilter("*.txt", "Plain Text");
    fileChooser.addChoosableFileFilter(filter);
    // Show the save dialog.
    int option = fileChooser.showSaveDialog(parent);

    // Get the selected file.
    File file = fileChooser.getSelectedFile();

    // If a file was chosen, write the file.
    if(option == JFileChooser.APPROVE_OPTION)  {
      // If the filename doesn't end in ".txt", add the extension.
      if(!file.getPath().endsWith(textExt))
        file = new File(file.getPath() + textExt);
      // Write the file.
      write(file);
    }
  }

  /**
   * Writes the list of values to the specified file.
   * @param file File to write the list to.
   * @throws IOException If the file specified in the dialog is a
   *         directory, or there is no filename given.
   */
  public void write(File file) throws IOException {
    // Write the values to the file.
    final PrintWriter writer = new PrintWriter(new FileWriter(file), false);
    // The file writer is closed even when writing throws.
    try {
      write(writer);
    }
    finally {
      writer.close();
    }
  }

  /**
   * Writes the list of values to the specified output stream.
   * @param os OutputStream to write the list to.
   */
  public void write(OutputStream os) {
    // Write the values to the output stream.
    write(new PrintWriter(os));
  }

  /**
   * Writes the list of values to a PrintWriter.
   * @param writer PrintWriter to write the list to.
   */
  public void write(PrintWriter writer)
  {
    // Determine if any values are selected (or should be used if none are
    // selected).
    final boolean selectionEmptyFlag =
        itemList == null || itemList.isSelectionEmpty();
    // Write each element from the item list to the writer.
    for(int currentIndex=0; currentIndex < getSize(); currentIndex++) {
      // If no selection was made, or this index is currently selected,
      // write the element to the writer.
      if(selectionEmptyFlag || itemList.isSelectedIndex(currentIndex))
         writer.println(getElementAt(currentIndex));
    }
    // Flushing is needed because callers may keep using the underlying writer or stream without
    // closing it.
    writer.flush();
  }
}
