package com.hp.storageservices.fabric;

import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;

/**
 * This class represents a CIMObjectPath and its corresponding
 * CIMInstance. Sometimes, both of these fields are needed when
 * a single object is passed back from a method call. 
 * 
 * NOTE: this class should not be used outside of the fabric service
 * code. If it is needed, the FabricServices class should be modified
 * to provide such access. 
 */

public class CIMObjectPathInstance
{

   private CIMObjectPath objectPath = null;
   private CIMInstance instance = null;
   /**
    * Null unless set through the three-argument constructor or the setter; only zone-set entries
    * read it, in FabricServices.populate.
    */
   private ZoneService zoneService = null;

   public CIMObjectPathInstance()
   {
      super();
   }

   public CIMObjectPathInstance(CIMObjectPath objectPath, CIMInstance instance)
   {

      this.objectPath = objectPath;
      this.instance = instance;
   }

   public CIMObjectPathInstance(CIMObjectPath objectPath, CIMInstance instance, ZoneService zoneServiceCIMOPI)
   {

      this.objectPath = objectPath;
      this.instance = instance;
      this.zoneService = zoneServiceCIMOPI;
   }

   public CIMObjectPath getCIMObjectPath()
   {
      return objectPath;
   }

   public CIMInstance getCIMInstance()
   {
      return instance;
   }

   public ZoneService getZoneService()
   {
      return zoneService;
   }

   public void setCIMObjectPath(CIMObjectPath objectPath)
   {
      this.objectPath = objectPath;
   }

   public void setCIMInstance(CIMInstance instance)
   {
      this.instance = instance;
   }

   public void setZoneService(ZoneService zoneService)
   {
      this.zoneService = zoneService;
   }

   /**
    * A null path or instance prints as "null" through string concatenation, so this never throws
    * on missing fields.
    */
   public String toString()
   {

      StringBuffer returnString = new StringBuffer();

      returnString.append(
         "\nCIMObjectPath: "
            + this.objectPath
            + "\nCIMInstance: "
            + this.instance
            + "\n");
      // The zone service line is left out when it is null, not printed as "null".
      if (zoneService != null)
      {
         returnString.append("Zone Service: " + this.zoneService.toString());
      }

      return returnString.toString();
   }

}
