package com.fendalia.trinetwatch.gui;

import com.fendalia.util.AppletProperties;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.TimeUnits;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JApplet;

/**
 * Class ConfigManager holds the configuration properties of the client:
 * the applet/configuration-file items ('appletProps', read from the
 * applet parameters, "Client.ini" and the command line), the User
 * Settings items ('settingsProps', saved to the settings file or browser
 * cookie and edited in the Settings panel) and the values derived from
 * them.  The name of each item is its field name without "Prop".
 */
public class ConfigManager extends JApplet
{
  /** Default time-range units for the parameter-history panel. */
  public static TimeUnits defaultTimeRangeUnits = TimeUnits.DAYS;
  /** True if debug messages are shown. */
  static boolean showDebugFlag = false;

  /** Applet parameters and configuration-file items. */
  protected final AppletProperties appletProps = new AppletProperties();
  /** User Settings items (also held in 'appletProps'). */
  protected final CfgProperties settingsProps = new CfgProperties();
  /** Items read from the command file. */
  protected final CfgProperties commandFileCfgPropsObj = new CfgProperties();
  /** Settings items that change the station-indicator buttons. */
  protected final Vector stationButtonPropList = new Vector();

  /** Auto-pop same-status subsets flag. */
  boolean autoPopLevelsFlag = false;
  /** True if no agent icons are shown. */
  boolean noAgentIconsFlag = false;
  /** True if usage-level control is allowed ("Control" mode). */
  boolean controlUsageFlag = false;
  /** True if station buttons show performance tool-tips. */
  boolean rButtonPerfTipFlag = false;
  /** Station sort-type value (see 'StationInfoBlock'). */
  int stationSortType = StationInfoBlock.DEFAULT_SORT_TYPE;
  /** Color for changed station buttons. */
  Color stationChangeColor = Color.white;
  /** Background highlight color (station detail panel). */
  Color staDetChangeColor = Color.white;
  /** Help-text highlight color (station detail panel). */
  Color staDetHelpColor = Color.blue;
  /** Background color (station detail panel), or null for the default. */
  Color staDetBkgrndColor = null;

  /** Values of the User Settings items when last checked. */
  private final Hashtable settingsValuesTable = new Hashtable();
  /** Listener that applies each User Settings item changed since the
   * values were last checked. */
  private final PropertyChangeListener settingsChangeListenerObj =
                                              new PropertyChangeListener()
  {
    // Every User Settings item is compared against its recorded value on each event, and the
    // event's own contents are ignored. One event can therefore apply several changed items.
    public void propertyChange(PropertyChangeEvent evtObj)
    {
      Object obj;
      for(Enumeration e=settingsProps.elements(); e.hasMoreElements();)
      {
        // An item with no recorded value compares as changed. If 'getSettingsChangeListener()' has
        // not been called first, the first event applies every setting.
        if((obj=e.nextElement()) instanceof CfgPropItem &&
                                    !((CfgPropItem)obj).getValue().equals(
                                               settingsValuesTable.get(obj)))
        {  //item value changed
          // The new value is recorded before the item is applied. If applying it fires another
          // change event, the same item is then not applied again.
          settingsValuesTable.put(obj,((CfgPropItem)obj).getValue());
          processSettingsDataChanged(obj);
        }
      }
    }
  };

