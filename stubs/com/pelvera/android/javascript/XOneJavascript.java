// Stand-in for the host app's JavaScript runner: calls a Rhino function on the calling thread.
package com.pelvera.android.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class XOneJavascript {
    public static Object run(Function function, Object... params) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            Scriptable scope = ScriptableObject.getTopLevelScope(function);
            Object[] jsParams = new Object[params == null ? 0 : params.length];
            for (int nIndex = 0; nIndex < jsParams.length; nIndex++) {
                jsParams[nIndex] = Context.javaToJS(params[nIndex], scope);
            }
            return function.call(cx, scope, scope, jsParams);
        } finally {
            Context.exit();
        }
    }
}
