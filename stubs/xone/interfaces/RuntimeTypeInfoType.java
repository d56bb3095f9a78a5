// Stand-in for the host app's RuntimeTypeInfoType: the kind of a described member.
package xone.interfaces;

public enum RuntimeTypeInfoType {
    RTTI_FUNCTION
}
