/*
 * Collects the shared constants for the storage services plugin: indexes of discovery and mapping
 * calls, device type codes, time and size units, error code strings with user messages, host mode
 * codes and RAID level tables. Several constants must be kept in step: each *_MAX bound with its
 * call numbers, SAL_HOSTMODE_STRINGS with the host mode values, and SAL_RAID_STRINGS with
 * SAL_RAID_INT and SAL_RAID_MAX.
 */
package com.hp.storageservices;

/**
 * This interface specifies the constants used by the storage services plugin.
 * This interface specifies constants that are SAL specific.
 */
public interface StorageConstants {


  /**
   * Discovery methods:
   *   The SAL_fooMAX values indicate the number of discovery methods in the foo
   *   set of discoveries. The actual discovery methods are indexed from 1 to
   *   foomax.
   */

  // Array discovery calls
  public static final int SAL_ARRAY_ALLOCATED_SPACE = 1;
  public static final int SAL_ARRAY_FREE_SPACE = 2;
  public static final int SAL_ARRAY_CAPACITY = 3;
  public static final int SAL_FIRMWARE_VERSION = 4;
  public static final int SAL_LIST_ARRAYCONFIG = 5;
  public static final int SAL_ARRAY_MAKE = 6;
  public static final int SAL_ARRAY_MODEL = 7;
  public static final int SAL_LIST_ALL_LDISKINFO = 8;
  public static final int SAL_LIST_LDISKS = 9;
  public static final int SAL_LIST_FREE_LDISKS = 10;
  public static final int SAL_LIST_PORTS = 11;
  public static final int SAL_LIST_PORTWWNS = 12;
  public static final int SAL_LIST_LDISK_STORAGEPOOLS = 13;
  public static final int SAL_LIST_STORAGEPOOLS = 14;
  public static final int SAL_LIST_STORAGEPOOL_NAMES = 15;
  public static final int SAL_ARRAY_SERIAL = 16;
  /**
   * Equals the last array discovery index, so a loop from 1 to SAL_DISCOVERY_MAX covers all
   * sixteen calls; adding a call means raising this bound too.
   */
  public static final int SAL_DISCOVERY_MAX = 16;


  // Volume mapping calls
  public static final int SAL_LIST_LDISK_SECURITY = 17;
  public static final int SAL_LIST_LDISK_LUNPATHS = 18;
  public static final int SAL_LIST_LDISK_INFO = 19;
  public static final int SAL_LIST_LUNPATH_SECURITY = 20;
                                                                                
  // Storage pool calls
  public static final int SAL_POOL_ALLOCATED_SPACE = 21;
  public static final int SAL_POOL_FREE_SPACE = 22;
  public static final int SAL_POOL_CAPACITY = 23;
  public static final int SAL_LIST_POOL_LDISKS = 24;
  public static final int SAL_LIST_POOL_ATTR = 25;
  public static final int SAL_LIST_ALL_LUNINFO = 26;
  public static final int SAL_LIST_VIEWS = 27;
  /**
   * Numbering continues from the array set, so volume mapping (17 to 20) and pool calls (21 to 27)
   * share one range that ends at this bound.
   */
  public static final int SAL_VOLPOOL_MAX = 27;

  /**
   * Device type codes are a separate numbering; the same int values recur among the call indexes,
   * so a value alone does not say which set it belongs to.
   */
  public static final int ARRAY_TYPE = 1;
  public static final int SWITCH_TYPE = 2;
  public static final int PORT_TYPE = 3;
  public static final int FABRIC_TYPE = 4;
  public static final int ZONE_TYPE = 5;




    public static final long SECOND = 1000; // one second in milliseconds
    public static final long BYTES_PER_MB = 1024*1024;
    /**
     * 2048 blocks of 512 bytes give 1,048,576 bytes, the same as BYTES_PER_MB.
     */
    public static final long BLOCKS_PER_MB = 2048; // disk blocks are 512 bytes

