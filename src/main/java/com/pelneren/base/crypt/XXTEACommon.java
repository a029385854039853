/*
 * Static helpers: a padding pair that grows data to a multiple of four bytes and strips it again,
 * two Base64 pairs, little-endian packing of bytes into ints and back, and reading a stream to its
 * end.
 */
package com.pelneren.base.crypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class XXTEACommon {
	//单个字符，任意个数组加密通用
    static byte[] fillTempCode(byte[]data) {
        // Padding is always 1 to 8 bytes, ending at a length that is a multiple of four and at
        // least eight: 5 bytes get "123" (length 8), 2 bytes get "123456" (length 8), and 4 bytes
        // get "1234" (length 8).
        int padd = 4 - (data.length & 3); //根据长度取模得到能被整除的补充长度
        if (data.length < 4) {      //避免字符串小于数组定长情况
            padd += 4;
        }
        byte[] tmp = { '1', '2', '3', '4', '5', '6', '7', '8' };
        byte[] ndata = new byte[data.length + padd];  //生成并排增长数组
        System.arraycopy(data, 0, ndata, 0, data.length); //拷贝数据
        for (int i = 0; i < padd; i++) {
        	//最后一个填充字符记录填充长度，供 delTempCode 去除
            ndata[data.length + i] = tmp[i];  
        }
        return ndata;
    }
  //单个字符，任意个数组加密通用
    static byte[] delTempCode(byte[]data) {
    	if (data.length == 0) {
    		return new byte[0];
    	}
    	// The last byte minus '0' is the pad length, so a trailing '3' strips three bytes. Only
    	// values 1 to 8, the range fillTempCode writes, lead to a copy.
    	int padd = (data[data.length-1]-48);
    	if (padd > data.length) {
    		return new byte[0];
    	}
    	byte[]temp = new byte[data.length-padd];
    	if(padd>0&&padd<=8){
    		for ( int i = 0; i < (data.length-padd); i++) {
    			temp[i] = data[i];
    		}
    	} 		
        return temp;
    }

	//不带有/  //返回编码字符串
	static String encryptBase64Safe(byte[] s) {
        if (s == null || s.length == 0) {
            return null;
        }
        // URL_SAFE puts '-' in place of '+', and NO_WRAP leaves out line breaks; decryptBase64Safe
        // decodes with the same flags.
        return android.util.Base64.encodeToString(s, android.util.Base64.URL_SAFE
                | android.util.Base64.NO_WRAP);
	}
	//解码		   //返回字节数组
	static byte[] decryptBase64Safe(String s) {
		if (s == null) {
            return null;
        }
        return android.util.Base64.decode(s, android.util.Base64.URL_SAFE
                | android.util.Base64.NO_WRAP);
	}
	//相对安全带有/	 
	static String encryptBase64(byte[] s) {
        if (s == null || s.length == 0) {
            return null;
        }
        return android.util.Base64.encodeToString(s, android.util.Base64.NO_WRAP);
	}
	static byte[] decryptBase64(String s) {
		if (s == null) {
            return null;
        }
        return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
	}
	
	
	static int[] toIntArray(byte[] data) {
        // One int per four bytes, rounded up: 5 bytes need 2 ints.
        int n = (((data.length & 3) == 0) ? (data.length >>> 2) : ((data.length >>> 2) + 1));
        int[] result = new int[n];
        n = data.length;
        for (int i = 0; i < n; i++) {
            // Byte i goes into int i/4 at bit (i%4)*8, little-endian; the mask stops sign
            // extension of negative bytes.
            result[i >>> 2] |= (0x000000ff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

	
    static byte[] toByteArray(int[] data) {
        // The output always has four bytes per int, so bytes added by rounding up in toIntArray
        // come back as zeros.
        int n = data.length << 2;
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = (byte) ((data[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
        }
        return result;
    }

    static byte[] inputStreamTOByte(InputStream in) throws IOException {
    	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    	byte[] data = new byte[4096];
    	int count = -1;
    	while ((count = in.read(data, 0, data.length)) != -1) {
    		outStream.write(data, 0, count);
    	}
    	data = null;
    	return outStream.toByteArray();
    }

}
