/*
 * Builds Axis client stubs for the StorageServices SOAP port. The default endpoint is a fixed
 * address on localhost, and getStorageServices(URL) lets a caller point at another host. Each call
 * creates a new StorageServicesSoapBindingStub bound to this locator, which takes its port name
 * from the WSDD service name field at creation, so changing that name affects only stubs made
 * afterwards.
 */
package com.hp.storageservices;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;

public class StorageServicesServiceLocator extends Service implements StorageServicesService {


    public StorageServicesServiceLocator() {
    }

    // Use to get a proxy class for StorageServices
    private final String StorageServices_address = "http://localhost:50001/mxsoap/services/StorageServices";

    public String getStorageServicesAddress() {
        return StorageServices_address;
    }

    // The WSDD service name defaults to the port name.
    private String StorageServicesWSDDServiceName = "StorageServices";

    public String getStorageServicesWSDDServiceName() {
        return StorageServicesWSDDServiceName;
    }

    public void setStorageServicesWSDDServiceName(String name) {
        StorageServicesWSDDServiceName = name;
    }

    public StorageServices getStorageServices() throws ServiceException {
       URL endpoint;
        try {
            endpoint = new java.net.URL(StorageServices_address);
        }
        catch (MalformedURLException e) {
            // A malformed address is reported as a ServiceException, matching the method's
            // declared throws.
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getStorageServices(endpoint);
    }

    public StorageServices getStorageServices(URL portAddress) throws ServiceException {
        try {
            StorageServicesSoapBindingStub _stub = new StorageServicesSoapBindingStub(portAddress, this);
            _stub.setPortName(getStorageServicesWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // A failure to build the stub returns null instead of throwing, so callers of either
            // getStorageServices method must check for null.
            return null;
        }
    }

    public java.util.Iterator getPorts() {
        // Built on the first call and holding one QName with only a local part; later calls reuse
        // the same set.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("StorageServices"));
        }
        return ports.iterator();
    }

      public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
          try {
              // True when the requested interface is StorageServices or one of its supertypes; a
              // null argument makes isAssignableFrom throw, and the catch below wraps that
              // exception.
              if (com.hp.storageservices.StorageServices.class.isAssignableFrom(serviceEndpointInterface)) {
                  StorageServicesSoapBindingStub _stub = new StorageServicesSoapBindingStub(new URL(StorageServices_address), this);
                  _stub.setPortName(getStorageServicesWSDDServiceName());
                  return _stub;
              }
          }
          catch (Throwable t) {
              // Wraps any failure, such as a malformed address or an AxisFault from the stub
              // constructor, in a ServiceException.
              throw new javax.xml.rpc.ServiceException(t);
          }
            throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
      }

      public java.rmi.Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a name with local part StorageServices in any
        // namespace gets the default endpoint whatever serviceEndpointInterface is; this path can
        // return null.
        if ("StorageServices".equals(inputPortName)) {
            return getStorageServices();
        }
        else  {
            // Any other name gets a stub from getPort(Class), which throws if the interface does
            // not match; the stub is then given the full QName as its port name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("urn:storageservices.hp.com", "StorageServicesService");
    }

    private HashSet ports = null;

}
