package com.hp.storageservices.util;

import com.hp.mx.portal.res.MxResourceBean;

import java.util.Locale;
import java.util.Vector;

public class SSUtil
{
    /**
     * CVS field
     */
    private static final String CVS_DATE = "$Date: 2006/03/15 18:05:34 $";

    /**
     * Built once at class load with the JVM default locale, so later locale changes do not affect
     * messages; the same bean serves every caller.
     */
    private static MxResourceBean resourceBean = new MxResourceBean(Locale.getDefault(),
                    "com.hp.storageservices.resource.StorageServicesExceptions");

    /**
     * Create the msg parameter array for one String parm
     */
    public static Object[] doStringParm(String parm)
    {
        Object[] obj = {parm};
        return obj;
    } // END doStringParm

    /**
     * Create the msg parameter array for 2 String parms
     */
    public static Object[] doStringParm2(String parm, String parm2)
    {
        Object[] obj = {parm, parm2};
        return obj;
    } // END doStringParm2

    /**
     * Create the msg parameter array for 3 String parms
     */
    public static Object[] doStringParm3(String parm, String parm1, String parm2)
    {
        Object[] obj = {parm, parm1, parm2};
        return obj;
    } // END doStringParm3

    /**
     * Create the msg parameter array for one int parm
     */
    public static Object[] doIntParm(int parm)
    {
        // Numbers are turned into Strings so every parameter array holds only Strings, e.g. 42
        // becomes "42".
        Object[] obj = {Integer.toString(parm)};
        return obj;
    } // END doIntParm

    /**
     * Create the msg parameter array for 2 int parms
     */
    public static Object[] doIntParm2(int parm, int parm1)
    {
        Object[] obj = {Integer.toString(parm), Integer.toString(parm1)};

        return obj;
    } // END doIntParm2

    /**
     * Create the msg parameter array for 3 int parms
     */
    public static Object[] doIntParm3(int parm, int parm1, int parm2)
    {
        Object[] obj = {Integer.toString(parm), Integer.toString(parm1), Integer.toString(parm2)};

        return obj;
    } // END doIntParm3

    /**
     * Create the msg parameter array for one long parm
     */
    public static Object[] doLongParm(long parm)
    {
        Object[] obj = {Long.toString(parm)};
        return obj;
    } // END doLongParm


    /**
     * Create the msg parameter array for 2 long parms
     */
    public static Object[] doLongParm2(long parm, long parm1)
    {
        Object[] obj = {Long.toString(parm), Long.toString(parm1)};

        return obj;
    } // END doLongParm2


    /**
     * Create the msg parameter array for 3 long parms
     */
    public static Object[] doLongParm3(long parm, long parm1, long parm2)
    {
        Object[] obj = {Long.toString(parm), Long.toString(parm1), Long.toString(parm2)};

        return obj;
    } // END doLongParm3


    /**
     * Create the msg parameter array for mixed parms
     */
    public static Object[] doMixedParms(int[] types, Vector parms)
    {
        // types[i] picks how parms element i is read: 1 is a String, 2 is a Long, anything else is
        // treated as a String. parms needs at least as many elements as types, or elementAt
        // throws; an empty types array gives an empty result.
        int i = 0;
        int len = types.length;
        int type = 0;
        Object[] obj = new Object[len];
        String sParm = null;
        long lParm = 0;
        for (i = 0; i < len; i++)
        {
            type = types[i];
            switch (type)
            {
                // String parm
                case 1:
                    obj[i] = (String) parms.elementAt(i);
                    break;
                // Long parm
                case 2:
                    // The element must be a non-null Long, e.g. 7L gives "7"; any other object
                    // throws ClassCastException.
                    obj[i] = ((Long) parms.elementAt(i)).toString();
                    break;
                default:
                    obj[i] = (String) parms.elementAt(i);
                    break;
            }
        }
        return obj;
    }


    public static String getMessage(String exitCode)
    {
        return resourceBean.get(exitCode);
    } // END getMessage


    public static String getMessage(String exitCode, String[] parms)
    {
        return resourceBean.get(exitCode, parms);
    } // END getMessage

    /**
     * Returns String[] to match the getMessage overload that takes String[]; the Object[] built by
     * the do methods cannot be passed there.
     */
    public static String[] makeStringParm(String p)
    {
        String[] parms =
        {p};
        return parms;
    }

    public static String[] makeStringParm2(String p, String p1)
    {
        String[] parms =
        {p, p1};
        return parms;
    }

    public static String[] makeStringParm3(String p, String p1, String p2)
    {
        String[] parms =
        {p, p1, p2};
        return parms;
    }

} // END class SSUtil