    /**
     * 3 x 60 x 60 x 1000 = 10,800,000 ms, three hours.
     */
    public static final long MAX_SESSION_TIME = 3*60*60*SECOND;
    /**
     * 30 x 60 x 1000 = 1,800,000 ms, thirty minutes.
     */
    public static final long IDLE_TIME = 30*60*SECOND;

    /**
     * Error returned when the device manager is unable to service a request.
     */
    public static final String SAL_ERR_DEVICE_BUSY = "SAL_ERR_DEVICE_BUSY";
    /**
     * Each error code string equals its own constant name, so a code can be compared with equals
     * against these fields or printed as is.
     */
    public static final String SAL_ERR_DEVICE_NOT_FOUND = "SAL_ERR_DEVICE_NOT_FOUND";
    public static final String SAL_ERR_CV_REFRESHING = "SAL_ERR_CV_REFRESHING";
    public static final String SAL_ERR_CV_UNABLE_LOCK = "SAL_ERR_CV_UNABLE_LOCK";
    public static final String SAL_ERR_CV_LOGIN_FAILED = "SAL_ERR_CV_LOGIN_FAILED";
   public static final  String SAL_ERR_CV_PARSING = "SAL_ERR_CV_PARSING";
    public static final String SAL_ERR_OP_FAILED = "SAL_ERR_OP_FAILED";
    public static final String SAL_ERR_BAD_CMD_FORMAT = "SAL_ERR_BAD_CMD_FORMAT";
    public static final String SAL_ERR_UNKNOWN_CMD = "SAL_ERR_UNKNOWN_CMD";
    public static final String SAL_ERR_IO_FAILURE = "SAL_ERR_IO_FAILURE";
    public static final String SAL_ERR_CONNECT_FAILED = "SAL_ERR_CONNECT_FAILED";
    public static final String SAL_TIME_OUT = "SAL_TIME_OUT";
      public static final String SAL_UNKNOWN_ERROR = "SAL_UNKNOWN_ERROR";
      public static final String SAL_UNKNOWN_EXCEPTION = "SAL_UNKNOWN_EXCEPTION";


    /*
     * The following represents the messages presented to the user in the case of an error
     */
    public static final String  MSG_DEVICE_BUSY =
       "\nPROBLEM: The device manager is currently busy and cannot service the request.\n" +
       "SOLUTION: Wait a few seconds then retry. Make sure the the device manager is functioning properly.\n";

    /**
     * Each message starts and ends with a newline, so it reads as a separate block when appended
     * to other text.
     */
    public static final String  MSG_REQ_TIMEOUT =
       "\nPROBLEM: The request had timed out.\n" +
       "SOLUTION: Wait a few seconds then retry. Make sure the the device manager is functioning properly.\n";
    public static final String  MSG_COMM_ERROR =
       "\nPROBLEM: Unable to communicate with the device manager.\n" +
       "SOLUTION: Make sure that the device manager is up and running.\n";
    public static final String  MSG_UNKNOWN_ERROR =
       "\nPROBLEM: Unable to communicate with the device manager.\n" +
       "SOLUTION: Make sure that the device manager is up and running.\n";



