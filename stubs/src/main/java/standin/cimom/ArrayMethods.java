// Part of the stand-in CIMOM (replaces the devices' SMI-S CIM servers, which are not rebuilt):
// the array side's SMI-S 1.0 masking, volume and hardware-ID methods. Each completes at once (no Job) and
// leaves the objects and associations an array's own CIM server would: volumes in their pool, hardware IDs
// under their service, protocol controllers with their privilege, ports and units.
// New objects take the vendor's class (the service class's prefix, e.g. HPEVA_StorageVolume) when the data
// declares it, else the CIM class.
package standin.cimom;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.UnsignedInt16;

public class ArrayMethods implements Provider {

    /** units a new protocol controller can hold */
    private static final long MAX_UNITS = 256;

    public String invoke(Repository repo, CIMObjectPath target, String method, Map in, Vector out) throws CIMException {
        if (method.equalsIgnoreCase("CreateOrModifyElementFromStoragePool")) {
            // CreateOrModifyElementFromStoragePool here only ever creates a volume. It does not
            // read the TheElement or ElementType inputs, so it never modifies an existing element,
            // as the SMI-S method does when TheElement is given. It also does not write the
            // achieved Size back to the outputs.
            return createVolume(repo, target, in, out);
        } else if (method.equalsIgnoreCase("ReturnToStoragePool")) {
            return deleteVolume(repo, (CIMObjectPath) in.get("theelement"));
        } else if (method.equalsIgnoreCase("CreateStorageHardwareID")) {
            return createHardwareID(repo, target, in, out);
        } else if (method.equalsIgnoreCase("DeleteStorageHardwareID")) {
            return delete(repo, (CIMObjectPath) in.get("hardwareid"));
        } else if (method.equalsIgnoreCase("CreateProtocolControllerWithPorts")) {
            return createController(repo, target, in, out);
        } else if (method.equalsIgnoreCase("DeleteProtocolController")) {
            // The DeleteChildrenProtocolControllers and DeleteUnits inputs of the SMI-S
            // DeleteProtocolController method are not read. The same removal runs whatever they
            // hold.
            return delete(repo, (CIMObjectPath) in.get("protocolcontroller"));
        } else if (method.equalsIgnoreCase("AssignAccess")) {
            return assignAccess(repo, target, in);
        } else if (method.equalsIgnoreCase("AttachDevice")) {
            return attach(repo, in, out);
        } else if (method.equalsIgnoreCase("DetachDevice")) {
            return detach(repo, (CIMObjectPath) in.get("protocolcontroller"), (CIMObjectPath) in.get("device"));
        }
        return null;
    }

    /** a new volume of ElementName and Size bytes in InPool, with the Goal setting's redundancy */
    private String createVolume(Repository repo, CIMObjectPath scs, Map in, Vector out) {
        CIMInstance pool = find(repo, in.get("inpool"));
        CIMInstance goal = find(repo, in.get("goal"));
        Object size = in.get("size");
        if (pool == null || goal == null || !(size instanceof Number) || in.get("elementname") == null) {
            return "5";
        }
        long bytes = ((Number) size).longValue();
        long remaining = ((Number) Repository.value(pool, "RemainingManagedSpace")).longValue();
        if (bytes <= 0 || bytes > remaining) {
            return "4097";
        }
        CIMObjectPath array = system(repo, scs);
        String system = (String) array.getKeyValue("Name");
        String name = null;
        for (int n = 1; name == null || repo.find(volumePath(repo, scs, array, name)) != null; n++) {
            name = system + String.format("%016X", new Object[] { new Integer(n) });
        }
        CIMInstance vol = keyed(repo, scs, "CIM_StorageVolume", array, name);
        Repository.set(vol, "Name", name, CIMDataType.STRING);
        Repository.set(vol, "ElementName", in.get("elementname"), CIMDataType.STRING);
        Repository.set(vol, "BlockSize", new Long(512), CIMDataType.UINT64);
        Repository.set(vol, "NumberOfBlocks", new Long(bytes / 512), CIMDataType.UINT64);
        Repository.set(vol, "DataRedundancy", Repository.value(goal, "DataRedundancyGoal"), CIMDataType.UINT16);
        Repository.set(vol, "PackageRedundancy", Repository.value(goal, "PackageRedundancyGoal"), CIMDataType.UINT16);
        CIMObjectPath volPath = repo.create(vol);
        repo.associate("CIM_SystemDevice", "GroupComponent", array, "PartComponent", volPath);
        CIMObjectPath alloc = repo.associate("CIM_AllocatedFromStoragePool", "Antecedent", repo.pathOf(pool), "Dependent", volPath);
        Repository.set(repo.find(alloc), "SpaceConsumed", new Long(bytes), CIMDataType.UINT64);
        Repository.set(pool, "RemainingManagedSpace", new Long(remaining - bytes), CIMDataType.UINT64);
        Repository.out(out, "TheElement", volPath, CIMDataType.REFERENCE);
        return "0";
    }

