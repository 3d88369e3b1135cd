// Part of the stand-in CIMOM (replaces the devices' SMI-S CIM servers, which are not rebuilt):
// the array side's SMI-S 1.1 ExposePaths and HidePaths. A view is a SCSI protocol controller of the array with
// one privilege: AuthorizedTarget to the view, AuthorizedSubject to each initiator's hardware ID (listed in the
// view's WWNs), ProtocolControllerForUnit to each volume (DeviceNumber, DeviceAccess) and ProtocolControllerForPort
// to each target port. ExposePaths makes a view when none is given, and answers 4101 (already bound) with the view
// when the view given already holds the volumes; HidePaths removes the view once it has neither volumes nor
// initiators. Device numbers are hexadecimal unless the service says DeviceNumberRadix 10.
// Each call completes at once (no Job).
package standin.cimom;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.UnsignedInt16;

public class ArrayPathMethods implements Provider {

    private static final String PCFU = "CIM_ProtocolControllerForUnit";
    private static final String PCFP = "CIM_ProtocolControllerForPort";

    public String invoke(Repository repo, CIMObjectPath ccs, String method, Map in, Vector out) throws CIMException {
        boolean expose = method.equalsIgnoreCase("ExposePaths");
        if (!expose && !method.equalsIgnoreCase("HidePaths")) {
            return null;
        }
        CIMObjectPath array = (CIMObjectPath) repo.associatorPaths(ccs, "CIM_HostedService", null, "Dependent", "Antecedent").get(0);
        Object r = Repository.value(repo.find(ccs), "DeviceNumberRadix");
        int radix = r == null ? 16 : Integer.parseInt(r.toString());
        List shid = repo.associatorPaths(array, "CIM_HostedService", "CIM_StorageHardwareIDManagementService", null, null);
        List vols = match(repo, repo.associatorPaths(array, "CIM_SystemDevice", "CIM_StorageVolume", null, null), "Name", in.get("lunames"));
        List ids = match(repo, shid.isEmpty() ? new Vector()
            : repo.associatorPaths((CIMObjectPath) shid.get(0), "CIM_ConcreteDependency", "CIM_StorageHardwareID", null, null),
            "StorageID", in.get("initiatorportids"));
        List ports = match(repo, frontEndPorts(repo, array), "PermanentAddress", in.get("targetportids"));
        if (vols == null) {
            return "4097";
        } else if (ids == null) {
            return "4098";
        } else if (ports == null) {
            return "4099";
        }
        CIMObjectPath spc = null;
        if (in.get("protocolcontrollers") != null) {
            CIMInstance given = repo.find((CIMObjectPath) list(in.get("protocolcontrollers")).get(0));
            if (given == null || !repo.isA(given.getClassName(), "CIM_SCSIProtocolController")) {
                return "5";
            }
            spc = repo.pathOf(given);
        }
        return expose ? expose(repo, ccs, array, spc, vols, ids, ports, in, radix, out) : hide(repo, spc, vols, ids, ports, out);
    }

