/*
 * Callback that receives a single string result.
 */
package cn.rennevex.util;

public interface IBlockCall {
    void block(String result);
}
