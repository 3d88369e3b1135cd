/*
 * Defines the exit codes that the storage services report on failure, each a string of decimal
 * digits. The values fall in three blocks: 1 to 91 for array, volume, pool and presentation
 * operations, 300 to 328 for fabric and zoning, and 601 to 623 for CIM utility and helper
 * failures. Within each block the numbers run without gaps or repeats. Because they are strings
 * they are compared with equals, and text order ("10" before "9") differs from numeric order.
 */
package com.hp.storageservices;

public interface StorageExitCodes {

    //generic error
    public static final String PROBLEM_GETTING_CIMPATH          =    "1";
    /**
     * Interface fields are implicitly public, static and final, so the modifiers here change
     * nothing; implementing classes can use these names unqualified.
     */
    public static final String UNSUPPORTED_ARRAY                =    "2";
    
    //create volume
    public static final String CREATE_VOLUME_FAILED             =    "3";
    /**
     * Listed under the create volume heading but numbered in the one running sequence; the
     * headings only label sections and do not reserve ranges.
     */
    public static final String BAD_LOGIN                        =    "4";

    
    //delete vol
    public static final String CANT_FIND_VOLUME                 =    "5";
    
    //getarrays
    public static final String NO_ARRAYS                        =    "6";
    /**
     * Codes 6 to 8 sit together, and NONEXISTENT_POOL is here rather than beside the storage pool
     * codes 16 and 17.
     */
    public static final String GETARRAY_PROBLEM                 =    "7";
    public static final String NONEXISTENT_POOL                 =    "8";

    /**
     * Stands between the getarrays and get volume name groups without a heading of its own.
     */
    public static final String JOB_OBJECTPATH                   =    "9";

    //get volume name
    public static final String NO_VOLUME_IN_ARRAY               =    "10";
    public static final String INVALID_HEX_LUN_FORMAT           =    "11";
    public static final String MALFORMED_LUNPATH                =    "12";
    
    //discover fabrics
    public static final String NO_SERVICE_FOUND                 =    "13";     //no fabric service
    /**
     * These discover fabrics codes (13 to 15) are apart from the fabric block that starts at 300.
     */
    public static final String INPUT_ARGUMENTS_LENGTH           =    "14";
    public static final String NULL_PARM_AT_INDEX               =    "15";

    //storage pool
    public static final String POOL_NOT_FOUND                   =    "16";
    public static final String RAID_NOT_SUPPORTED_IN_POOL       =    "17";

    //presentstorage
    public static final String INVALID_HOSTMODE                 =    "18";
    /**
     * The present storage codes span 18 to 32 here and resume at 43 to 46 and 63 to 78, so the
     * heading for one operation recurs at several points in the sequence.
     */
    public static final String NO_PORT_SPECIFIED                =    "19";
    public static final String LUN_ALREADY_BOUND                =    "20";
    public static final String LUN_BOUND_MINIMUM                =    "21";
    public static final String INVALID_LUN_NUMBER               =    "22";
    public static final String PORT_NOT_FOUND                   =    "23";
    public static final String CANT_CREATE_SHWID                =    "24";
    public static final String CANT_CREATE_PC                   =    "25";
    public static final String CANT_CREATE_NEW_PRIV             =    "26";
    public static final String CANT_ADD_WWN                     =    "27";
    public static final String WWN_ALREADY_IN_USE               =    "28";
    public static final String CANT_FIND_CREATE_PC              =    "29";
    public static final String ARRAY_CANT_ATTACH                =    "30";
    public static final String ATTACH_FAILED                    =    "31";
    public static final String DETACH_PROBLEM                   =    "32";

    //unadvertise, destroy path
    public static final String NO_MASKING                       =    "33";

    //generic error
    public static final String NO_CONTROLLERS                   =    "34";
    /**
     * The generic group resumes here at 34 to 42, after the single unadvertise code 33.
     */
    public static final String NO_PORTS_FOR_ARRAY               =    "35";
    public static final String CANT_GET_POOLS                   =    "36";
    public static final String CANT_GET_MAXUNITS_PC             =    "37";
    public static final String LUN_GREATER_THAN_MAX             =    "38";
    public static final String NO_LUNNUMBERS_AVAIL              =    "39";
    public static final String NO_LUNNUMBERS_MIN                =    "40";
    public static final String LUNNUMBER_NOT_AVAIL              =    "41";
    public static final String STORAGESETTING_RAID              =    "42";

