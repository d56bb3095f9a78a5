// Stand-in for the host app's XoneVBSTypeInfoHolder: a method's name, kind and parameters, in order.
package xone.runtime.scripting;

import java.util.ArrayList;
import java.util.List;

import xone.interfaces.IRuntimeTypeInfo;
import xone.interfaces.RuntimeTypeInfoType;

public class XoneVBSTypeInfoHolder implements IRuntimeTypeInfo {
    private final String sName;
    private final List<String> lstParams = new ArrayList<>();

    public XoneVBSTypeInfoHolder(String sName, RuntimeTypeInfoType type) {
        this.sName = sName;
    }

    public void AddParam(String sParamName, int nType, boolean bOptional) {
        lstParams.add(sParamName + ":" + nType + (bOptional ? "?" : ""));
    }

    @Override
    public String getName() {
        return sName;
    }

    @Override
    public String toString() {
        return sName + lstParams;
    }
}