    /** adds the volumes, initiators and ports to the view, a new one when spc is null */
    private String expose(Repository repo, CIMObjectPath ccs, CIMObjectPath array, CIMObjectPath spc, List vols, List ids, List ports,
                          Map in, int radix, Vector out) {
        List numbers = list(in.get("devicenumbers"));
        List accesses = list(in.get("deviceaccesses"));
        if (spc == null && ids.isEmpty()) {
            return "5";
        }
        Vector used = new Vector();
        List units = spc == null ? new Vector() : repo.references(spc, PCFU, "Antecedent");
        for (int i = 0; i < units.size(); i++) {
            used.addElement(new Integer(Integer.parseInt(Repository.value((CIMInstance) units.get(i), "DeviceNumber").toString(), radix)));
        }
        for (int i = 0; i < numbers.size() && i < vols.size(); i++) {
            if (used.contains(new Integer(Integer.parseInt(numbers.get(i).toString(), radix)))) {
                return "4102";
            }
        }
        if (spc != null && !vols.isEmpty() && repo.associatorPaths(spc, PCFU, null, null, null).containsAll(vols)) {
            Repository.out(out, "ProtocolControllers", spc, CIMDataType.REFERENCE);
            return "4101";
        }
        if (spc == null) {
            String name = (String) Repository.value(repo.find((CIMObjectPath) ids.get(0)), "StorageID");
            CIMInstance pc = new CIMInstance(repo.vendorClass(ccs, "CIM_SCSIProtocolController"));
            Repository.set(pc, "CreationClassName", pc.getClassName(), CIMDataType.STRING).setKey(true);
            Repository.set(pc, "DeviceID", name, CIMDataType.STRING).setKey(true);
            Repository.set(pc, "SystemCreationClassName", array.getKeyValue("CreationClassName"), CIMDataType.STRING).setKey(true);
            Repository.set(pc, "SystemName", array.getKeyValue("Name"), CIMDataType.STRING).setKey(true);
            Repository.set(pc, "ElementName", name, CIMDataType.STRING);
            Repository.set(pc, "WWNs", new Vector(), CIMDataType.STRING_ARRAY);
            if (repo.find(repo.pathOf(pc)) != null) {
                return "4";
            }
            spc = repo.create(pc);
            repo.associate("CIM_SystemDevice", "GroupComponent", array, "PartComponent", spc);
            CIMInstance priv = new CIMInstance(repo.vendorClass(ccs, "CIM_AuthorizedPrivilege"));
            Repository.set(priv, "InstanceID", array.getKeyValue("Name") + "." + name, CIMDataType.STRING).setKey(true);
            Repository.set(priv, "PrivilegeGranted", Boolean.TRUE, CIMDataType.BOOLEAN);
            Repository.set(priv, "Activities", new Vector(Arrays.asList(new UnsignedInt16[] {new UnsignedInt16(5), new UnsignedInt16(6)})),
                CIMDataType.UINT16_ARRAY);
            repo.associate("CIM_AuthorizedTarget", "Privilege", repo.create(priv), "TargetElement", spc);
            if (ports.isEmpty()) {
                ports = frontEndPorts(repo, array);
            }
        }
        CIMObjectPath priv = (CIMObjectPath) repo.associatorPaths(spc, "CIM_AuthorizedTarget", "CIM_Privilege", null, null).get(0);
        CIMInstance pc = repo.find(spc);
        Vector wwns = new Vector(list(Repository.value(pc, "WWNs")));
        for (int i = 0; i < ids.size(); i++) {
            if (!repo.associatorPaths(priv, "CIM_AuthorizedSubject", null, null, null).contains(ids.get(i))) {
                repo.associate("CIM_AuthorizedSubject", "Privilege", priv, "PrivilegedElement", (CIMObjectPath) ids.get(i));
                Object wwn = Repository.value(repo.find((CIMObjectPath) ids.get(i)), "StorageID");
                if (!wwns.contains(wwn)) {
                    wwns.addElement(wwn);
                }
            }
        }
        Repository.set(pc, "WWNs", wwns, CIMDataType.STRING_ARRAY);
        for (int i = 0; i < ports.size(); i++) {
            if (!repo.associatorPaths(spc, PCFP, null, null, null).contains(ports.get(i))) {
                repo.associate(PCFP, "Antecedent", spc, "Dependent", (CIMObjectPath) ports.get(i));
            }
        }
        for (int i = 0; i < vols.size(); i++) {
            if (repo.associatorPaths(spc, PCFU, null, null, null).contains(vols.get(i))) {
                continue;
            }
            int n = 1;
            if (i < numbers.size()) {
                n = Integer.parseInt(numbers.get(i).toString(), radix);
            } else {
                while (used.contains(new Integer(n))) {
                    n++;
                }
            }
            used.addElement(new Integer(n));
            CIMInstance unit = repo.find(repo.associate(PCFU, "Antecedent", spc, "Dependent", (CIMObjectPath) vols.get(i)));
            Repository.set(unit, "DeviceNumber", Integer.toString(n, radix).toUpperCase(), CIMDataType.STRING);
            Repository.set(unit, "DeviceAccess", i < accesses.size() ? accesses.get(i) : new UnsignedInt16(2), CIMDataType.UINT16);
        }
        Repository.out(out, "ProtocolControllers", spc, CIMDataType.REFERENCE);
        return "0";
    }

