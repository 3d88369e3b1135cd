/*
 * Axis client proxy for the StorageServices SOAP port. A static table of operation descriptors is
 * built once; the constructor fills four parallel lists of type mappings, which are registered on
 * the first Call. Every public method boxes its arguments and routes through invoke with a fixed
 * index into that table. The index each method passes must match its row's position in
 * _operations, so rows and methods move together. invoke throws NoEndPointException when no
 * endpoint URL is set.
 */
package com.hp.storageservices;

import java.rmi.RemoteException;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

/**
 * Axis client stub of the StorageServices port (RPC/encoded, namespace urn:storageservices.hp.com),
 * in the form of an Axis WSDL2Java client stub. StorageServicesServiceLocator creates it.
 */
public class StorageServicesSoapBindingStub extends org.apache.axis.client.Stub implements StorageServices {

    private static final String NS = "urn:storageservices.hp.com";

    /**
     * Each class here gets two mappings: a bean mapping for the class and an array mapping for its
     * one-dimensional array type.
     */
    private static final Class[] BEANS = {StorageArray.class, StorageFabric.class, StorageSwitch.class, StorageZone.class, StoragePort.class};

    /**
     * These four vectors are parallel: entry i of each describes one mapping (class, XML type,
     * serializer factory, deserializer factory). map appends to all four together, and createCall
     * reads them by the same index.
     */
    private Vector cachedSerClasses = new Vector();
    private Vector cachedSerQNames = new Vector();
    private Vector cachedSerFactories = new Vector();
    private Vector cachedDeserFactories = new Vector();

    /**
     * Methods refer to rows only by position. Swapping two rows makes each method send the other's
     * operation name and parameter types.
     */
    static OperationDesc[] _operations;

    // the operations, in the order of the methods below
    static {
        Class S = String.class, A = StorageArray.class, F = StorageFabric.class, W = StorageSwitch.class, Z = StorageZone.class, P = StoragePort.class;
        Class I = int.class, B = boolean.class, SS = String[].class, PP = StoragePort[].class;
        // Each row gives the operation name, the return class (null for a void operation) and the
        // parameter classes in wire order. The two discover overloads share a name and are told
        // apart by index 0 (three parameters) and index 1 (four, with a target string).
        _operations = new OperationDesc[] {
            op("discover", SS, new Class[] {S, A, I}),
            op("discover", SS, new Class[] {S, A, S, I}),
            op("isBound", I, new Class[] {S, A, S, S, S}),
            op("endSession", B, new Class[] {S}),
            op("getPorts", PP, new Class[] {S, F, W}),
            op("createSession", S, new Class[] {S}),
            op("bindStorageVolume", I, new Class[] {S, A, S, S, S, S, I, I, I}),
            op("createStorageVolume", S, new Class[] {S, A, SS, S, long.class, S}),
            op("deleteStorageVolume", B, new Class[] {S, A, S}),
            op("discoverArrays", StorageArray[].class, new Class[] {S}),
            op("unbindStorageVolume", B, new Class[] {S, A, S, S, S}),
            op("discoverFabrics", StorageFabric[].class, new Class[] {S}),
            op("discoverFabric", F, new Class[] {S, S}),
            op("getSwitches", StorageSwitch[].class, new Class[] {S, F}),
            op("getZones", StorageZone[].class, new Class[] {S, F, B}),
            op("getZoneMembers", PP, new Class[] {S, F, Z}),
            op("getNeighborPorts", PP, new Class[] {S, F, W, P}),
            op("createZone", Z, new Class[] {S, F, S, SS, SS}),
            op("addZoneMembers", null, new Class[] {S, F, Z, SS, SS}),
            op("deleteZone", null, new Class[] {S, F, Z}),
            op("removeZoneMembers", null, new Class[] {S, F, Z, SS})
        };
    }

    /**
     * Parameters are named in0, in1, … in the empty namespace, and the return element is name +
     * "Return". For example, op("createSession", S, {S}) yields one xsd:string parameter in0 and a
     * return of createSessionReturn typed xsd:string.
     */
    private static OperationDesc op(String name, Class returnClass, Class[] params) {
        OperationDesc oper = new OperationDesc();
        oper.setName(name);
        for (int i = 0; i < params.length; i++) {
            oper.addParameter(new ParameterDesc(new QName("", "in" + i), ParameterDesc.IN, xmlType(params[i]), params[i], false, false));
        }
        // A void operation gets AXIS_VOID and no return class; invoke then sees a null class and
        // passes the raw response through.
        if (returnClass == null) {
            oper.setReturnType(XMLType.AXIS_VOID);
        }
        else {
            oper.setReturnType(xmlType(returnClass));
            oper.setReturnClass(returnClass);
            oper.setReturnQName(new QName("", name + "Return"));
        }
        oper.setStyle(Style.RPC);
        oper.setUse(Use.ENCODED);
        return oper;
    }

