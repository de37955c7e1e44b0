/*
 * Computes the MD5 of a file's contents as a 32-character uppercase hex string. getFileMD5Code
 * makes a new instance for each call and returns null when reading throws. The instance method
 * resets the digest, streams the file into it in 8192-byte blocks, and converts the result byte by
 * byte.
 */
package com.naver.android.globaldict.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class MD5Util {

	public static String getFileMD5Code(File file){
		String md5Code = null;
		try {
			MD5Util md5FileUtil = new MD5Util();
			md5Code = md5FileUtil.getMD5CodeForFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return md5Code;
	}
	
	
	
	private final char[] hexDigits = {'0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'};

	private MessageDigest msgDigest = null;
	
	public MD5Util(){
		try{
			//检验数据正确性，创建一个MD5摘要计算类
			msgDigest = MessageDigest.getInstance("MD5");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public String getMD5CodeForFile(File file) throws IOException{
		FileInputStream instream = null; 
		String fileCheckCode = null;
		// A directory yields null, the same result as a read failure.
		if(!file.isDirectory()){
			try {
				instream = new FileInputStream( file ); 
				msgDigest.reset();
				int blockSize = 8192;
				byte[] buf = new byte[blockSize]; 
				for(;;){
					int len = instream.read(buf); 
					if ( len > -1 ) { 
						msgDigest.update(buf, 0, len);
					} else {
						break;
					} 
				} 
			} finally{
				if( null != instream )
					instream.close();
			} 
			fileCheckCode = byteArrayToHexString(msgDigest.digest());
		}
		return fileCheckCode;
	}
	
	private String byteArrayToHexString(byte[] b) {
        StringBuilder resultSb = new StringBuilder();
        for (byte aB : b) {
            resultSb.append(byteToHexString(aB));
        }

        return resultSb.toString();
    }

    private String byteToHexString(byte lByte) {
        int n = lByte;
        // Maps the signed byte to 0..255 before splitting it into two hex digits; -1 becomes 255,
        // giving d1 = 15 and d2 = 15, which is "FF".
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return Character.toString(hexDigits[d1])+Character.toString(hexDigits[d2]);
    }
}