    private static CIMObjectPath volumePath(Repository repo, CIMObjectPath scs, CIMObjectPath array, String name) {
        return repo.pathOf(keyed(repo, scs, "CIM_StorageVolume", array, name));
    }

    /** removes the volume, its space going back to its pool; a volume still mapped to a view is in use (6) */
    private String deleteVolume(Repository repo, CIMObjectPath volPath) throws CIMException {
        if (find(repo, volPath) == null) {
            return "5";
        }
        if (!repo.references(volPath, "CIM_ProtocolControllerForUnit", "Dependent").isEmpty()) {
            return "6";
        }
        List allocs = repo.references(volPath, "CIM_AllocatedFromStoragePool", "Dependent");
        for (int i = 0; i < allocs.size(); i++) {
            CIMInstance alloc = (CIMInstance) allocs.get(i);
            CIMInstance pool = find(repo, Repository.value(alloc, "Antecedent"));
            Object used = Repository.value(alloc, "SpaceConsumed");
            if (pool != null && used != null) {
                long remaining = ((Number) Repository.value(pool, "RemainingManagedSpace")).longValue();
                Repository.set(pool, "RemainingManagedSpace", new Long(remaining + ((Number) used).longValue()), CIMDataType.UINT64);
            }
        }
        repo.delete(volPath);
        return "0";
    }

    /** a hardware ID of StorageID under the service, with the host mode Setting */
    private String createHardwareID(Repository repo, CIMObjectPath shid, Map in, Vector out) {
        String storageID = (String) in.get("storageid");
        if (storageID == null) {
            return "5";
        }
        CIMInstance id = new CIMInstance(repo.vendorClass(shid, "CIM_StorageHardwareID"));
        Repository.set(id, "InstanceID", shid.getKeyValue("SystemName") + ":" + storageID, CIMDataType.STRING).setKey(true);
        if (repo.find(repo.pathOf(id)) != null) {
            return "4097";
        }
        Repository.set(id, "StorageID", storageID, CIMDataType.STRING);
        Repository.set(id, "IDType", in.get("idtype"), CIMDataType.UINT16);
        if (in.get("elementname") != null) {
            Repository.set(id, "ElementName", in.get("elementname"), CIMDataType.STRING);
        }
        CIMObjectPath idPath = repo.create(id);
        repo.associate("CIM_ConcreteDependency", "Antecedent", shid, "Dependent", idPath);
        if (find(repo, in.get("setting")) != null) {
            repo.associate("CIM_ElementSettingData", "ManagedElement", idPath, "SettingData", (CIMObjectPath) in.get("setting"));
        }
        Repository.out(out, "HardwareID", idPath, CIMDataType.REFERENCE);
        return "0";
    }