  // Host Mode definitions
    public static final int SAL_HOSTMODE_UNKNOWN = 0;
    public static final int SAL_HOSTMODE_OTHER = 1;
    public static final int SAL_HOSTMODE_STANDARD = 2;
    public static final int SAL_HOSTMODE_SOLARIS = 3;
    public static final int SAL_HOSTMODE_HPUX = 4;
    public static final int SAL_HOSTMODE_OPENVMS = 5;
    public static final int SAL_HOSTMODE_TRU64 = 6;
    public static final int SAL_HOSTMODE_NETWARE = 7;
    public static final int SAL_HOSTMODE_SEQUENT = 8;
    public static final int SAL_HOSTMODE_AIX = 9;
    public static final int SAL_HOSTMODE_DGUX = 10;
    public static final int SAL_HOSTMODE_DYNIX = 11;
    public static final int SAL_HOSTMODE_IRIX = 12;
    public static final int SAL_HOSTMODE_CISCO = 13;
    public static final int SAL_HOSTMODE_LINUX = 14;
    public static final int SAL_HOSTMODE_WINDOWS = 15;
    public static final int SAL_HOSTMODE_OS400 = 16;
    public static final int SAL_HOSTMODE_TRESPASS = 17;
    public static final int SAL_HOSTMODE_HI_UX = 18;
    /**
     * One past the highest mode (SAL_HOSTMODE_HI_UX = 18) and equal to the 19 entries of
     * SAL_HOSTMODE_STRINGS, so it bounds a loop over mode values 0 to 18.
     */
    public static final int SAL_MAX_HOSTMODE = 19;

    /**
     * Indexed by host mode value: SAL_HOSTMODE_HPUX (4) gives "HPUX" and SAL_HOSTMODE_WINDOWS (15)
     * gives "Microsoft Windows"; the order must follow the numbering above.
     */
    public static final String[] SAL_HOSTMODE_STRINGS = { "Unknown", "Other",
         "Standard", "Solaris", 
         "HPUX", "OpenVMS",
         "Tru64", "Netware",
         "Sequent", "AIX",
         "DGUX", "Dynix",
         "Irix", "CISCO",
         "LINUX", "Microsoft Windows",
         "OS400", "TRESPASS",
         "HI-UX"   };

    /**
     * Holds the 18 modes from OTHER to HI_UX and leaves out UNKNOWN, so position i holds mode i +
     * 1, one off from SAL_HOSTMODE_STRINGS; index 3 holds SAL_HOSTMODE_HPUX (4).
     */
    public static final int[] SAL_INT_HOSTMODE = { 
        SAL_HOSTMODE_OTHER, 
        SAL_HOSTMODE_STANDARD,
        SAL_HOSTMODE_SOLARIS, 
        SAL_HOSTMODE_HPUX, 
        SAL_HOSTMODE_OPENVMS,
        SAL_HOSTMODE_TRU64, 
        SAL_HOSTMODE_NETWARE,
        SAL_HOSTMODE_SEQUENT, 
        SAL_HOSTMODE_AIX, 
        SAL_HOSTMODE_DGUX, 
        SAL_HOSTMODE_DYNIX,
        SAL_HOSTMODE_IRIX, 
        SAL_HOSTMODE_CISCO, 
        SAL_HOSTMODE_LINUX, 
        SAL_HOSTMODE_WINDOWS,
        SAL_HOSTMODE_OS400, 
        SAL_HOSTMODE_TRESPASS,
        SAL_HOSTMODE_HI_UX
    };


   /* RAID level names and their matching numeric values
    */

    public static final String[] SAL_RAID_STRINGS = { "RAID0", "RAID1", "RAID0+1", "RAID3",
                        "RAID4", "RAID5", "RAID6", "RAID01E",
                        "RAID3/5",   "RAID4DP", "RAID10", "RAID5DP", 
                        "RAID_S", "RAIDADG", "JBOD", "RAID15", "RAID50", "RAID51"  };

    /**
     * Parallel to SAL_RAID_STRINGS, both 18 long to match SAL_RAID_MAX: the value at a position is
     * the code for the name at that position. Codes equal the position up to 15, then jump, so
     * "RAID50" at index 16 maps to 50 and "RAID51" at index 17 to 51.
     */
    public static final int[] SAL_RAID_INT = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 50, 51 };

    /**
     * -1 is not in SAL_RAID_INT, so it cannot be taken for any listed RAID level.
     */
    public static final int SAL_RAID_DEFAULT = -1;


    /* number of entries in SAL_RAID_STRINGS
        */
       public static final int  SAL_RAID_MAX = 18;



}
