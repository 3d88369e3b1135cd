package com.hp.storageservices.fabric;

import com.hp.storageservices.StorageException;
import com.hp.wbemutil.CIMUtil;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMOMHandle;

/**
 * This class encapsulates a <code>CIMOMHandle</code> and the
 * parameters required to connect to a CIMOM.<br>
 * <br>
 * Access to the handle is synchronized, so only one active connection
 * per instance is held at a time.
 */
public class CIMOMConnection
{
   private String ip;
   private int port;
   private String username;
   private String password;
   private String interop;
   private boolean ssl;

   private CIMOMHandle ch = null;

   /**
    * Construct a CIMOMConnection from all of the parameters it
    * takes to connect to a CIMOM and initialize with valid
    * values.
    * 
    * @param ip IP address of the CIMOM
    * @param port port number of the CIMOM
    * @param username user name required to connect
    * @param password password required to connect
    * @param interop CIM interop namespace for this CIMOM: e.g. - root/interop
    * @param ssl true if https, false if http
    */
   public CIMOMConnection(
      String ip,
      int port,
      String username,
      String password,
      String interop,
      boolean ssl)
   {
      this.ip = ip;
      this.port = port;
      this.username = username;
      this.password = password;
      this.interop = interop;
      this.ssl = ssl;
   }

   /**
    * Returns a reference to a CIMOMHandle, if it does not yet exist, it will
    * be created and connected.  If the existing handle turns out to be stale,
    * it is closed and a new connection is made.
    * 
    * @return the connected CIMOMHandle
    * @throws StorageException
    */
   public synchronized CIMOMHandle getConnection()
      throws StorageException
   {
      if (ch == null)
      {
         try
         {
            connect();
         }
         catch (CIMException ce)
         {
            throw new StorageException("Failed to connect", ce);
         }
      }
      else
      {
         //	 check for non stale connection
         try
         {
            /* If this is a stale connection, the current handle will throw an exception
             * when enumerating objects.
             */
            ch.enumerateClassNames(new CIMObjectPath("CIM_ComputerSystem"), false);
         }
         catch (CIMException ce)
         {
            //	 fall through, need to reconnect
            try
            {
               ch.close();
            }
            catch (CIMException ce2)
            {
               ce2.printStackTrace();
               // A failed close is ignored; the handle is dropped and replaced below.
            }

            ch = null;

            try
            {
               connect();
            }
            catch (CIMException ce2)
            {
               throw new StorageException(
                  "Could not reconnect to CIMOM",
                  ce2);
            }
         }
      }

      return ch;
   }

   private synchronized void connect() throws CIMException
   {

      ch = CIMUtil.connect(ip, Integer.toString(port), interop, username, password, ssl);
    	     
   }

   public synchronized void disconnect() throws StorageException
   {
      try
      {
          
         if (ch != null)
            ch.close();
      }
      catch (CIMException ce)
      {
         throw new StorageException("Failed to disconnect from CIMOM", ce);
      }

      ch = null;
   }

   public String toString()
   {
      return "{CIMOMConnection:  IP: "
         + ip
         + " port: "
         + port
         + " username: "
         + username
         + " interop: "
         + interop
         + " ssl: "
         + ssl
         + "}";
   }

}