    //present storage
    public static final String CREATE_SHWID_RETURNCODE          =    "43";
    public static final String CREATE_SHWID_NORETURN            =    "44";
    public static final String CANT_CREATE_PC_PRIV              =    "45";
    public static final String LUNNUMBER_ZERO                   =    "46";

    //unpresent
    public static final String NO_PC                            =    "47";

    /**
     * Has no heading and follows NO_PC in the unpresent group.
     */
    public static final String NO_DEVICE_NUMBERS                =    "48";

    //general
    public static final String MALFORMED_VOLUME                 =    "49";

    // unpresent

    public static final String NO_BINDING                       =    "50";

    //create volume
    public static final String CAN_GET_VOLUME_NAME              =    "51";

    //general

    public static final String LUNID_MINIMUM                    =    "52";


    //general

    public static final String CANT_ADD_WWN_TO_PC               =    "53";

    public static final String ATTACH_DEVICE_NF                 =    "54";
    public static final String PROBLEM_IN_ATTACH_DEVICE         =    "55";


    //set host mode
    public static final String CANNOT_CHANGE_HOSTMODE           =    "56";
    public static final String DETACH_FAILED                    =    "57";
    public static final String DETACH_FAILED_NO_ERRSTRING       =    "58";

    // set publish flag
    public static final String DELETE_SHWID_FAILED              =    "59";
    public static final String DELETE_PC_FAILED                 =    "60";

    public static final String ALREADY_BOUND_HOSTMODE           =    "61";
    /**
     * CANT_GET_VOLUME_NAME (62) and CAN_GET_VOLUME_NAME (51) are different constants with
     * different values, so the two names are not interchangeable.
     */
    public static final String CANT_GET_VOLUME_NAME             =    "62";

    // present storage
    public static final String TWO_NULL_PARMS                   =    "63";
    public static final String MULTIPATH_NOT_SUPPORTED          =    "64";
    public static final String DUPLICATE_BIND                   =    "65";
    public static final String INITIATOR_PORT_BAD               =    "66";

    // presentStorage
    public static final String NULL_HOSTID_AND_INITIATOR        =    "67";
    public static final String BIND_PASS_NOSPC                  =    "68";
    /**
     * TOO_MANY_NULL_PARMS (69), TWO_NULL_PARMS (63) and NULL_HOSTID_AND_INITIATOR (67) are three
     * separate values, so code checking for any of them must test each one.
     */
    public static final String TOO_MANY_NULL_PARMS              =    "69";
    public static final String CANT_CREATE_VIEW                 =    "70";
    public static final String CANT_CREATE_MULTIPATH            =    "71";
    public static final String CANT_ADD_TARGETPORT              =    "72";
    public static final String LUN_NOT_FOUND_IN_VIEW            =    "73";
    public static final String NO_SHWID_IN_VIEW                 =    "74";
    public static final String CANT_CHANGE_DEV_NUMBER           =    "75";
    public static final String FAILED_BIND_MINIMUM              =    "76";
    public static final String FAILED_BIND_LUN                  =    "77";
    public static final String FAILED_BIND                      =    "78";

    /**
     * 79 and 80 follow the presentStorage group without a heading.
     */
    public static final String VIEWNAME_NULL                    =    "79";
    public static final String NO_VIEW                          =    "80";

    // setPublishFlag
    public static final String INVALID_VOLUME                   =    "81";
    /**
     * The setPublishFlag group runs 81 to 91, after the earlier set publish flag heading at 59 and
     * 60.
     */
    public static final String INVALID_INITIATOR_PORT           =    "82";
    public static final String INVALID_TARGET_PORT              =    "83";
    public static final String PORT_INITIATOR_UNEXPOSED         =    "84";
    public static final String NO_PERMISSION                    =    "85";
    public static final String BIND_MAX_LIMIT                   =    "86";
    public static final String LUN_NOT_MASKED                   =    "87";
    /**
     * SHWID_NOT_DELETED (88) and SHWID_STILL_LISTED (89) are separate values from
     * DELETE_SHWID_FAILED (59) in the earlier group.
     */
    public static final String SHWID_NOT_DELETED                =    "88";  
    public static final String SHWID_STILL_LISTED               =    "89";
    public static final String VIEW_NOT_DELETED                 =    "90";
    public static final String LUN_BOUND_EXPOSEPATHS            =    "91";

    //for fabric error exit codes

