// Stand-in for the host app's IScriptRuntime: the VBScript runtime a variable belongs to.
package com.pelvera.interfaces;

public interface IScriptRuntime {
}
