/*
 * Declares a single Dispose method with no arguments or result.
 */
package cn.rennevex.im;

public interface IDisposable {
	void Dispose();

}