  // Configuration items:
  final CfgPropItem appletModeProp = appletProps.add("appletMode","Observe");
  /**
   * Field initializers run in textual order, so 'appletProps', 'settingsProps' and
   * 'commandFileCfgPropsObj' must stay declared above these items or 'add()' would be called on
   * null.
   */
  final CfgPropItem GUIAcceptorRefFileProp =
                 appletProps.add("GUIAcceptorRefFile","gui_acceptor_ior.ref");
  final CfgPropItem GUIAcceptorIORProp = appletProps.add("GUIAcceptorIOR","");
  final CfgPropItem maxConnAttemptsProp =
                          appletProps.add("maxConnAttempts",new Integer(0));
  final CfgPropItem usernameProp = appletProps.add("username","");
  final CfgPropItem passwordProp = appletProps.add("password","");
  final CfgPropItem programNameProp = appletProps.add("programName","");
  final CfgPropItem showDebugFlagProp =
                          appletProps.add("showDebugFlag",Boolean.FALSE);
  final CfgPropItem allStaUpdateSleepMSProp =
                      appletProps.add("allStaUpdateSleepMS",new Long(5000));
  final CfgPropItem staDetUpdateSleepMSProp =
                      appletProps.add("staDetUpdateSleepMS",new Long(5000));
  final CfgPropItem stationColorChangeMSProp =
                     appletProps.add("stationColorChangeMS",new Long(30000));
  final CfgPropItem staDetColorChangeMSProp =
                      appletProps.add("staDetColorChangeMS",new Long(30000));
  final CfgPropItem stationChangeColorProp =
                              appletProps.add("stationChangeColor","white");
  final CfgPropItem staDetChangeColorProp =
                               appletProps.add("staDetChangeColor","white");
  final CfgPropItem staDetHelpColorProp =
                                 appletProps.add("staDetHelpColor","blue");
  final CfgPropItem staDetBkgrndColorProp = appletProps.add("staDetBkgrndColor","");
  final CfgPropItem groupTabColorFlagProp =
                        appletProps.add("groupTabColorFlag",Boolean.TRUE);
  final CfgPropItem staDetTabColorFlagProp =
                       appletProps.add("staDetTabColorFlag",Boolean.TRUE);
  final CfgPropItem originalOrderFlagProp =
                      appletProps.add("originalOrderFlag",Boolean.FALSE);
  final CfgPropItem noNetworkCodesFlagProp =
                     appletProps.add("noNetworkCodesFlag",Boolean.FALSE);
  final CfgPropItem alphaSortItemsFlagProp =
                     appletProps.add("alphaSortItemsFlag",Boolean.FALSE);
  final CfgPropItem buttonsTopFlagProp =
                         appletProps.add("buttonsTopFlag",Boolean.FALSE);
  final CfgPropItem staDetStaticInfoRightFlagProp =
              appletProps.add("staDetStaticInfoRightFlag",Boolean.FALSE);
  /** Performance-tab station names on the right side flag. */
  public final CfgPropItem performanceStationRightFlagProp =
            appletProps.add("performanceStationRightFlag",Boolean.FALSE);
  final CfgPropItem noAgentIconsFlagProp =
                       appletProps.add("noAgentIconsFlag",Boolean.FALSE);
  final CfgPropItem noUsageKeyFlagProp =
                         appletProps.add("noUsageKeyFlag",Boolean.FALSE);
  final CfgPropItem rButtonPerfTipFlagProp =
                     appletProps.add("rButtonPerfTipFlag",Boolean.FALSE);
  final CfgPropItem timeGMTFlagProp = appletProps.add("timeGMTFlag",Boolean.FALSE);
  final CfgPropItem firstTabFlagProp =
                           appletProps.add("firstTabFlag",Boolean.FALSE);
  final CfgPropItem stationSortFlagProp =
                        appletProps.add("stationSortFlag",Boolean.FALSE);
  final CfgPropItem fillUnknownStationSymbolsFlagProp =
          appletProps.add("fillUnknownStationSymbolsFlag",Boolean.FALSE);
  final CfgPropItem undefinedStationSymbolTextProp =
                       appletProps.add("undefinedStationSymbolText","?");
  final CfgPropItem unknownStationSymbolTextProp =
                         appletProps.add("unknownStationSymbolText","?");
  final CfgPropItem autoPopLevelsProp = appletProps.add("autoPopLevels","");
  final CfgPropItem minimumAutoPopCountProp =
                      appletProps.add("minimumAutoPopCount",new Integer(2));
  final CfgPropItem perfToolTipLevelProp = appletProps.add("perfToolTipLevel","");
  final CfgPropItem browserCmdPrefixProp = appletProps.add("browserCmdPrefix","");
  final CfgPropItem browserCmdSuffixProp = appletProps.add("browserCmdSuffix","");
  final CfgPropItem localGeneralHelpStringProp =
                             appletProps.add("localGeneralHelpString","");
  final CfgPropItem consoleRedirectFileNameProp =
                            appletProps.add("consoleRedirectFileName","");
  final CfgPropItem consoleRedirectAppendFlagProp =
              appletProps.add("consoleRedirectAppendFlag",Boolean.FALSE);
  final CfgPropItem userSettingsFlagProp =
                          appletProps.add("userSettingsFlag",Boolean.TRUE);
  final CfgPropItem userHomeSettingsFlagProp =
                      appletProps.add("userHomeSettingsFlag",Boolean.TRUE);
  final CfgPropItem settingsFileNameProp =
                         appletProps.add("settingsFileName","Settings.ini");
  final CfgPropItem readOnlySettingsFlagProp =
                    appletProps.add("readOnlySettingsFlag",Boolean.FALSE);
  final CfgPropItem persistentTabsFlagProp =
                       appletProps.add("persistentTabsFlag",Boolean.TRUE);
  final CfgPropItem historicalSnapshotTimeProp =
                      appletProps.add("historicalSnapshotTime",new Long(0));
  /**
   * This default is a launch-command prefix for new program instances and includes a JVM
   * system-property option.
   */
  final CfgPropItem progInstanceLaunchCmdProp = appletProps.add(
                "progInstanceLaunchCmd","java -Dorg.glassfish.gmbal." +
                                  "no.multipleUpperBoundsException=true");
  final CfgPropItem progInstanceConRedirProp =
                               appletProps.add("progInstanceConRedir","");
  final CfgPropItem progInstanceFavTabsFlagProp =
                 appletProps.add("progInstanceFavTabsFlag",Boolean.FALSE);
  final CfgPropItem programSingletonNameProp =
                               appletProps.add("programSingletonName","");
  final CfgPropItem commandFileNameProp = appletProps.add("commandFileName","");
  final CfgPropItem commandFilePollMSProp =
                     appletProps.add("commandFilePollMS",new Integer(1000));
  /**
   * The startup item is named "showStation", not "startupShowStation", so the applet parameter or
   * config entry matches the command-file name.
   */
  final CfgPropItem startupShowStationProp =
                                 appletProps.add("showStation","");
  /**
   * The name "showStationTime" is likewise shared with the command-file item, though the field
   * name differs.
   */
  final CfgPropItem showStationAtTimeProp =
                           appletProps.add("showStationTime",new Long(0));
  /**
   * The command-file items are kept in 'commandFileCfgPropsObj', separate from 'appletProps'.
   * Reloading the command file therefore changes only these items and never the startup items of
   * the same name.
   */
  final CfgPropItem showStationProp = commandFileCfgPropsObj.add("showStation","");
  final CfgPropItem showStationTimeProp =
                    commandFileCfgPropsObj.add("showStationTime",new Long(0));
  final CfgPropItem maxAgePerfValuesDaysProp =
                 appletProps.add("maxAgePerfValuesDays",new Double(1.0));
  final CfgPropItem maxAgeDetailPerfValuesDaysProp =
           appletProps.add("maxAgeDetailPerfValuesDays",new Double(1.0));
  final CfgPropItem sButtonSelTimeoutSecsProp =
                  appletProps.add("sButtonSelTimeoutSecs",new Integer(10));
  final CfgPropItem maxHistoryFetchPointsProp =
              appletProps.add("maxHistoryFetchPoints",new Integer(10000));
  final CfgPropItem staParamHistoryAutoUpdateFlagProp =
          appletProps.add("staParamHistoryAutoUpdateFlag",Boolean.FALSE);
  final CfgPropItem staParamHistoryUpdateTimeMSProp =
          appletProps.add("staParamHistoryUpdateTimeMS",new Integer(60000));
  final CfgPropItem staParamHistoryGapFactorProp =
               appletProps.add("staParamHistoryGapFactor",new Double(2.0));
  final CfgPropItem showStaParamHistDatapointsFlagProp =
         appletProps.add("showStaParamHistDatapointsFlag",Boolean.FALSE);
  final CfgPropItem showStaDetailPerfOverTimeFlagProp =
          appletProps.add("showStaDetailPerfOverTimeFlag",Boolean.FALSE);
  final CfgPropItem timeRangeDurationChangeTypeProp =
           appletProps.add("timeRangeDurationChangeType",new Integer(1));
  final CfgPropItem timeRangeQuickSelectProp =
                           appletProps.add("timeRangeQuickSelect","1,3,7");
  final CfgPropItem timeRangeUnitsProp =
                   appletProps.add("timeRangeUnits",defaultTimeRangeUnits);

