/*
 * Reads the storage services settings (SMIS trust stores and keystores, session timeout, idle
 * time, default zone set name) once, from the default-locale resource bundle through
 * MxResourceBean, and hands them out through static getters. The static initializer runs init
 * before any getter can be called, so each getter just returns the stored string, or null if init
 * left it unset. Numeric settings such as the timeouts come back as unparsed strings.
 */
package com.hp.storageservices;

import com.hp.mx.portal.res.MxResourceBean;

import java.util.Locale;
import java.util.Properties;

public class StorageConfig {

  private static final String CVS_DATE = "$Date: 2006/05/03 17:29:19 $";

  /**
   * Location of the SSL trust store for the SMIS backing store.
   */
  private static String SMIS_TRUST_FILE;
  private static String SMIS_UXTRUST_FILE;

  /**
   * Location of the SSL keystore for the SMIS backing store.
   */
  private static String SMIS_KEYSTORE;
  private static String SMIS_UXKEYSTORE;

  /**
   * Time for session to time out
   */
   private static String SESSION_TIMEOUT;
 
   private static String IDLE_TIME;

   private static String DEFAULT_ZONE_SET_NAME;

  private static Properties properties = null;

  static {
    // Runs on first use of the class; an exception thrown here becomes an initialization error,
    // and every later use of the class then fails too.
    init();
  }

  /**
   * Private constructor, so all access goes through the static getters.
   */
  private StorageConfig() { }

  public static String getSmisTrustFile() {
    return SMIS_TRUST_FILE;
  }

  public static String getUXTrustFile() {
      return SMIS_UXTRUST_FILE;
  }

  public static String getSmisKeystore() {
    return SMIS_KEYSTORE;
  }

  public static String getUXSmisKeystore() {
      return SMIS_UXKEYSTORE;
  }

  public static String getSessionTimeout() {
    return SESSION_TIMEOUT;
  }

  public static String getIdleTime() {
    return IDLE_TIME;
  }

  public static String getDefaultZoneSetName() {
      return DEFAULT_ZONE_SET_NAME;
   }

  /*
   * Initialize the configuration from the storageservices resource bundle.
   */

  private static void init( ) {
    properties = new Properties();

      MxResourceBean bean = new MxResourceBean( Locale.getDefault(), 
						"com.hp.storageservices.resource.storageservices");

      if ( bean == null )
	  return;

      SMIS_TRUST_FILE = bean.get( "smis_trustfile" );
      SMIS_UXTRUST_FILE = bean.get( "smis_UXtrustfile" );

      SMIS_KEYSTORE = bean.get( "smis_Keystore" );
      SMIS_UXKEYSTORE = bean.get( "smis_UXKeystore" );

      // Kept as raw text; a caller needing a number must parse it, unlike the millisecond long
      // StorageConstants.IDLE_TIME.
      IDLE_TIME = bean.get( "idle_time" );
      SESSION_TIMEOUT = bean.get( "session_timeout" );
      DEFAULT_ZONE_SET_NAME = bean.get( "default_zone_set_name" );

  }

}
