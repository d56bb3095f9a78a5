// Stand-in for the host app's VBScript array variable, which XOnePDF loads by name to return arrays.
package xone.scripting.vbscript;

import com.pelvera.interfaces.IArrayEvaluator;
import com.pelvera.interfaces.IScriptRuntime;

import java.util.Arrays;

public class XoneVBSVariable {
    private final String sName;
    private final Object[] lstValues;

    public XoneVBSVariable(String sName, int[] nLengths, IScriptRuntime runtime) {
        this.sName = sName;
        this.lstValues = new Object[nLengths[0]];
    }

    public IArrayEvaluator GetEvaluator(int[] nIndexes) {
        final int nIndex = nIndexes[0];
        return new IArrayEvaluator() {
            @Override
            public void AssignValue(Object value) {
                lstValues[nIndex] = value;
            }
        };
    }

    @Override
    public String toString() {
        return sName + Arrays.toString(lstValues);
    }
}
