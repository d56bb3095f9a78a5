// Stand-in for the host app's data object: its nodes are JavaScript functions set as its properties.
package com.pelvera.android.host;

import com.pelvera.android.javascript.XOneJavascript;
import com.pelvera.interfaces.IXmlNode;
import com.pelvera.interfaces.IXoneObject;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class XoneDataObject extends ScriptableObject implements IXoneObject {
    private static class FunctionNode implements IXmlNode {
        private final Function function;

        FunctionNode(Function function) {
            this.function = function;
        }
    }

    @Override
    public String getClassName() {
        return "XoneDataObject";
    }

    @Override
    public IXmlNode GetNode(String sName) {
        Object node = get(sName, this);
        return node instanceof Function ? new FunctionNode((Function) node) : null;
    }

    @Override
    public Object ExecuteNode(IXmlNode node, Object[] args) {
        return XOneJavascript.run(((FunctionNode) node).function, args);
    }
}