    /**
     * The String[] test must come before the generic isArray test; otherwise String[] would map to
     * ArrayOfString instead of ArrayOf_xsd_string. Example: StorageZone[].class falls to the
     * isArray branch and gives {urn:storageservices.hp.com}ArrayOfStorageZone. Any other non-array
     * class gives a QName named after its simple class name.
     */
    private static QName xmlType(Class c) {
        if (c == String.class) return Constants.XSD_STRING;
        if (c == int.class) return Constants.XSD_INT;
        if (c == long.class) return Constants.XSD_LONG;
        if (c == boolean.class) return Constants.XSD_BOOLEAN;
        if (c == String[].class) return new QName(NS, "ArrayOf_xsd_string");
        if (c.isArray()) return new QName(NS, "ArrayOf" + shortName(c.getComponentType()));
        return new QName(NS, shortName(c));
    }

    /**
     * Takes everything after the last dot. "com.hp.storageservices.StorageZone" gives
     * "StorageZone". A name without a dot gives lastIndexOf = -1, so the substring starts at 0 and
     * the whole name is kept.
     */
    private static String shortName(Class c) {
        return c.getName().substring(c.getName().lastIndexOf('.') + 1);
    }

    /**
     * No endpoint is cached here, so invoke throws NoEndPointException unless an endpoint is
     * supplied some other way first.
     */
    public StorageServicesSoapBindingStub() throws org.apache.axis.AxisFault {
        this(null);
    }