    public static final String FABRIC_DOES_NOT_EXIST                  =    "300";       
    /**
     * The fabric block starts at 300, and no constant here takes 92 to 299, so a new storage code
     * can take the next value after 91 without colliding.
     */
    public static final String SWITCH_DOES_NOT_EXIST                  =    "301";
    public static final String PORT_DOES_NOT_EXIST                    =    "302";
    public static final String ZONE_DOES_NOT_EXIST                    =    "303";
    public static final String ZONE_MEMBER_DOES_NOT_EXIST             =    "304";
    public static final String ERROR_GETTING_FABRIC                   =    "305";
    public static final String ERROR_GETTING_SWITCH                   =    "306";
    public static final String ERROR_GETTING_PORT                     =    "307";
    public static final String ERROR_GETTING_ZONE                     =    "308";
    public static final String ERROR_GETTING_ZONE_MEMBER              =    "309";
    public static final String ERROR_GETTING_SWITCH_PROVIDER          =    "310";
    public static final String STORAGEFABRIC_UNIQUENAME_NOT_EXIST     =    "311";
    public static final String FAILED_TO_CREATE_ZONE                  =    "312";
    public static final String FAILED_TO_DELETE_ZONE                  =    "313";
    public static final String FAILED_TO_ADD_ZONE_MEMBERS             =    "314";
    public static final String FAILED_TO_REMOVE_ZONE_MEMBERS          =    "315";
    public static final String ERROR_GETTING_MODIFIABLE_ZONE_SET      =    "316";
    public static final String CANNOT_DELETE_LAST_ZONE_MEMBER         =    "317";
    public static final String FABRIC_SESSION_IN_USE                  =    "318";
    public static final String FAILED_TO_START_ZONING_SESSION         =    "319";
    public static final String FAILED_TO_END_ZONING_SESSION           =    "320";
    public static final String FAILED_TO_ADD_ZONE_TO_ZONE_SET         =    "321";
    public static final String FAILED_TO_CREATE_ZONE_MEMBER           =    "322";
    public static final String FAILED_TO_ACTIVATE_ZONE_SET            =    "323";
    public static final String CANNOT_COMMIT_EMPTY_OBJECTS            =    "324";
    public static final String ILLEGAL_WWN                            =    "325";
    public static final String FAILED_TO_CREATE_ZONE_SET              =    "326";
    public static final String FAILED_TO_CREATE_ZONE_SET_SAME_NAME    =    "327";
    /**
     * Last fabric code; no constant in this interface takes 329 to 600.
     */
    public static final String ILLEGAL_ARGUMENT_NO_TYPE               =    "328";

      // CIMUtils
    public static final String PROBLEM_CREATING_SESSION         =    "601";
    /**
     * CIM utility codes begin at 601; PROBLEM_CREATING_SESSION (601) and PROBLEM_GETTING_SESSION
     * (617) are separate values.
     */
    public static final String ENUMERATION_LIST                 =    "602";
    public static final String ENUMERATION_LIST_PARM            =    "603";
    public static final String INSTANCE_LIST                    =    "604";
    public static final String CIMEXCEPTION_THROWN              =    "605";
    public static final String PROPERTY_ERROR                   =    "606";
    /**
     * NULL_ARGUMENT (607) and ZERO_LENGTH_ARGUMENT (608) are distinct values.
     */
    public static final String NULL_ARGUMENT                    =    "607";
    public static final String ZERO_LENGTH_ARGUMENT             =    "608";
    public static final String CLIENT_NULL                      =    "609";
    public static final String UNKNOWN_OPTION                   =    "610";
    public static final String REG_PROFILE_ERROR                =    "611";                 // registered profile error
    public static final String CANT_GET_CIMOBJECT               =    "612";
    public static final String METHOD_FAILED                    =    "613";
    public static final String METHOD_FAILED_NO_RETURN          =    "614";
    public static final String CIMPROP_VALUE                    =    "615";
    public static final String EXCEPTION_THROWN                 =    "616";
    public static final String PROBLEM_GETTING_SESSION          =    "617";
    public static final String NULL_LOGON_TOKEN                 =    "618";
    public static final String INTERRUPTED_EXCEPTION            =    "619";
    public static final String INVALID_PARM                     =    "620";

      // helper Utils

    public static final String TIMEOUT_OCCURRED                 =    "621";
    /**
     * The helper codes 621 to 623 continue the CIM numbering directly, so the next free value in
     * this block is 624.
     */
    public static final String UNSUPPORTED_OPERATION            =    "622";
    public static final String UNSPECIFIED_ERROR                =    "623";

}