    /** removes the volumes, initiators and ports from the view, and the view once it has no volume and no initiator */
    private String hide(Repository repo, CIMObjectPath spc, List vols, List ids, List ports, Vector out) throws CIMException {
        if (spc == null) {
            return "5";
        }
        List privs = repo.associatorPaths(spc, "CIM_AuthorizedTarget", "CIM_Privilege", null, null);
        Vector gone = new Vector();
        if (!links(repo, repo.references(spc, PCFU, "Antecedent"), "Dependent", vols, gone)) {
            return "4097";
        }
        Vector subjects = new Vector();
        for (int i = 0; i < privs.size(); i++) {
            subjects.addAll(repo.references((CIMObjectPath) privs.get(i), "CIM_AuthorizedSubject", "Privilege"));
        }
        if (!links(repo, subjects, "PrivilegedElement", ids, gone)
            || !links(repo, repo.references(spc, PCFP, "Antecedent"), "Dependent", ports, gone)) {
            return "4100";
        }
        CIMInstance pc = repo.find(spc);
        Vector wwns = new Vector(list(Repository.value(pc, "WWNs")));
        for (int i = 0; i < ids.size(); i++) {
            wwns.remove(Repository.value(repo.find((CIMObjectPath) ids.get(i)), "StorageID"));
        }
        Repository.set(pc, "WWNs", wwns, CIMDataType.STRING_ARRAY);
        for (int i = 0; i < gone.size(); i++) {
            repo.delete(repo.pathOf((CIMInstance) gone.elementAt(i)));
        }
        subjects.removeAll(gone);
        if (repo.references(spc, PCFU, "Antecedent").isEmpty() && subjects.isEmpty()) {
            repo.delete(spc);
            for (int i = 0; i < privs.size(); i++) {
                repo.delete((CIMObjectPath) privs.get(i));
            }
        }
        Repository.out(out, "ProtocolControllers", spc, CIMDataType.REFERENCE);
        return "0";
    }

    /** adds to gone the associations whose role end is one of targets; false when a target has none */
    private static boolean links(Repository repo, List assocs, String role, List targets, Vector gone) {
        for (int i = 0; i < targets.size(); i++) {
            boolean found = false;
            for (int j = 0; j < assocs.size(); j++) {
                if (targets.get(i).equals(Repository.value((CIMInstance) assocs.get(j), role))) {
                    gone.addElement(assocs.get(j));
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** the paths among candidates whose property equals (ignoring case) each of the names; null if one has no match */
    private static List match(Repository repo, List candidates, String property, Object names) {
        List wanted = list(names);
        Vector found = new Vector();
        for (int i = 0; i < wanted.size(); i++) {
            int before = found.size();
            for (int j = 0; j < candidates.size() && found.size() == before; j++) {
                Object v = Repository.value(repo.find((CIMObjectPath) candidates.get(j)), property);
                if (v != null && v.toString().equalsIgnoreCase(String.valueOf(wanted.get(i)))) {
                    found.addElement(candidates.get(j));
                }
            }
            if (found.size() == before) {
                return null;
            }
        }
        return found;
    }

    /** the array's front-end FC ports, on its controllers or on itself */
    private static List frontEndPorts(Repository repo, CIMObjectPath array) {
        List systems = repo.associatorPaths(array, "CIM_ComponentCS", "CIM_ComputerSystem", null, null);
        systems.add(array);
        Vector ports = new Vector();
        for (int i = 0; i < systems.size(); i++) {
            List fc = repo.associatorPaths((CIMObjectPath) systems.get(i), "CIM_SystemDevice", "CIM_FCPort", null, null);
            for (int j = 0; j < fc.size(); j++) {
                if ("2".equals(String.valueOf(Repository.value(repo.find((CIMObjectPath) fc.get(j)), "UsageRestriction")))) {
                    ports.addElement(fc.get(j));
                }
            }
        }
        return ports;
    }


    private static List list(Object v) {
        if (v instanceof List) {
            return (List) v;
        }
        return v == null ? new Vector() : v instanceof Object[] ? Arrays.asList((Object[]) v) : Arrays.asList(new Object[] {v});
    }
}
