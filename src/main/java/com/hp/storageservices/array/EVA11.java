package com.hp.storageservices.array;

import com.hp.mx.utilities.DebugSubsystem;
import com.hp.storageservices.StorageException;

import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;

/**
*<b>Description:</b><br>Provider for HP EVA that inherits from SMIS11
*<p>
*/
public class EVA11 extends SMIS11
{
    private static final String CVS_DATE = "$Date: 2006/08/14 22:29:50 $";
    private DebugSubsystem logger = null;


    /**
     * Constructor
     * @param name String
     * @param credentials CIMOMCredentials[]
     * @param logger DebugSubsystem
     * @param array CIMObjectPath
     */
    public EVA11(String name, CIMOMCredentials[] credentials, DebugSubsystem logger, CIMObjectPath array)
    {
        super(name, credentials, logger, array);
        this.logger = logger;
        logger.finest("constructed EVA11");
    }


    /**
    * getDeviceNumber for each LUN with EVA-specific code
    * @param cimi CIMInstance
    * @return int
    * @throws StorageException
    */
    public int getDeviceNumber(CIMInstance cimi) throws StorageException
    {
        CIMProperty cimp  = null;
        String dn = null;

        int lun = -1;
        String[] sMsg = new String[1];

        logger.finest("in EVA11:getDeviceNumber");
        dn = cimi.getProperty("DeviceNumber").getValue().getValue().toString();

        lun = Integer.parseInt(dn);

        return lun;
    }

    /**
    * toDeviceNumber for each LUN with EVA-specific code: decimal, like getDeviceNumber
    * @param lun int
    * @return String
    */
    protected String toDeviceNumber(int lun)
    {
        return Integer.toString(lun);
    }

}
