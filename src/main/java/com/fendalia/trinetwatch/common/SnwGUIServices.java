package com.fendalia.trinetwatch.common;

import com.fendalia.trinetwatch.server.gui_services.GUIServices;

/**
 * Interface SnwGUIServices is the GUIServices as served and called over
 * the SNW Web Services.
 */
public interface SnwGUIServices extends GUIServices {
}
