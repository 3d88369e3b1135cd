// Part of the stand-in CIMOM (replaces the devices' SMI-S CIM servers, which are not rebuilt):
// the extrinsic methods of one kind of device, working on the repository.
package standin.cimom;

import java.util.Map;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMObjectPath;

public interface Provider {

    /**
     * Runs method on the object at target.
     * @param in the in-parameters: lower-case name to Java value (String, UnsignedInt16, Boolean, Integer, Long,
     *           CIMObjectPath, Vector, String[]; null for a null value)
     * @param out where the out-parameters go (Repository.out), may be null
     * @return the decimal return code, or null when the method is not this provider's
     */
    String invoke(Repository repo, CIMObjectPath target, String method, Map in, Vector out) throws CIMException;
}
