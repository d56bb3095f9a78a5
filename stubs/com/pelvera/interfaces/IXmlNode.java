// Stand-in for the host app's IXmlNode: a node of a data object's definition.
package com.pelvera.interfaces;

public interface IXmlNode {
}
