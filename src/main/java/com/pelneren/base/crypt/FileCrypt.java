/*
 * Keeps a file's contents decrypted in memory. load reads the whole file, decrypts it when enabled
 * and exposes the result through getInputStream. New content goes into the byte buffer from
 * getOutputStream, and save encrypts that buffer and writes it back. getOutputStream must be
 * called before save, because save reads that buffer directly and the field stays null until then.
 */
package com.pelneren.base.crypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCrypt {
	
    private boolean isEnable = true;
    private InputStream is = null;
    private OutputStream os = null;
    private String fileName = null;

    public FileCrypt(String fileName) {
    	this.fileName = fileName;
    }
    public FileCrypt(String fileName, boolean isEnable) {
    	this.isEnable = isEnable;
    	this.fileName = fileName;
    }
    
    public boolean load() {
    	File file = new File(fileName);
    	if (!file.exists())
    		return false;
    	
    	boolean fileExist = true;
    	InputStream readFileIs = null;
		try {
			readFileIs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			fileExist = false;
			e.printStackTrace();
		}
    	
    	if (fileExist) {
	        byte[] entryptData = null;
	        byte[] decryptData = null;
	        try {
	        	// The buffer is sized from available() and filled by a single read; with
	        	// encryption off, the bytes are used as read.
	        	entryptData = new byte[readFileIs.available()];
				readFileIs.read(entryptData);
				decryptData = entryptData;
				if (isEnable) {
					decryptData = XXTEANative.decrypt(entryptData);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					readFileIs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	        
	        if (decryptData == null) 
	        	return false;
	        is = new ByteArrayInputStream(decryptData);
    	}
        
    	return true;
    }
    
    public boolean save() {
    	return save(false);
    }
    
    public boolean save(boolean append) {
	    ByteArrayOutputStream filedataStream = new ByteArrayOutputStream();
        // With append, the bytes of the loaded stream that the caller has not yet read come first,
        // then the new buffer. A failed read resets the prefix, so only the new data is saved.
        if (append && is != null) {
        	try {
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				filedataStream.write(buffer);
			} catch (IOException e) {
				filedataStream.reset();
				e.printStackTrace();
			}
        }
        
        try {
			// The output buffer is never reset, so a second save writes its contents again.
			filedataStream.write(((ByteArrayOutputStream)os).toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        byte[] dataEncrypt = null;
        if (isEnable) {
        	dataEncrypt = XXTEANative.encrypt(filedataStream.toByteArray());
        } else {
        	// Unencrypted, an empty buffer gives an empty array rather than null, so an empty file
        	// is written.
        	dataEncrypt = filedataStream.toByteArray();
        }
        
        // Encrypting no data gives null: nothing is written and the old file stays.
        if (dataEncrypt == null)
        	return false;
        
        File file = new File(fileName);
        // The data is written to a new file beside the old one, which it then replaces, so a
        // failed write leaves the old file as it was.
        File tmpFile = new File(fileName + ".tmp");
        
        boolean saved = false;
		try {
		    // Missing parent directories are created first.
		    File parFile = file.getAbsoluteFile().getParentFile();
	        if (!parFile.exists()) {
	        	parFile.mkdirs();
	        }
	        // If a leftover .tmp file exists, FileOutputStream truncates it before writing.
	        tmpFile.createNewFile();
			FileOutputStream fileWriteStream = new FileOutputStream(tmpFile);
			try {
				fileWriteStream.write(dataEncrypt);
			} finally {
				fileWriteStream.close();
			}
	        // The old file is deleted before the new one takes its name.
	        if (file.exists()) {
	            file.delete();
	        }
	        // The result of the rename is what save returns.
	        saved = tmpFile.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			saved = false;
		}
		
		return saved;
    }
    
    public InputStream getInputStream() {
    	return is;
    }
    public OutputStream getOutputStream() {
    	if (os == null)
    		os = new ByteArrayOutputStream();
    	return os;
    }
}
