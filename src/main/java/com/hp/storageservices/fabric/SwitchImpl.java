/*
 * Models a fabric switch whose data is copied from a CIM instance. The constructor stores only the
 * object path, and populateDetails fills the name, WWN, element name, operational status,
 * manufacturer, model and part number through getPropertyAsString. Domain ID, IP, version, OS,
 * power and master flags are never assigned in this class and keep their initial values. Getters
 * read before populateDetails return null or 0.
 */
package com.hp.storageservices.fabric;

import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;

public class SwitchImpl implements Switch
{
   private String wwn = null;
   private String name = null;
   private String domainID = null;
   private String ip = null;
   private String manufacturer = null;
   private String model = null;
   private String version = null;
   private int operationalStatus = 0;
   private String os = null;
   private boolean powerOn = true;
   private boolean isMaster = false;

   private String elementName = null;
   Port[] ports = null;

   private String partNumber;
   private CIMObjectPath objectPath;

   public String getPartNumber()
   {
      return partNumber;
   }

   public CIMObjectPath getPath()
   {
      return objectPath;
   }

   public SwitchImpl(CIMObjectPath cop)
   {
      objectPath = cop;
   }

   public String getNodeWWN()
   {
      // Passes the raw WWN from the "name" property to FabricDataGrabber.expandWWN with ":" as the
      // separator, so the result depends on populateDetails having run.
      return FabricDataGrabber.expandWWN(wwn, ":");
   }

   public String getSwitchName()
   {
      return name;
   }

   public String getDomainId()
   {
      return domainID;
   }

   public String getIP()
   {
      return ip;
   }

   public String getManufacturer()
   {
      return manufacturer;
   }

   public String getModel()
   {
      return model;
   }

   public String getVersion()
   {
      return version;
   }

   public int getOperationalStatus()
   {
      return operationalStatus;
   }

   public Port[] getPorts()
   {
      return ports;
   }

   public String getOS()
   {
      return os;
   }

   public boolean isPowerOn()
   {
      return powerOn;
   }

   public boolean isMaster()
   {
      return isMaster;
   }

   public void populateDetails(CIMInstance switchInstance)
   {

      name = getPropertyAsString(switchInstance, "ElementName");
      wwn = getPropertyAsString(switchInstance, "name");
      elementName = getPropertyAsString(switchInstance, "ElementName");

      String tmpOp = getPropertyAsString(switchInstance, "OperationalStatus");
      // An empty string means the property was absent or unreadable, so status falls back to 0;
      // otherwise "[2]" yields substring(1, 2) = "2", parsed to 2.
      if (tmpOp.equals("")) operationalStatus = 0;
      else
      {
         // the first value between the opening character and ']'
         operationalStatus = (Integer.parseInt(tmpOp.substring(1, tmpOp.indexOf(']'))));
      }

      String sVendor = getPropertyAsString(switchInstance, "Manufacturer");
      String pn = getPropertyAsString(switchInstance, "PartNumber");
      String model = getPropertyAsString(switchInstance, "Model");

      partNumber = pn;
      this.model = model;
      manufacturer = sVendor;
   }

   /**
    * Any exception while fetching or converting the property is swallowed, so callers always get a
    * string, empty on failure, never an exception.
    */
   protected String getPropertyAsString(CIMInstance switchInstance, String propName)
   {
      String theValueAsString = "";

      try
      {
         theValueAsString = switchInstance.getProperty(propName).getValue().toString();
      }
      catch (Exception e)
      {
      }
      return theValueAsString;
   }

   public String toString()
   {
      // Only fields filled by populateDetails appear; unset strings print as "null".
      return new StringBuilder().append("Switch{").append("name='").append(name).append("'").append(", elementName='").append(elementName).append("'").append(", model='").append(model).append("'").append(", manufacturer='").append(manufacturer).append("'").append(", operationalStatus='").append(operationalStatus).append("'").append(", partNumber='").append(partNumber).append("'").append("}").toString();
   }
}