  // User Settings items:
  final CfgPropItem autoPopLevelsFlagProp =
           addSetting(appletProps.add("autoPopLevelsFlag",Boolean.FALSE));
  final CfgPropItem onlyNewAutoPopFlagProp =
          addSetting(appletProps.add("onlyNewAutoPopFlag",Boolean.FALSE));
  final CfgPropItem connectionRestartPopupFlagProp = addSetting(
               appletProps.add("connectionRestartPopupFlag",Boolean.TRUE));
  final CfgPropItem stationColumnFlagProp =
           addSetting(appletProps.add("stationColumnFlag",Boolean.FALSE));
  /**
   * The item holds the sort type as text limited to 'SORT_TYPES_TEXT', while 'stationSortType'
   * holds the int value. 'setValidator()' must return the item, because that result is what gets
   * added and stored.
   */
  final CfgPropItem stationSortTypeProp = addSetting(appletProps.add(
                              "stationSortType",StationInfoBlock.
                 DEFAULT_SORT_TYPE_TEXT).setValidator(
                                         StationInfoBlock.SORT_TYPES_TEXT));
  final CfgPropItem displayUnknownStationsFlagProp = addSetting(
               appletProps.add("displayUnknownStationsFlag",Boolean.TRUE));
  final CfgPropItem showStationsTabFlagProp =
          addSetting(appletProps.add("showStationsTabFlag",Boolean.TRUE));
  final CfgPropItem showPerformanceTabFlagProp =
       addSetting(appletProps.add("showPerformanceTabFlag",Boolean.TRUE));
  final CfgPropItem maxNumPerfValuesProp =
          addSetting(appletProps.add("maxNumPerfValues",new Integer(0)));
  final CfgPropItem fetchPerfValuesFlagProp =
           addSetting(appletProps.add("fetchPerfValuesFlag",Boolean.TRUE));
  final CfgPropItem persistentTabsListProp =
                   addSetting(appletProps.add("persistentTabsList",""));
  final CfgPropItem displayedTabNameProp =
                     addSetting(appletProps.add("displayedTabName",""));

