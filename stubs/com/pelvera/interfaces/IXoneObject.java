// Stand-in for the host app's IXoneObject: a data object whose nodes scripts can run.
package com.pelvera.interfaces;

public interface IXoneObject {
    IXmlNode GetNode(String sName);

    Object ExecuteNode(IXmlNode node, Object[] args) throws Exception;
}