    /**
     * a protocol controller named ElementName on the Ports given (all front-end ports when none), reached by
     * the Identity through a new privilege made from the Privilege template
     */
    private String createController(Repository repo, CIMObjectPath ccs, Map in, Vector out) {
        String name = (String) in.get("elementname");
        CIMInstance template = find(repo, in.get("privilege"));
        CIMInstance identity = find(repo, in.get("identity"));
        if (name == null || template == null || identity == null) {
            return "5";
        }
        CIMObjectPath array = system(repo, ccs);
        CIMInstance pc = keyed(repo, ccs, "CIM_SCSIProtocolController", array, name);
        if (repo.find(repo.pathOf(pc)) != null) {
            return "4097";
        }
        Repository.set(pc, "ElementName", name, CIMDataType.STRING);
        Vector wwns = new Vector();
        wwns.addElement(Repository.value(identity, "StorageID"));
        Repository.set(pc, "WWNs", wwns, CIMDataType.STRING_ARRAY);
        Repository.set(pc, "MaxUnitsControlled", new Long(MAX_UNITS), CIMDataType.UINT32);
        CIMObjectPath pcPath = repo.create(pc);
        repo.associate("CIM_SystemDevice", "GroupComponent", array, "PartComponent", pcPath);

        CIMInstance priv = new CIMInstance(template.getClassName());
        Vector props = template.getProperties();
        for (int i = 0; i < props.size(); i++) {
            priv.getProperties().addElement(((CIMProperty) props.elementAt(i)).clone());
        }
        String id = array.getKeyValue("Name") + "." + name;
        for (int n = 2; repo.find(privilegePath(repo, priv, id)) != null; n++) {
            id = array.getKeyValue("Name") + "." + name + "." + n;
        }
        CIMObjectPath privPath = privilegePath(repo, priv, id);
        repo.create(priv);
        repo.associate("CIM_AuthorizedSubject", "Privilege", privPath, "PrivilegedElement", repo.pathOf(identity));
        repo.associate("CIM_AuthorizedTarget", "Privilege", privPath, "TargetElement", pcPath);

        Vector ports = new Vector();
        Object given = in.get("ports");
        Object[] names = given instanceof Vector ? ((Vector) given).toArray() : given instanceof Object[] ? (Object[]) given : new Object[0];
        for (int i = 0; i < names.length; i++) {
            if (names[i] instanceof String && ((String) names[i]).indexOf('.') > 0) {
                CIMObjectPath p = new CIMObjectPath();
                p.parse((String) names[i]);
                if (repo.find(p) != null) {
                    ports.addElement(repo.pathOf(repo.find(p)));
                }
            }
        }
        if (ports.isEmpty()) {
            List controllers = repo.associatorPaths(array, "CIM_ComponentCS", "CIM_ComputerSystem", null, null);
            controllers.add(array);
            for (int i = 0; i < controllers.size(); i++) {
                List fcPorts = repo.associatorPaths((CIMObjectPath) controllers.get(i), "CIM_SystemDevice", "CIM_FCPort", null, null);
                for (int j = 0; j < fcPorts.size(); j++) {
                    if ("2".equals(String.valueOf(Repository.value(repo.find((CIMObjectPath) fcPorts.get(j)), "UsageRestriction")))) {
                        ports.addElement(fcPorts.get(j));
                    }
                }
            }
        }
        for (int i = 0; i < ports.size(); i++) {
            repo.associate("CIM_ProtocolControllerForPort", "Antecedent", pcPath, "Dependent", (CIMObjectPath) ports.elementAt(i));
        }
        Repository.out(out, "ProtocolController", pcPath, CIMDataType.REFERENCE);
        return "0";
    }

    private static CIMObjectPath privilegePath(Repository repo, CIMInstance priv, String id) {
        Repository.set(priv, "InstanceID", id, CIMDataType.STRING).setKey(true);
        return repo.pathOf(priv);
    }

    /** gives the Subject the Privilege (a new one when none is named) on the Target */
    private String assignAccess(Repository repo, CIMObjectPath pms, Map in) {
        CIMInstance subject = find(repo, in.get("subject"));
        CIMInstance target = find(repo, in.get("target"));
        if (subject == null || target == null) {
            return "5";
        }
        CIMObjectPath subjectPath = repo.pathOf(subject);
        CIMObjectPath targetPath = repo.pathOf(target);
        CIMInstance priv = find(repo, in.get("privilege"));
        if (priv == null) {
            List templates = repo.associatorPaths(pms, "CIM_HostedDependency", "CIM_Privilege", null, null);
            priv = new CIMInstance(templates.isEmpty() ? "CIM_AuthorizedPrivilege" : ((CIMObjectPath) templates.get(0)).getObjectName());
            String base = pms.getKeyValue("SystemName") + "." + target.getProperty("DeviceID").getValue();
            String id = base;
            for (int n = 2; repo.find(privilegePath(repo, priv, id)) != null; n++) {
                id = base + "." + n;
            }
            Repository.set(priv, "PrivilegeGranted", in.get("privilegegranted"), CIMDataType.BOOLEAN);
            Repository.set(priv, "Activities", in.get("activities"), CIMDataType.UINT16_ARRAY);
            repo.create(priv);
        }
        CIMObjectPath privPath = repo.pathOf(priv);
        if (!repo.associatorPaths(privPath, "CIM_AuthorizedSubject", null, null, null).contains(subjectPath)) {
            repo.associate("CIM_AuthorizedSubject", "Privilege", privPath, "PrivilegedElement", subjectPath);
        }
        if (!repo.associatorPaths(privPath, "CIM_AuthorizedTarget", null, null, null).contains(targetPath)) {
            repo.associate("CIM_AuthorizedTarget", "Privilege", privPath, "TargetElement", targetPath);
        }
        Object storageID = Repository.value(subject, "StorageID");
        Object wwns = Repository.value(target, "WWNs");
        Vector list = wwns instanceof Vector ? new Vector((Vector) wwns) : new Vector();
        if (storageID != null && !list.contains(storageID)) {
            list.addElement(storageID);
            Repository.set(target, "WWNs", list, CIMDataType.STRING_ARRAY);
        }
        return "0";
    }

