/*
 * Extends PropFile. While enabled, every key is encrypted with XXTEANative before PropFile sees
 * it, string values are encrypted on write and decrypted on read, and int, long and boolean values
 * are kept as given under the encrypted key. listPropertys turns stored keys back into plain ones.
 * The Inter pair applies the same conversion, and PropFileCryptBackup uses it to move values
 * between two files.
 */
package com.pelneren.base.crypt;

import com.pelneren.base.io.PropFile;

import java.util.HashSet;
import java.util.Set;

public class PropFileCrypt extends PropFile {
    /**
     * Set only by the two-argument constructor; the one-argument form leaves encryption on.
     */
    private boolean mIsEnable = true;

	public PropFileCrypt(String file) {
		super(file);
	}
	
	public PropFileCrypt(String file, boolean isEnable) {
		this(file);
		mIsEnable = isEnable;
	}

    @Override
    public String getProperty(String key, String defValue) {    	
    	String encryptDefValue = defValue;
    	
    	if (mIsEnable) {
    		key = XXTEANative.encrypt(key);
    	}
    	if (mIsEnable) {
    		// The default is encrypted too, so the single decrypt step below applies the same way
    		// whether the stored value or the default comes back.
    		encryptDefValue = XXTEANative.encrypt(defValue);
    	}
    	
    	String val = super.getProperty(key, encryptDefValue);
        if (mIsEnable) {
        	val = XXTEANative.decrypt(val);
        }
        return val;
    }


    @Override
    public int getProperty(String key, int defValue) {
    	String realKey = key;
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}
        // Only the key is converted; PropFile handles the number under the encrypted key.
        return super.getProperty(realKey, defValue);
    }


    @Override
    public long getProperty(String key, long defValue) {
    	String realKey = key;
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}
        return super.getProperty(realKey, defValue);
    }


    @Override
    public boolean getProperty(String key, boolean defValue) {
    	String realKey = key;
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}
        return super.getProperty(realKey, defValue);
    }


    @Override
    public void setProperty(String key, String value) {
    	String realKey = key;
    	String realValue = value;
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}
    	if (mIsEnable) {
    		realValue = XXTEANative.encrypt(value);
    	}
        super.setProperty(realKey, realValue);
    }


    @Override
    public void setProperty(String key, int value) {
    	String realKey = key;
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}
        super.setProperty(realKey, value);
    }


    @Override
    public void setProperty(String key, long value) {
    	String realKey = key;
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}
        super.setProperty(realKey, value);
    }


    @Override
    public void setProperty(String key, boolean value) {
    	String realKey = key;
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}
        super.setProperty(realKey, value);
    }


    @Override
    public void delProperty( String key) {
    	if (mIsEnable) {
    		key = XXTEANative.encrypt(key);
    	}
        // Deletion and the existence check use the encrypted key, the same form that setProperty
        // stores under.
        super.delProperty(key);
    }


    @Override
    public boolean haveProperty( String key) {
    	if (mIsEnable) {
    		key = XXTEANative.encrypt(key);
    	}
        return super.haveProperty(key);
    }


    @Override
    public Set <Object> listPropertys() {
        Set <Object> keys = super.listPropertys();
        Set <Object> realKeys = null;
        if (keys == null) 
        	return null;
        realKeys = new HashSet<Object>();
        // Each key is cast to String before decrypting, and the results go into a new set, so
        // PropFile's set is left unchanged.
        for (Object key : keys) {
        	Object realKey = key;
            if (mIsEnable) {
            	realKey = XXTEANative.decrypt((String)(key));
            }
        	realKeys.add(realKey);
        }
        return realKeys;
    }


    @Override
    public String getPropertyInter(String key) {
    	String realKey = key;
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}
        String val = super.getPropertyInter(realKey);
        if (mIsEnable) {
        	val = XXTEANative.decrypt(val);
        }
        return val;
    }


    @Override
    public void setPropertyInter( String key, String value) {
    	String realKey = key;
    	String realValue = value;
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}
    	if (mIsEnable) {
    		// Key and value are encrypted separately, matching getPropertyInter, which decrypts
    		// only the value it gets back.
    		realValue = XXTEANative.encrypt(value);
    	}
        super.setPropertyInter(realKey, realValue);
    }
}
