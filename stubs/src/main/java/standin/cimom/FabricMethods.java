// Part of the stand-in CIMOM (replaces the devices' SMI-S CIM servers, which are not rebuilt):
// the fabric side's zoning methods on a CIM_ZoneService (SMI-S Zone Control), done on the repository:
// SessionControl, CreateZoneSet, CreateZone, CreateZoneMembershipSettingData, AddZone, ActivateZoneSet.
// New zoning objects get InstanceIDs <hosting system Name>;ZONESET=|ZONE=<name>;ACTIVE=<b>[;MEMBER=<wwn>].
// Return codes: 0 done, 5 invalid parameter, 8 already exists, 32770 no transaction, 32772 transaction already on.
package standin.cimom;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;

public class FabricMethods implements Provider {

    public String invoke(Repository repo, CIMObjectPath target, String method, Map in, Vector out) throws CIMException {
        CIMInstance service = repo.find(target);
        if (service == null || !repo.isA(service.getClassName(), "CIM_ZoneService")) {
            return null;
        }
        List hosts = repo.associatorPaths(target, "CIM_HostedService", null, "Dependent", "Antecedent");
        CIMObjectPath system = hosts.isEmpty() ? null : (CIMObjectPath) hosts.get(0);
        String prefix = (system == null ? "" : system.getKeyValue("Name")) + ";";
        if (method.equalsIgnoreCase("SessionControl")) {
            int state = Integer.parseInt(service.getProperty("SessionState").getValue().toString());
            boolean start = "2".equals(String.valueOf(in.get("requestedsessionstate")));
            if (start ? state != 3 : state != 2) {
                return start ? "32772" : "32770";
            }
            service.setProperty("SessionState", new CIMValue(new UnsignedInt16(start ? 2 : 3)));
            return "0";
        }
        // The zone-changing methods below never check SessionState, so no session need be started
        // in this stub, unlike an SMI-S zone service under session control, which answers 32770 to
        // such a call when no session is on.
        if (method.equalsIgnoreCase("CreateZoneSet") || method.equalsIgnoreCase("CreateZone")) {
            boolean set = method.equalsIgnoreCase("CreateZoneSet");
            Object name = in.get(set ? "zonesetname" : "zonename");
            if (name == null) {
                return "5";
            }
            CIMObjectPath path = path(set ? "CIM_ZoneSet" : "CIM_Zone", prefix + (set ? "ZONESET=" : "ZONE=") + name + ";ACTIVE=false");
            String rc = "8";
            if (repo.find(path) == null) {
                CIMInstance ci = collection(path, name.toString(), false);
                if (!set) {
                    ci.setProperty("ZoneType", new CIMValue(in.get("zonetype")));
                    ci.setProperty("ZoneSubType", new CIMValue(in.get("zonesubtype")));
                }
                repo.create(ci);
                if (set && system != null) {
                    repo.associate("CIM_HostedCollection", "Antecedent", system, "Dependent", path);
                }
                rc = "0";
            }
            Repository.out(out, set ? "ZoneSet" : "Zone", path, CIMDataType.REFERENCE);
            return rc;
        }
        if (method.equalsIgnoreCase("CreateZoneMembershipSettingData")) {
            CIMObjectPath zone = (CIMObjectPath) in.get("systemspecificcollection");
            Object id = in.get("connectivitymemberid");
            CIMInstance zi = zone == null ? null : repo.find(zone);
            if (zi == null || id == null) {
                return "5";
            }
            CIMObjectPath path = path("CIM_ZoneMembershipSettingData",
                zi.getProperty("InstanceID").getValue() + ";MEMBER=" + id);
            if (repo.associatorPaths(zone, "CIM_ElementSettingData", null, null, null).contains(path)) {
                return "8";
            }
            if (repo.find(path) == null) {
                repo.create(member(path, in.get("connectivitymembertype"), id));
            }
            repo.associate("CIM_ElementSettingData", "ManagedElement", repo.pathOf(zi), "SettingData", path);
            Repository.out(out, "ZoneMembershipSettingData", path, CIMDataType.REFERENCE);
            return "0";
        }
        if (method.equalsIgnoreCase("AddZone")) {
            CIMObjectPath set = (CIMObjectPath) in.get("zoneset");
            CIMObjectPath zone = (CIMObjectPath) in.get("zone");
            if (set == null || zone == null || repo.find(set) == null || repo.find(zone) == null) {
                return "5";
            }
            if (zones(repo, set).contains(repo.pathOf(repo.find(zone)))) {
                return "8";
            }
            repo.associate("CIM_MemberOfCollection", "Collection", set, "Member", zone);
            return "0";
        }
        if (method.equalsIgnoreCase("ActivateZoneSet")) {
            return activate(repo, system, prefix, (CIMObjectPath) in.get("zoneset"), Boolean.TRUE.equals(in.get("activate")));
        }
        return null;
    }