    /** makes Device a unit of the ProtocolController at DeviceNumber (hex), or at the lowest free number */
    private String attach(Repository repo, Map in, Vector out) {
        CIMInstance pc = find(repo, in.get("protocolcontroller"));
        CIMInstance vol = find(repo, in.get("device"));
        if (pc == null || vol == null) {
            return "5";
        }
        CIMObjectPath pcPath = repo.pathOf(pc);
        CIMObjectPath volPath = repo.pathOf(vol);
        List units = repo.references(pcPath, "CIM_ProtocolControllerForUnit", "Antecedent");
        Vector used = new Vector();
        for (int i = 0; i < units.size(); i++) {
            CIMInstance unit = (CIMInstance) units.get(i);
            if (volPath.equals(Repository.value(unit, "Dependent"))) {
                Repository.out(out, "DeviceNumber", Repository.value(unit, "DeviceNumber"), CIMDataType.STRING);
                return "32768";
            }
            used.addElement(new Integer(Integer.parseInt(String.valueOf(Repository.value(unit, "DeviceNumber")), 16)));
        }
        String number = (String) in.get("devicenumber");
        if (number == null) {
            int n = 1;
            while (used.contains(new Integer(n))) {
                n++;
            }
            number = Integer.toHexString(n).toUpperCase();
        } else if (used.contains(new Integer(Integer.parseInt(number, 16)))) {
            return "4097";
        }
        CIMInstance unit = repo.find(repo.associate("CIM_ProtocolControllerForUnit", "Antecedent", pcPath, "Dependent", volPath));
        Repository.set(unit, "DeviceNumber", number, CIMDataType.STRING);
        Repository.set(unit, "DeviceAccess", new UnsignedInt16(2), CIMDataType.UINT16);
        Repository.out(out, "DeviceNumber", number, CIMDataType.STRING);
        return "0";
    }

    /** removes Device from the units of the ProtocolController */
    private String detach(Repository repo, CIMObjectPath pcPath, CIMObjectPath volPath) throws CIMException {
        CIMInstance vol = find(repo, volPath);
        if (find(repo, pcPath) == null || vol == null) {
            return "5";
        }
        List units = repo.references(pcPath, "CIM_ProtocolControllerForUnit", "Antecedent");
        for (int i = 0; i < units.size(); i++) {
            CIMInstance unit = (CIMInstance) units.get(i);
            if (repo.pathOf(vol).equals(Repository.value(unit, "Dependent"))) {
                repo.delete(repo.pathOf(unit));
                return "0";
            }
        }
        return "4";
    }

    /**
     * removes a hardware ID or protocol controller with its associations, and the privileges it leaves
     * granting nobody or nothing
     */
    private String delete(Repository repo, CIMObjectPath path) throws CIMException {
        if (find(repo, path) == null) {
            return "5";
        }
        List privs = repo.associatorPaths(path, null, "CIM_Privilege", null, null);
        repo.delete(path);
        for (int i = 0; i < privs.size(); i++) {
            CIMObjectPath priv = (CIMObjectPath) privs.get(i);
            if (repo.references(priv, "CIM_AuthorizedSubject", null).isEmpty()
                || repo.references(priv, "CIM_AuthorizedTarget", null).isEmpty()) {
                repo.delete(priv);
            }
        }
        return "0";
    }

    /** the system hosting a service */
    private static CIMObjectPath system(Repository repo, CIMObjectPath service) {
        return (CIMObjectPath) repo.associatorPaths(service, "CIM_HostedService", null, "Dependent", "Antecedent").get(0);
    }


    /** a new logical device of the array (not yet added), with its four keys */
    private static CIMInstance keyed(Repository repo, CIMObjectPath service, String cimClass, CIMObjectPath array, String deviceID) {
        String cls = repo.vendorClass(service, cimClass);
        CIMInstance inst = new CIMInstance(cls);
        Repository.set(inst, "CreationClassName", cls, CIMDataType.STRING).setKey(true);
        Repository.set(inst, "DeviceID", deviceID, CIMDataType.STRING).setKey(true);
        Repository.set(inst, "SystemCreationClassName", array.getKeyValue("CreationClassName"), CIMDataType.STRING).setKey(true);
        Repository.set(inst, "SystemName", array.getKeyValue("Name"), CIMDataType.STRING).setKey(true);
        return inst;
    }

    private static CIMInstance find(Repository repo, Object path) {
        return path instanceof CIMObjectPath ? repo.find((CIMObjectPath) path) : null;
    }
}
