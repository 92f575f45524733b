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
 * List model of parameter history items that can be copied to the
 * clipboard or written out as text.
 */
public class ParamHistoryList extends AbstractListModel 
	implements ClipboardOwner, ListModel, Transferable 
{
	private static final long serialVersionUID=1;
	/*
	 * Define the data flavors that this Transferable can provide.
	 * In this case, it can only hand over strings.
	 */
	private final DataFlavor[] flavors = {DataFlavor.stringFlavor};

	private final List listData;
	private JList itemList = null;
	private Component parent = null;

	/**
	 * Creates the list model.
	 * 
	 * @param listData the list items.
	 */
	public ParamHistoryList(final List listData)
	{
		super();
		this.listData = listData;
	}

	/**
	 * Copies the items (or the selected items) to the system clipboard.
	 */
	public void copyClipboard()
	{
		// Without an attached JList there is no toolkit to reach the clipboard from, so the copy
		// is skipped.
		if(itemList == null)
		{
			return;
		}
		final Clipboard clipboard = itemList.getToolkit().getSystemClipboard();

		/* 
		 * Send our Transferable for Clipboard ownership. 
		 * Surround this in a try catch block
		 * to catch any IllegalStateException exceptions that are thrown.
		 */
		try
		{
			/*
			 * send "this" transferable and "this" clipboard owner
			 */
			clipboard.setContents(this, this);
		}
		catch(final IllegalStateException ex)
		{
			System.err.println("clipboard is currently unavailable");
		}
	}

	@Override
	public Object getElementAt(final int i)
	{
		return listData.get(i);
	}

	/**
	 * Returns the itemList.
	 * 
	 * @see #itemList
	 * @return the item list or null if none.
	 */
	public JList getItemList()
	{
		return itemList;
	}

	/**
	 * Returns the parent.
	 * 
	 * @see #parent
	 * @return the parent component or null if none.
	 */
	public Component getParent()
	{
		return parent;
	}

	@Override
	public int getSize()
	{
		return listData.size();
	}

	@Override
	public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		if(!isDataFlavorSupported(flavor))
		{
			throw new UnsupportedFlavorException(flavor);
		}
		final StringWriter writer = new StringWriter();
		// Clipboard text follows the same selection rule as the file output, one item per line.
		write(new PrintWriter(writer));
		return writer.toString();
	}
	
	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}

	@Override
	public boolean isDataFlavorSupported(final DataFlavor flavor)
	{
		// Identity comparison works because stringFlavor is a shared constant; an equal but
		// separate DataFlavor instance is refused.
		return flavors[0] == flavor;
	}

	@Override
	public void lostOwnership(final Clipboard clipboard, final Transferable contents)
	{
	}

	/**
	 * Sets the itemList.
	 * 
	 * @see #itemList
	 * @param itemList the item list.
	 */
	public void setItemList(final JList itemList)
	{
		this.itemList = itemList;
	}

	/**
	 * Sets the parent.
	 * 
	 * @see #parent
	 * @param parent the parent component.
	 */
	public void setParent(final Component parent)
	{
		this.parent = parent;
	}

	/**
	 * Prompts for a text file and writes the items to it.
	 * 
	 * @throws IOException if an I/O error occurs.
	 */
	public void write() throws IOException
	{
		final String textExt = ".txt";
		// file chooser dialog for choosing the output text file:
		final JFileChooser fileChooser = new JFileChooser();
		final FileFilter filter = new IstiFileFilter("*.txt","Plain Text");
		fileChooser.addChoosableFileFilter(filter);
		final int option = fileChooser.showSaveDialog(parent);
		File file = fileChooser.getSelectedFile();
		if(option == JFileChooser.APPROVE_OPTION)
		{
			// A name that does not end in .txt gets the extension added. A dialog that is
			// cancelled or closed writes nothing.
			if(!file.getPath().endsWith(textExt)) {   //file extension missing
				file = new File(file.getPath() + textExt);   //add ext.
			}
			write(file);
		}
	}

	/**
	 * Writes the items to the given file.
	 * 
	 * @param file the output file.
	 * @throws IOException if an I/O error occurs.
	 */
	public void write(final File file) throws IOException
	{
		// The writer is closed in finally so the file handle is released even if writing throws.
		final PrintWriter writer = new PrintWriter(new FileWriter(file),false);
		try
		{
			write(writer);
		}
		finally
		{
			writer.close();
		}
	}
	
	/**
	 * Writes the items to the given output stream.
	 * 
	 * @param os the output stream.
	 */
	public void write(final OutputStream os)
	{
		// The stream is flushed but not closed; the caller keeps ownership of it.
		write(new PrintWriter(os));
	}
	
	/**
	 * Writes the selected items, or all items if none are selected,
	 * one per line.
	 * 
	 * @param writer the print writer.
	 */
	public void write(final PrintWriter writer)
	{
		// With no list or no selection every item is written; otherwise only the selected rows are
		// written, in list order.
		boolean selectionEmptyFlag = (itemList == null || itemList.isSelectionEmpty());
		for(int i = 0; i < getSize(); i++)
		{
			if(selectionEmptyFlag || itemList.isSelectedIndex(i))
			{
				writer.println(getElementAt(i));
			}
		}
		writer.flush();
	}
}
