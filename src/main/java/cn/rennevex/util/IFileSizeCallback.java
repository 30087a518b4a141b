/*
 * Callback that receives a byte array and a long size value.
 */
package cn.rennevex.util;

public interface IFileSizeCallback {
    void fileFinishResult(byte[] res, long gcCurrentFileSize);
}