    /** Activate: the active zone set becomes a copy of the given one (made if there is none); else it is removed */
    private static String activate(Repository repo, CIMObjectPath system, String prefix, CIMObjectPath given, boolean activate)
        throws CIMException {
        CIMInstance source = given == null ? null : repo.find(given);
        if (activate && (source == null || Boolean.TRUE.equals(source.getProperty("Active").getValue().getValue()))) {
            return "5";
        }
        CIMObjectPath active = null;
        List sets = repo.instances("CIM_ZoneSet");
        for (int i = 0; i < sets.size() && active == null; i++) {
            CIMInstance s = (CIMInstance) sets.get(i);
            if (Boolean.TRUE.equals(s.getProperty("Active").getValue().getValue())) {
                active = repo.pathOf(s);
            }
        }
        if (active != null) {
            List old = zones(repo, active);
            for (int i = 0; i < old.size(); i++) {
                List members = repo.associatorPaths((CIMObjectPath) old.get(i), "CIM_ElementSettingData", null, null, null);
                for (int j = 0; j < members.size(); j++) {
                    repo.delete((CIMObjectPath) members.get(j));
                }
                repo.delete((CIMObjectPath) old.get(i));
            }
        }
        if (!activate) {
            if (active != null) {
                repo.delete(active);
            }
            return "0";
        }
        String name = source.getProperty("ElementName").getValue().toString();
        if (active == null) {
            active = repo.create(collection(path("CIM_ZoneSet", prefix + "ZONESET=" + name + ";ACTIVE=true"), name, true));
            if (system != null) {
                repo.associate("CIM_HostedCollection", "Antecedent", system, "Dependent", active);
            }
        }
        repo.find(active).setProperty("ElementName", new CIMValue(name));
        List zones = zones(repo, given);
        for (int i = 0; i < zones.size(); i++) {
            CIMInstance zone = repo.find((CIMObjectPath) zones.get(i));
            String zoneName = zone.getProperty("ElementName").getValue().toString();
            CIMInstance copy = collection(path("CIM_Zone", prefix + "ZONE=" + zoneName + ";ACTIVE=true"), zoneName, true);
            copy.setProperty("ZoneType", zone.getProperty("ZoneType").getValue());
            copy.setProperty("ZoneSubType", zone.getProperty("ZoneSubType").getValue());
            CIMObjectPath copyPath = repo.create(copy);
            repo.associate("CIM_MemberOfCollection", "Collection", active, "Member", copyPath);
            List members = repo.associatorPaths(repo.pathOf(zone), "CIM_ElementSettingData", null, null, null);
            for (int j = 0; j < members.size(); j++) {
                CIMInstance m = repo.find((CIMObjectPath) members.get(j));
                Object id = m.getProperty("ConnectivityMemberID").getValue().getValue();
                CIMObjectPath mp = repo.create(member(path("CIM_ZoneMembershipSettingData",
                    copy.getProperty("InstanceID").getValue() + ";MEMBER=" + id), m.getProperty("ConnectivityMemberType").getValue().getValue(), id));
                repo.associate("CIM_ElementSettingData", "ManagedElement", copyPath, "SettingData", mp);
            }
        }
        // membership records no zone refers to any more are dropped
        List all = repo.instances("CIM_ZoneMembershipSettingData");
        for (int i = 0; i < all.size(); i++) {
            CIMObjectPath p = repo.pathOf((CIMInstance) all.get(i));
            if (repo.references(p, "CIM_ElementSettingData", null).isEmpty()) {
                repo.delete(p);
            }
        }
        return "0";
    }

    /** the zones of a zone set */
    private static List zones(Repository repo, CIMObjectPath set) {
        return repo.associatorPaths(set, "CIM_MemberOfCollection", "CIM_Zone", "Collection", "Member");
    }

    private static CIMObjectPath path(String className, String instanceId) {
        CIMObjectPath p = new CIMObjectPath(className);
        p.addKey("InstanceID", new CIMValue(instanceId));
        return p;
    }

    private static CIMInstance keyed(CIMObjectPath path) {
        CIMInstance ci = new CIMInstance(path.getObjectName());
        Repository.set(ci, "InstanceID", path.getKeyValue("InstanceID"), CIMDataType.STRING).setKey(true);
        return ci;
    }

    /** a zone set or zone */
    private static CIMInstance collection(CIMObjectPath path, String name, boolean active) {
        CIMInstance ci = keyed(path);
        ci.setProperty("ElementName", new CIMValue(name));
        ci.setProperty("Active", new CIMValue(Boolean.valueOf(active)));
        return ci;
    }

    private static CIMInstance member(CIMObjectPath path, Object type, Object id) {
        CIMInstance ci = keyed(path);
        Repository.set(ci, "ConnectivityMemberType", type, CIMDataType.UINT16);
        Repository.set(ci, "ConnectivityMemberID", id, CIMDataType.STRING);
        return ci;
    }
}
