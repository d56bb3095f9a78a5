// Stand-in for the host app's IRuntimeTypeInfo: what the VBScript runtime knows of a method.
package xone.interfaces;

public interface IRuntimeTypeInfo {
    String getName();
}
