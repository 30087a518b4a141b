/*
 * Keeps one decrypted block per name in a single shared instance, together with that block's
 * index. Set replaces whatever block was stored for the name. Get returns the data only when the
 * requested index equals the stored one, so asking for any other block misses.
 */
package cn.rennevex.util;

import java.util.concurrent.ConcurrentHashMap;

/// <summary>
/// 文件解密缓存
/// </summary>
public class FileDecryptCache
{
    /**
     * A concurrent map, so Set, Get and Reset can be called from several threads without external
     * locking; 100 is only the initial capacity.
     */
    ConcurrentHashMap<String,CacheItem> cache = new ConcurrentHashMap<String,CacheItem>(100);

    private class CacheItem
    {
        public CacheItem(long blockIndex, byte[] data)
        {
            BlockIndex = blockIndex;
            Data = data;
        }
        public long BlockIndex;
        public byte[] Data;
    }

    public void Set(String name,byte[] data,long blockIndex)
    {
        cache.put(name,new CacheItem(blockIndex,data));
    }

    public void Reset(String name)
    {
        cache.remove(name);
    }

    /**
     * Returns null both when the name has no entry and when the stored block has a different
     * index.
     */
    public byte[] Get(String name,long blockIndex)
    {
        CacheItem ci = cache.get(name);
        if(ci == null)
        {
            return null;
        }

        if(ci.BlockIndex != blockIndex)
        {
            return null;
        }

        return ci.Data;
    }


    private static FileDecryptCache instance = new FileDecryptCache();

    private FileDecryptCache()
    {

    }

    public static FileDecryptCache Instance()
    {
        return instance;
    }

}
