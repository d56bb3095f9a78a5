// Stand-in for the host app's IRuntimeObject: an object its VBScript runtime calls by method name.
package xone.interfaces;

public interface IRuntimeObject {
    Object Invoke(String sMethod, int iMethod, Object[] args) throws Exception;

    IRuntimeTypeInfo GetTypeInfo(String sName);

    Object GetPropertyManager(String sMethod, Object[] args);

    String getName();

    String getDefaultMethod();

    IRuntimeScope getScope();
}
