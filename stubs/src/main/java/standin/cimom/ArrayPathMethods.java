// Part of the stand-in CIMOM (replaces the devices' SMI-S CIM servers, which are not rebuilt):
// the array side's SMI-S 1.1 ExposePaths and HidePaths.
package standin.cimom;

import java.util.Map;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMObjectPath;

public class ArrayPathMethods implements Provider {

    public String invoke(Repository repo, CIMObjectPath target, String method, Map in, Vector out) throws CIMException {
        return null;
    }
}
