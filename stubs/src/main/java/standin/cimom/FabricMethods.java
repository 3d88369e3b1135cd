// Part of the stand-in CIMOM (replaces the devices' SMI-S CIM servers, which are not rebuilt):
// the fabric side's zoning methods.
package standin.cimom;

import java.util.Map;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMObjectPath;

public class FabricMethods implements Provider {

    public String invoke(Repository repo, CIMObjectPath target, String method, Map in, Vector out) throws CIMException {
        return null;
    }
}