  /**
   * Creates the configuration manager.
   */
  public ConfigManager()
  {
    // This runs after all field initializers, so these three configuration items already exist.
    // Here they also become User Settings items, and they are listed as the settings that change
    // the station-indicator buttons.
    stationButtonPropList.add(addSetting(groupTabColorFlagProp));
    stationButtonPropList.add(addSetting(originalOrderFlagProp));
    stationButtonPropList.add(addSetting(noNetworkCodesFlagProp));
  }

  /**
   * Adds the given item to the User Settings items.
   * @param item the item to add.
   * @return The item.
   */
  private CfgPropItem addSetting(CfgPropItem item)
  {
    // The same item object is returned, so it can be assigned to a field and also kept in
    // 'appletProps'.
    return settingsProps.add(item);
  }

  /**
   * Records the current values of the User Settings items and returns
   * the listener that, on a property-change event (i.e. from the Settings
   * panel), applies each item changed since then (through
   * 'processSettingsDataChanged()').
   * @return The settings-change listener.
   */
  protected PropertyChangeListener getSettingsChangeListener()
  {
    // This re-bases the comparison, so changes made before this call are never reported by the
    // listener.
    Object obj;
    for(Enumeration e=settingsProps.elements(); e.hasMoreElements();)
    {
      if((obj=e.nextElement()) instanceof CfgPropItem)
        settingsValuesTable.put(obj,((CfgPropItem)obj).getValue());
    }
    return settingsChangeListenerObj;
  }

  /**
   * Updates application values for a modified User Settings item.
   * Subclasses handle their items after calling this method.
   * @param sourceObj the modified item.
   * @return true if the modified item was recognized, false if not.
   */
  protected boolean processSettingsDataChanged(Object sourceObj)
  {
    // The base class handles no items; subclasses return true for the items they recognize.
    return false;
  }
}
