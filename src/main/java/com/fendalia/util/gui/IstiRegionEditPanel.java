/*
 * Edits a circle or polygon region as text, with one coordinate per line in a text area plus an
 * option editor built from IstiRegion's default options. setRegionString fills the editors and
 * text area from a region string, and getRegionString joins them back into one. createDialog must
 * run before showDialog, which returns -1 without it. While a dialog is shown, its panel is held
 * in a static slot so that addPointToActivePanel can route points to it, and listeners in a static
 * list, shared by every instance, get open and close events.
 */
package com.fendalia.util.gui;

import com.fendalia.util.IstiNamedValueInterface;
import com.fendalia.util.PropItemInterface;
import com.fendalia.util.gis.GisUtils;
import com.fendalia.util.gis.IstiRegion;
import com.fendalia.util.propertyeditor.IstiNamedValueComponentPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class IstiRegionEditPanel extends JPanel {
	public static final String showDialogCommandString = "show dialog";
	public static final String closeDialogCommandString = "close dialog";

	public static final String OK_OPTION_TEXT      = "OK";
	public static final String HELP_OPTION_TEXT    = "Help";

    /**
     * Shared by all instances; the fire method takes a snapshot of it before dispatching.
     */
    private static Vector listenerList = new Vector();

  /**
   * The text area holds one coordinate per line, and the region string separates them with commas.
   */
  private final static String TEXT_AREA_COORD_SEP_CHAR = "\n";

	private IstiDialogPopup dialogObj = null;

	protected final IstiDialogUtil dialogUtilObj = new IstiDialogUtil(this);

	private final IstiNamedValueComponentPanel optionsComponentPanel 
					= new IstiNamedValueComponentPanel();

	private static final int NUM_ROWS = 4;
	private static final int NUM_COLUMNS = 40;

	private final JTextArea textArea = new JTextArea("", NUM_ROWS, NUM_COLUMNS);
	private static Object activeIstiRegionEditPanelSyncObj = new Object();
	/**
	 * Holds at most one panel, the one whose dialog showDialog is currently running; guarded by
	 * activeIstiRegionEditPanelSyncObj.
	 */
	private static IstiRegionEditPanel activeIstiRegionEditPanel = null;
	private boolean circleFlag = false;

	private IstiRegionPanel regionPanel = null;
	private boolean addFlag = true;

	/**
	 * Circle center stored by the first click and cleared after the second click sets the radius.
	 */
	private IstiRegion.LatLonPoint circleLatLonPoint = null;

	private final List optionGroups;

	public IstiRegionEditPanel() {
		this(null);
	}

	public IstiRegionEditPanel(List optionGroups) {
		this(optionGroups, "");
	}

	/**
	 * jbInit must run first, because setRegionString looks up editors in optionsComponentPanel. A
	 * failure in jbInit is only printed, and construction continues.
	 */
	public IstiRegionEditPanel(List optionGroups, String regionStr) {
		this.optionGroups = optionGroups;

		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		setRegionString(regionStr);
	}

	protected final void jbInit() throws Exception {
		final JPanel buttonsPanel = new JPanel(new GridBagLayout());

		GridBagConstraints constraintsObj = new GridBagConstraints();
		constraintsObj.anchor = GridBagConstraints.CENTER;
		constraintsObj.fill = GridBagConstraints.HORIZONTAL;
		constraintsObj.insets = new Insets(2,0,2,0);
		constraintsObj.weightx = 1;

		constraintsObj.weighty = .25;
		constraintsObj.gridy =
			constraintsObj.gridx = 0;
		constraintsObj.gridheight = 1;
		constraintsObj.gridwidth = 1;
		int gridheight = constraintsObj.gridheight;
		// Two increments put the strut on row 2 with weighty .75, so the button column holds only
		// that strut.
		constraintsObj.gridy += gridheight;
		constraintsObj.gridy += gridheight;
		constraintsObj.weighty = .75;
		buttonsPanel.add(Box.createVerticalStrut(1), constraintsObj);
		buttonsPanel.setBorder(
			BorderFactory.createEmptyBorder(10,5,10,10));

        JScrollPane listScrollPane = new JScrollPane(
        								textArea,
									    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
									    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
									);

        final JPanel scrollPanePanel = new JPanel(new BorderLayout());
        scrollPanePanel.add(listScrollPane, BorderLayout.CENTER);

		final JPanel mainPanel = new JPanel(new GridBagLayout());

		constraintsObj.gridy =
			constraintsObj.gridx = 0;
		constraintsObj.gridheight = 1;
		constraintsObj.gridwidth = 2;

		IstiNamedValueInterface[] options = IstiRegion.getDefaultOptions();
		for (int i = 0; i < options.length; i++) {
			final IstiNamedValueInterface optionObj = options[i];
			boolean addProperty = true;
			// An option whose group is set is kept only when optionGroups contains that group,
			// compared by equals. A null optionGroups keeps every option.
			if (optionGroups != null && optionObj instanceof PropItemInterface) {
				PropItemInterface piObj = (PropItemInterface)optionObj;
				final Object groupSelObj = piObj.getGroupSelObj();
				if (groupSelObj != null) {
					if (optionGroups.indexOf(groupSelObj) < 0) {
						addProperty = false;
					}
				}
			}
			if (addProperty) {
				optionsComponentPanel.addProperty(optionObj);
			}
		}

		// gridy goes from 0 to 1 before the add, so the options span row 1 across both columns,
		// and the label and text area share row 2.
		constraintsObj.gridy += constraintsObj.gridheight;
		constraintsObj.gridx = 0;
		mainPanel.add(optionsComponentPanel, constraintsObj);

		constraintsObj.gridwidth = 1;

		constraintsObj.gridy += constraintsObj.gridheight;
		constraintsObj.gridx = 0;
		mainPanel.add(new JLabel("Region data: "), constraintsObj);

		constraintsObj.gridx += constraintsObj.gridwidth;
		mainPanel.add(scrollPanePanel, constraintsObj);

		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
		add(buttonsPanel, BorderLayout.EAST);
	}

    public static void addActivePanelActionListener(ActionListener listener) {
        listenerList.add(listener);
    }

	public void addPoint(double lat, double lon) {
		final String str = textArea.getText();

		// Circle mode takes two clicks. The first replaces the whole text with the center, and the
		// second appends the sphereDist radius from that center and resets, so a third click
		// starts a new circle.
		if(isCircle())
		{
			if(circleLatLonPoint == null)
			{
				circleLatLonPoint = new IstiRegion.LatLonPoint(lat,lon);
				textArea.setText(IstiRegion.coordToString(lat, lon));
			}
			else
			{
				double centerLat = circleLatLonPoint.getLat();
				double centerLon = circleLatLonPoint.getLon();
				double radius = GisUtils.sphereDist(centerLat, centerLon, lat, lon);

				textArea.append(IstiRegion.radiusToString(radius));

				// dialogObj must already exist here, meaning createDialog has run.
				notifyOpenEvent();
				dialogObj.requestFocus();
				circleLatLonPoint = null;
			}
		}
		else
		{
			// Adds a newline only between coordinates, so text that is empty or already ends in a
			// newline gets no blank line.
			if (str.length() > 0 && !str.endsWith(TEXT_AREA_COORD_SEP_CHAR)) {
				textArea.append(TEXT_AREA_COORD_SEP_CHAR);
			}
			textArea.append(IstiRegion.coordToString(lat, lon));
		}
	}

	/**
	 * Does nothing when no panel's showDialog is in progress.
	 */
	public static void addPointToActivePanel(double lat, double lon) {
		synchronized(activeIstiRegionEditPanelSyncObj) {
			if (activeIstiRegionEditPanel != null) {
				activeIstiRegionEditPanel.addPoint(lat, lon);
			}
		}
	}

	public void createDialog(final IstiRegionPanel regionPanel, boolean addFlag, Component parentComp, boolean modalFlag, boolean centerFlag) {
		final int messageType = JOptionPane.PLAIN_MESSAGE;
		final int optionType = JOptionPane.DEFAULT_OPTION;
		// Help appears only when the region panel has a help listener installed, so the option
		// indices are 0 for OK, 1 for Cancel and 2 for Help.
		final Object[] optionsArr =
				regionPanel.isHelpActionListenerInstalled() ?
				new Object[] { OK_OPTION_TEXT, "Cancel", HELP_OPTION_TEXT } :
				new Object[] { OK_OPTION_TEXT, "Cancel" };

		this.regionPanel = regionPanel;
		this.addFlag = addFlag;

		dialogObj =
			new IstiDialogPopup(parentComp, this, "", messageType,
					optionsArr, 0, modalFlag, false, optionType);

		final JOptionPane paneObj = dialogObj.getOptionPaneObj();

		if (!centerFlag) {
			try {
				Dimension screenSizeDimObj = SplashWindow.getDisplayScreenSize();

				dialogObj.setLocation(screenSizeDimObj.width - dialogObj.getDialogObj().getWidth(), 2);
			} catch (Exception ex) {}
		}

		// Buttons no longer hide the dialog by themselves; the listener below decides when to hide
		// it.
		dialogObj.setHideDialogOnButtonFlag(false);

		dialogObj.addPropertyChangeListener(
			new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					Object newValObj = evt.getNewValue();
					final String propStr = evt.getPropertyName();

					if (dialogObj.isVisible() &&
							evt.getSource() == paneObj &&
							(JOptionPane.VALUE_PROPERTY.equals(propStr) ||
							JOptionPane.INPUT_VALUE_PROPERTY.equals(propStr))) {
						final Object valueObj = paneObj.getValue();
						//value not set yet
						if (valueObj == JOptionPane.UNINITIALIZED_VALUE) return;

						if (HELP_OPTION_TEXT.equals(newValObj)) {
							//show help
							if (regionPanel != null) {
								regionPanel.notifyHelpActionListener(IstiRegionEditPanel.this);
							}
							// Resetting to UNINITIALIZED_VALUE keeps the dialog open and lets a
							// later press of the same button fire a new change.
							paneObj.setValue(JOptionPane.UNINITIALIZED_VALUE);
							return;
						}

						if (OK_OPTION_TEXT.equals(newValObj)) {
							String regionStr = getRegionString();
							final IstiRegion regionObj = IstiRegion.parse(regionStr);
							// OK is accepted only when the text parses and its type matches the
							// mode, a Circle in circle mode and a Polygon otherwise. Any other
							// case shows an error and keeps the dialog open.
							if (regionObj == null ||
									(isCircle() ?
										!(regionObj instanceof IstiRegion.Circle) :
										!(regionObj instanceof IstiRegion.Polygon))) {
								dialogUtilObj.popupErrorMessage("Invalid region data");
								paneObj.setValue(JOptionPane.UNINITIALIZED_VALUE);
								return;
							}
						}

						// Reached for Cancel and for a valid OK.
						dialogObj.setVisible(false);
					}
				}
			}
		);
	}

	public IstiDialogPopup getDialog() {
		return dialogObj;
	}

	public void closeDialog() {
		if (dialogObj != null) {
			dialogObj.close();
		}
	}

	public void requestFocus() {
		if (dialogObj != null) {
			dialogObj.requestFocus();
		}
		super.requestFocus();
	}

	/**
	 * Builds the quoted name followed by the coordinates, then appends " [option]" for each option
	 * that is not at its default. The text is added only when the option named "name" is handled,
	 * so its position among the options decides where the coordinates land. For example, name Test
	 * with lines "10 20" and "30 40" gives "\"Test\" 10 20,30 40".
	 */
	public String getRegionString() {
		String regionStr = textArea.getText().trim();
		String resultStr = "";
		IstiNamedValueInterface[]  options = optionsComponentPanel.getProperties();

		for (int i = 0; i < options.length; i++) {
			final IstiNamedValueInterface optionObj = options[i];
			if ("name".equals(optionObj.getName())) {
				String nameStr = optionObj.stringValue();
				if (nameStr.length() > 0) {
					resultStr += "\"" + nameStr + "\" ";
				}
				if (regionStr.length() > 0) {
					regionStr =	replace(regionStr, TEXT_AREA_COORD_SEP_CHAR.charAt(0), ",".charAt(0));
					resultStr += regionStr;
				}
			} else {
				if (optionObj.isDefaultValue()) continue;
				resultStr += " [" + optionObj.toString() + "]";
			}
		}
		// Turns any newline left outside the parenthesized part into a space.
		resultStr = resultStr.replace(TEXT_AREA_COORD_SEP_CHAR.charAt(0), ' ');
		return resultStr;
	}

	public boolean isCircle() {
		return circleFlag;
	}

    public static void removeActivePanelActionListener(ActionListener listener) {
        listenerList.remove(listener);
    }

	public static void removeAllActivePanelActionListeners() {
		listenerList.clear();
	}

  public void setCircle(boolean flag) {
		circleFlag = flag;
	}

	/**
	 * Option editors are updated only when the string parses. The text area is always replaced
	 * with what remains after stripping.
	 */
	public final void setRegionString(String regionStr) {
		final IstiRegion regionObj = IstiRegion.parse(regionStr, true);

		if (regionObj != null) {
			IstiNamedValueInterface[]  options = optionsComponentPanel.getDefaultProperties();
			for (int i = 0; i < options.length; i++) {
				final IstiNamedValueInterface optionObj = options[i];
				final PropertyEditor pe = optionsComponentPanel.getPropertyEditor(optionObj);

				if (pe != null) {
					final String text = regionObj.getOptionStringValue(optionObj.getName());
					if (text != null) {
						pe.setAsText(text);
					}
				} else {
					System.out.println("No editor for: " + optionObj.getName());
				}
			}
		}

		if (regionStr.length() > 0) {
			//strip out the quoted name and any option strings
			int startPos;
			int endPos;
			// Removes everything from the first quote to the last one. For "\"Area\" 1 2,3 4
			// [x=1]" this leaves " 1 2,3 4 [x=1]".
			do {
				startPos = regionStr.indexOf("\"");
				endPos = regionStr.lastIndexOf("\"");

				if (startPos >= 0 && startPos < endPos) {
					if (regionObj == null && startPos < endPos-2) {
						String regTypeStr = regionStr.substring(startPos+1,endPos);
					}
					regionStr = regionStr.substring(0, startPos) +
									regionStr.substring(endPos+1);
				}
			} while (startPos >= 0 && startPos < endPos);

			// Removes each span from the first "[" to the first "]", then turns commas into
			// newlines. The example becomes "1 2" and "3 4" on separate lines after trim.
			do {
				startPos = regionStr.indexOf("[");
				endPos = regionStr.indexOf("]");

				if (startPos >= 0 && startPos < endPos) {
					regionStr = regionStr.substring(0, startPos) +
									regionStr.substring(endPos+1);
				}
			} while (startPos >= 0 && startPos < endPos);

			regionStr = replace(regionStr, ",".charAt(0), TEXT_AREA_COORD_SEP_CHAR
					.charAt(0));

			// The circle flag changes only on a successful parse, so an empty or unparsable string
			// keeps the current mode.
			if (regionObj != null) {
				setCircle(regionObj instanceof IstiRegion.Circle);
			}
		}
		textArea.setText(regionStr.trim());
	}

	public int showDialog() {
		if(dialogObj == null)
		{
			return -1;
		}
		else
		{
			String titleStr;

			// Builds the title from the add flag and the circle flag; for example, addFlag false
			// with circleFlag true gives "Edit Circle Region".
			if (addFlag) {
				titleStr = "Add";
			} else {
				titleStr = "Edit";
			}
			if (circleFlag) {
				titleStr += " Circle";
			} else {
				titleStr += " Polygon";
			}
			titleStr += " Region";

			dialogObj.setTitleStr(titleStr);
			// Closes any other panel's dialog first, so only one panel at a time receives points
			// from addPointToActivePanel.
			synchronized (activeIstiRegionEditPanelSyncObj) {
				if (activeIstiRegionEditPanel != null) {
					activeIstiRegionEditPanel.getDialog().close();
					activeIstiRegionEditPanel = null;
				}
				activeIstiRegionEditPanel = IstiRegionEditPanel.this;
			}
			notifyOpenEvent();
			dialogObj.pack();
			final int rtnVal = dialogObj.showAndReturnIndex();
			// The slot is cleared and the close event is fired only after showAndReturnIndex
			// returns.
			synchronized (activeIstiRegionEditPanelSyncObj) {
				activeIstiRegionEditPanel = null;
			}
			notifyCloseEvent();

			return rtnVal;
		}
	}

	protected void clearRegion() {
		int rtnVal = dialogUtilObj.popupYesNoConfirmMessage(
				"Are you sure you want to clear the region?", "Confirm Clear", true);
		// Any answer other than 0 leaves the region unchanged.
		if (rtnVal != 0) return;
		setRegionString("");
	}

    protected static void fireActivePanelActionPerformed(ActionEvent actionEvent) {
        // Dispatches from a copy, so listeners may add or remove themselves during the call. The
        // most recently added listener runs first.
        Object[] listeners = listenerList.toArray();
        for (int i = listeners.length - 1; i >= 0; i--) {
            ((ActionListener) listeners[i]).actionPerformed(actionEvent);
        }
    }

	protected void notifyCloseEvent() {
        fireActivePanelActionPerformed(
			new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
					IstiRegionEditPanel.closeDialogCommandString));
		if (regionPanel != null) {
			// Gives focus back to the owning region panel's dialog once this editor closes.
			regionPanel.dialogObj.requestFocus();
		}
	}

	protected void notifyOpenEvent() {
        fireActivePanelActionPerformed(
			new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
					IstiRegionEditPanel.showDialogCommandString));
	}

	/**
	 * Replaces c1 with c2 only from the first "(" to the last ")" when both are present, and in
	 * the whole string otherwise. For example, "a,b (1,2) c,d" with ',' to '\n' keeps the outer
	 * commas and changes only "1,2".
	 */
	protected static String replace(String s, char c1, char c2)
	{
		String strA = "";
		String strB = "";

		int posC = s.indexOf("(");
		int posD = s.lastIndexOf(")");

		if(posC >= 0 && posD >= 0)
		{
			strA = s.substring(0,posC);
			strB = s.substring(posD+1);
			s = s.substring(posC,posD+1);
		}

		s = s.replace(c1,c2);

		s = strA + s;
		s = s+strB;

		return s;
	}
}
