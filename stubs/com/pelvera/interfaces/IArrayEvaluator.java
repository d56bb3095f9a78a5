// Stand-in for the host app's IArrayEvaluator: stores a value into one element of a VBScript array.
package com.pelvera.interfaces;

public interface IArrayEvaluator {
    void AssignValue(Object value);
}
