// Stand-in for the host app's IRuntimeScope: the scope a runtime object lives in.
package xone.interfaces;

public interface IRuntimeScope {
}
