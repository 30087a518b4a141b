/*
 * Encrypts a file into a companion file and decrypts it back, in 256 KiB blocks, with AES in CFB
 * mode and no padding. Each block gets its own key from Util.StringToMD5 over the current
 * enterprise, ClientConfigDao.FileKeySeed, the plain file path and the block index, so encrypt and
 * both decrypt overloads must build that string the same way. The whole-file methods memory-map
 * matching regions of the source and target files and pass them to the ByteBuffer aesEncrypt. The
 * single-block decrypt reads through a stream and uses the byte[] overload. CFB without padding
 * keeps the length unchanged, so block i starts at byte 262144*i in both files.
 */
package cn.rennevex.util;

import android.util.Log;

import cn.rennevex.dao.ClientConfigDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileChannel.MapMode;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AesUtil {
    public final static String TAG = "im";
    /**
     * 262144 bytes is 256 KiB, which is 16384 AES blocks of 16 bytes. It is both the mapping size
     * and the unit that gets its own key index.
     */
    private final static int CIPHER_BUFFER_LENGHT = 262144; //128 bit  AES的BLOCK的大小的倍数
    /*
     * 加密
     */
    public static boolean encrypt(String filePath){
        RandomAccessFile raf = null;//读取源文件
        RandomAccessFile encryptedRaf = null;//加密保存的另一个文件
        //临时读取
        FileChannel srcChannel = null;
        FileChannel encryptedChannel = null;
        try {
            long start = System.currentTimeMillis();
            File srcFile = new File(filePath);//需要加密的源文件
            File encryptedFile = new File(FileUtility.addEncryptExtension(filePath));//加密保存的另一个文件

            //初始化 加密文件
            raf=new RandomAccessFile(srcFile,"r");
            // Mode rw creates the target if it is absent, and mapping READ_WRITE regions past its
            // end grows it to the source length.
            encryptedRaf = new RandomAccessFile(encryptedFile,"rw");

            long srcLength = raf.length();//源文件的大小
            srcChannel = raf.getChannel();//创建读取源文件通道的连接
            encryptedChannel = encryptedRaf.getChannel();//直接在目标文件即  +encryed 上加密

            // Example: a 600000-byte file gives multiples 2 and rem 75712, so blocks 0 and 1 cover
            // bytes 0 to 524287, and the tail, keyed with index 2, starts at byte 524288.
            long multiples = srcLength/CIPHER_BUFFER_LENGHT; //整除部分
            long rem = srcLength%CIPHER_BUFFER_LENGHT; //余数部分
            for (int i = 0; i < multiples; i++) {//整除部分
                // The offset is cast to long before multiplying, because 262144*i would overflow
                // int from block index 8192 onward.
                MappedByteBuffer mappedByteBuffer_src = srcChannel.map(MapMode.READ_ONLY, (long)CIPHER_BUFFER_LENGHT*i, CIPHER_BUFFER_LENGHT).load();//加密的源文件
                // The key string uses the path as passed in, without the encrypt extension. The
                // decrypt methods strip that extension to rebuild the same string.
                byte[] keyHash = Util.StringToMD5(
                        ClientConfigDao.getCurrentEnterprise()+"&"+ClientConfigDao.FileKeySeed.get()+"&"
                                +filePath+"&"+i
                ).array();

                Log.i(TAG, String.format("AesUtil  multiples部分加密  file %s",
                        FileUtility.FileName(filePath)));
                MappedByteBuffer mappedByteBuffer_encrypt = encryptedChannel.map(MapMode.READ_WRITE, (long)CIPHER_BUFFER_LENGHT*i, CIPHER_BUFFER_LENGHT); //加密的目标文件
                // CFB with NoPadding yields exactly as many bytes as it reads, so the target
                // region can be the same size as the source region.
                aesEncrypt(Cipher.ENCRYPT_MODE, keyHash, mappedByteBuffer_src, mappedByteBuffer_encrypt);
                mappedByteBuffer_src.clear();
                // force writes the mapped changes to storage. clear only resets the buffer's
                // position and limit; it does not unmap it.
                mappedByteBuffer_encrypt.force();
                mappedByteBuffer_encrypt.clear();
            }
            //--------以上整数倍处理--------
            //以下为余数部分处理-------
            MappedByteBuffer mappedByteBuffer_src = srcChannel.map(MapMode.READ_ONLY, CIPHER_BUFFER_LENGHT*multiples, rem).load();//加密的源文件
            byte[] keyHash = Util.StringToMD5(
                    ClientConfigDao.getCurrentEnterprise()+"&"+ ClientConfigDao.FileKeySeed.get()+"&"
                            +filePath+"&"+multiples
            ).array();
            Log.i(TAG, String.format("AesUtil  余数部分加密 file %s",
                    FileUtility.FileName(filePath)));
            MappedByteBuffer mappedByteBuffer_encrypt = encryptedChannel.map(MapMode.READ_WRITE, CIPHER_BUFFER_LENGHT*multiples, rem);
            aesEncrypt(Cipher.ENCRYPT_MODE, keyHash, mappedByteBuffer_src, mappedByteBuffer_encrypt);

            mappedByteBuffer_src.clear();
            mappedByteBuffer_encrypt.force();
            mappedByteBuffer_encrypt.clear();

            long end = System.currentTimeMillis();
            Log.i(TAG, "AesUtil  加密用时："+(end-start)/1000+"s");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, String.format("AesUtil  加密错误%s", e.getMessage()));
        } finally {
            if(srcChannel!=null){
                try {
                    srcChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(encryptedChannel!=null){
                try {
                    encryptedChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if(raf!=null)raf.close();
                if(encryptedRaf!=null)encryptedRaf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }



    /**
     * mmap 解密文件，使用默认解密keyhash
     */
    public static boolean decrypt(String path){
        try {
            long start = System.currentTimeMillis();
            File srcFile = new File(path);//已加密文件
            File decryptedFile = new File(FileUtility.deleteEncryptExtension(path));//解密保存文件

            //只处理加密文件
            if(FileUtility.isEncryptedFile(path) && srcFile.exists() ){
                RandomAccessFile raf = new RandomAccessFile(srcFile, "r");
                // Mode rw does not truncate an existing plain file; the mapped writes overwrite
                // its first srcLength bytes.
                RandomAccessFile decryptedRaf = new RandomAccessFile(decryptedFile,"rw");


                long srcLength = raf.length();
                FileChannel srcChannel = raf.getChannel();
                FileChannel decryptedChannel = decryptedRaf.getChannel();

                long multiples = srcLength/CIPHER_BUFFER_LENGHT;
                long rem = srcLength%CIPHER_BUFFER_LENGHT;
                for (int i = 0; i < multiples; i++) {
                    MappedByteBuffer mappedByteBuffer_src = srcChannel.map(MapMode.READ_ONLY, (long)CIPHER_BUFFER_LENGHT*i, CIPHER_BUFFER_LENGHT).load();//加密的源文件
                    // The key uses the path with the encrypt extension removed. This matches the
                    // filePath that encrypt hashed, as long as the two FileUtility helpers undo
                    // each other.
                    byte[] keyHash = Util.StringToMD5(
                            ClientConfigDao.getCurrentEnterprise()+"&"+ ClientConfigDao.FileKeySeed.get()+"&"
                                    +FileUtility.deleteEncryptExtension(path)+"&"+i
                    ).array();
                    Log.i(TAG, String.format("AesUtil  整除部分解密---整數Index--->%s", i));
                            MappedByteBuffer mappedByteBuffer_decrypt = decryptedChannel.map(MapMode.READ_WRITE, (long)CIPHER_BUFFER_LENGHT*i, CIPHER_BUFFER_LENGHT); //解密的目标文件
                            // The same cipher helper serves decryption because the mode argument
                            // selects the direction.
                            aesEncrypt(Cipher.DECRYPT_MODE, keyHash, mappedByteBuffer_src, mappedByteBuffer_decrypt);
                            mappedByteBuffer_src.clear();
                            mappedByteBuffer_decrypt.force();
                            mappedByteBuffer_decrypt.clear();
                        }
                // The tail block is keyed with index multiples, as in encrypt; when rem is 0, it
                // maps and decrypts nothing.
                MappedByteBuffer mappedByteBuffer_src = srcChannel.map(MapMode.READ_ONLY, CIPHER_BUFFER_LENGHT*multiples, rem).load();//加密的源文件
                byte[] keyHash = Util.StringToMD5(
                        ClientConfigDao.getCurrentEnterprise()+"&"+ ClientConfigDao.FileKeySeed.get()+"&"
                                +FileUtility.deleteEncryptExtension(path)+"&"+multiples
                ).array();
                Log.i(TAG, String.format("AesUtil  余数部分解密---餘數index----->%s", multiples));
                MappedByteBuffer mappedByteBuffer_decrypt = decryptedChannel.map(MapMode.READ_WRITE, CIPHER_BUFFER_LENGHT*multiples, rem);
                aesEncrypt(Cipher.DECRYPT_MODE, keyHash, mappedByteBuffer_src, mappedByteBuffer_decrypt);
                mappedByteBuffer_src.clear();
                mappedByteBuffer_decrypt.force();
                mappedByteBuffer_decrypt.clear();

                srcChannel.close();
                decryptedChannel.close();
                raf.close();
                decryptedRaf.close();
                long end = System.currentTimeMillis();
                Log.i(TAG, "AesUtil  解密用时："+(end-start)/1000+"s");

                return true;
            }else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //FileInputStream 解密
    public static byte[] decrypt(String path,int blockIndex)
    {
        try {
            long start = System.currentTimeMillis();
            File srcFile = new File(path);
            if(FileUtility.isEncryptedFile(path) && srcFile.exists() ){
                InputStream encryptInputStream = new FileInputStream(path);
                byte[] block = new byte[CIPHER_BUFFER_LENGHT];
                byte[] keyHash = Util.StringToMD5(
                        ClientConfigDao.getCurrentEnterprise()+"&"+ ClientConfigDao.FileKeySeed.get()+"&"
                                +FileUtility.deleteEncryptExtension(path)+"&"+blockIndex
                ).array();

                Log.i(TAG, String.format("ASEUtil  边解密边上传解密---Index--->%s", blockIndex));
                // Example: blockIndex 2 skips 524288 bytes and then reads up to 262144 bytes, so a
                // short final block yields a shorter result.
                encryptInputStream.skip((long)blockIndex*CIPHER_BUFFER_LENGHT);
                byte[] result = null;
                int readLength = encryptInputStream.read(block);
                if(readLength>0){
                    // copyOf trims the buffer to readLength so the cipher sees only the bytes
                    // actually read, and the CFB output has that same length.
                    result = aesEncrypt(Cipher.DECRYPT_MODE, keyHash, Arrays.copyOf(block, readLength));
                }
                encryptInputStream.close();
                long end = System.currentTimeMillis();
                Log.i(TAG, "ASEUtil  解密用时："+(end-start)/1000+"s");
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 注意 AES 算法的密钥key 的长度为：128 bit、192bit 和 256bit
     */
    private static byte[] aesEncrypt(int encryptMode,byte[] keyHash,byte[] block){
        byte[] resultBytes = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyHash, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[16]);
            cipher.init(encryptMode, secretKeySpec, ivParameterSpec);
            resultBytes = cipher.doFinal(block);
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return resultBytes;
    }

    /**
     * 针对于 mmap 块方式加解密
     * @return 读取写入 mmap的长度
     */
    private static int aesEncrypt(int encryptMode,byte[] keyHash,ByteBuffer src,ByteBuffer dest){
        int result = 0;
        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyHash, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[16]);
            cipher.init(encryptMode, secretKeySpec, ivParameterSpec );
            result = cipher.doFinal(src, dest);
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException | ShortBufferException e) {
            e.printStackTrace();
        }
        return result;
    }
}