    public StorageServicesSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        // Delegating first registers the service and the type mappings; only then is the endpoint
        // stored.
        this(service);
        super.cachedEndpoint = endpointURL;
    }

    public StorageServicesSoapBindingStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
        // This registers 11 mappings in all: String[], then a bean mapping and an array mapping
        // for each of the five classes in BEANS.
        map(String[].class, ArraySerializerFactory.class, ArrayDeserializerFactory.class);
        for (int i = 0; i < BEANS.length; i++) {
            map(BEANS[i], BeanSerializerFactory.class, BeanDeserializerFactory.class);
            // Creating an empty array of the bean class is how its array class, such as
            // StoragePort[].class, is obtained at run time.
            map(java.lang.reflect.Array.newInstance(BEANS[i], 0).getClass(), ArraySerializerFactory.class, ArrayDeserializerFactory.class);
        }
    }

    private void map(Class cls, Class sf, Class df) {
        cachedSerQNames.add(xmlType(cls));
        cachedSerClasses.add(cls);
        cachedSerFactories.add(sf);
        cachedDeserFactories.add(df);
    }

    /**
     * Every invocation gets a fresh Call. The stub-level settings (session flag, credentials,
     * endpoint, timeout, port name and custom properties) are copied onto each one, so changes to
     * the stub apply to later calls.
     */
    protected Call createCall() throws RemoteException {
        try {
            Call _call = super._createCall();
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            // The type mappings are registered in the service's registry with the first call.
            synchronized (this) {
                // The check and the registration happen under the stub's lock, so two threads
                // making their first call at the same time cannot both register the mappings.
                if (firstCall()) {
                    // must set encoding style before registering serializers
                    _call.setEncodingStyle(Constants.URI_SOAP11_ENC);
                    for (int i = 0; i < cachedSerFactories.size(); ++i) {
                        _call.registerTypeMapping((Class) cachedSerClasses.get(i), (QName) cachedSerQNames.get(i),
                                (Class) cachedSerFactories.get(i), (Class) cachedDeserFactories.get(i), false);
                    }
                }
            }
            return _call;
        }
        catch (Throwable _t) {
            // Catching Throwable means any failure, including runtime errors, reaches the caller
            // as an AxisFault carrying the original cause.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    // Invokes operation number op; a fault from the service is thrown as an AxisFault (a RemoteException).
    private Object invoke(int op, Object[] args) throws RemoteException {
        // The endpoint is checked before a Call is built, so a stub without an endpoint fails
        // without touching the service.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call _call = createCall();
        // The descriptor supplies the parameter names, the XML types and the return type used to
        // serialize args and to deserialize the reply.
        _call.setOperation(_operations[op]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("");
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        // The operation element is qualified with NS, which is the namespace of the RPC/encoded
        // body.
        _call.setOperationName(new QName(NS, _operations[op].getName()));

        setRequestHeaders(_call);
        setAttachments(_call);
        // args are positional and must line up with the descriptor's in0…inN parameters.
        Object _resp = _call.invoke(args);
        // A response that is itself a RemoteException object is thrown rather than handed back as
        // a result.
        if (_resp instanceof RemoteException) {
            throw (RemoteException) _resp;
        }
        extractAttachments(_call);
        Class c = _operations[op].getReturnClass();
        // The response is returned unchanged when it is null, when the operation has no return
        // class (void), when the class is primitive (the reply then arrives as a wrapper such as
        // Integer or Boolean, which the caller unboxes), or when it is already of the declared
        // class. Anything else goes through JavaUtils.convert to the declared class.
        if (_resp == null || c == null || c.isPrimitive() || c.isInstance(_resp)) {
            return _resp;
        }
        return JavaUtils.convert(_resp, c);
    }

    /**
     * Boxes int arguments, because invoke takes an Object array.
     */
    private static Integer i(int v) {
        return Integer.valueOf(v);
    }

    public String[] discover(String session, StorageArray array, int discoveryType) throws RemoteException {
        // Index 0 is the three-parameter discover row; the int option goes on the wire as xsd:int.
        return (String[]) invoke(0, new Object[] {session, array, i(discoveryType)});
    }

    public String[] discover(String session, StorageArray array, String target, int discoveryType) throws RemoteException {
        // Index 1 is the overload with a target string between the array and the option.
        return (String[]) invoke(1, new Object[] {session, array, target, i(discoveryType)});
    }

    public int isBound(String session, StorageArray array, String volume, String arrayPort, String hostWWN) throws RemoteException {
        return ((Integer) invoke(2, new Object[] {session, array, volume, arrayPort, hostWWN})).intValue();
    }

    public boolean endSession(String session) throws RemoteException {
        return ((Boolean) invoke(3, new Object[] {session})).booleanValue();
    }

    public StoragePort[] getPorts(String session, StorageFabric fabric, StorageSwitch storageSwitch) throws RemoteException {
        return (StoragePort[]) invoke(4, new Object[] {session, fabric, storageSwitch});
    }

    public String createSession(String logonToken) throws RemoteException {
        return (String) invoke(5, new Object[] {logonToken});
    }

    public int bindStorageVolume(String session, StorageArray array, String volume, String arrayPort, String hostWWN, String hostId, int hostMode, int lun, int minLunId) throws RemoteException {
        // Nine arguments in in0…in8 order; the three ints are boxed to match the int rows of
        // descriptor 6.
        return ((Integer) invoke(6, new Object[] {session, array, volume, arrayPort, hostWWN, hostId, i(hostMode), i(lun), i(minLunId)})).intValue();
    }

    public String createStorageVolume(String session, StorageArray array, String[] volumeNames, String storagePool, long size, String raidLevel) throws RemoteException {
        // The size is boxed as a Long, matching the long.class parameter that xmlType maps to
        // xsd:long.
        return (String) invoke(7, new Object[] {session, array, volumeNames, storagePool, Long.valueOf(size), raidLevel});
    }

    public boolean deleteStorageVolume(String session, StorageArray array, String volume) throws RemoteException {
        return ((Boolean) invoke(8, new Object[] {session, array, volume})).booleanValue();
    }

    public StorageArray[] discoverArrays(String session) throws RemoteException {
        return (StorageArray[]) invoke(9, new Object[] {session});
    }

    public boolean unbindStorageVolume(String session, StorageArray array, String volume, String arrayPort, String hostWWN) throws RemoteException {
        return ((Boolean) invoke(10, new Object[] {session, array, volume, arrayPort, hostWWN})).booleanValue();
    }

    public StorageFabric[] discoverFabrics(String session) throws RemoteException {
        return (StorageFabric[]) invoke(11, new Object[] {session});
    }

    public StorageFabric discoverFabric(String session, String fabricName) throws RemoteException {
        return (StorageFabric) invoke(12, new Object[] {session, fabricName});
    }

    public StorageSwitch[] getSwitches(String session, StorageFabric fabric) throws RemoteException {
        return (StorageSwitch[]) invoke(13, new Object[] {session, fabric});
    }

    public StorageZone[] getZones(String session, StorageFabric fabric, boolean active) throws RemoteException {
        // The flag is boxed as a Boolean, which is sent as xsd:boolean.
        return (StorageZone[]) invoke(14, new Object[] {session, fabric, Boolean.valueOf(active)});
    }

    public StoragePort[] getZoneMembers(String session, StorageFabric fabric, StorageZone zone) throws RemoteException {
        return (StoragePort[]) invoke(15, new Object[] {session, fabric, zone});
    }

    public StoragePort[] getNeighborPorts(String session, StorageFabric fabric, StorageSwitch storageSwitch, StoragePort port) throws RemoteException {
        return (StoragePort[]) invoke(16, new Object[] {session, fabric, storageSwitch, port});
    }

    public StorageZone createZone(String session, StorageFabric fabric, String zoneName, String[] members, String[] memberTypes) throws RemoteException {
        return (StorageZone) invoke(17, new Object[] {session, fabric, zoneName, members, memberTypes});
    }

    public void addZoneMembers(String session, StorageFabric fabric, StorageZone zone, String[] members, String[] memberTypes) throws RemoteException {
        // Rows 18, 19 and 20 are void, so the result of invoke is discarded here and in the two
        // methods that follow.
        invoke(18, new Object[] {session, fabric, zone, members, memberTypes});
    }

    public void deleteZone(String session, StorageFabric fabric, StorageZone zone) throws RemoteException {
        invoke(19, new Object[] {session, fabric, zone});
    }

    public void removeZoneMembers(String session, StorageFabric fabric, StorageZone zone, String[] members) throws RemoteException {
        invoke(20, new Object[] {session, fabric, zone, members});
    }
}
