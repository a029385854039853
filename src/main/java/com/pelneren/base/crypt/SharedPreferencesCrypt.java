/*
 * SharedPreferences over a file opened from the context, with encryption added when enabled. Keys
 * are encrypted before each lookup, string and string-set values are decrypted on the way out, and
 * edit returns an EditorCrypt with the same flag so writes use the same forms. Change listeners
 * are wrapped in proxies that decrypt the changed key and report this wrapper as the source. A map
 * from each caller's listener to its proxy lets unregistering find the proxy that was registered.
 */
package com.pelneren.base.crypt;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SharedPreferencesCrypt implements SharedPreferences {
    private SharedPreferences mPref;
    private boolean mIsEnable = true;
    
    /**
     * The map also keeps each proxy strongly reachable, since SharedPreferences holds registered
     * listeners weakly. Registering one listener twice replaces its entry, so only the latest
     * proxy is found on unregister.
     */
    private Map<OnSharedPreferenceChangeListener, OnSharedPreferenceChangeListener> mProxys = new HashMap<OnSharedPreferenceChangeListener, OnSharedPreferenceChangeListener>();
    
    public SharedPreferencesCrypt(Context context, String name, int mode) {
        mPref = context.getSharedPreferences(name, mode);
    }

    public SharedPreferencesCrypt(Context context, String name, int mode, boolean isEnable) {
        this (context, name, mode);
        mIsEnable = isEnable;
    }
    
    private class SharedPreferenceChangeListener
    		implements OnSharedPreferenceChangeListener {
    	private OnSharedPreferenceChangeListener mAppListener;

        public SharedPreferenceChangeListener(OnSharedPreferenceChangeListener appListener) {
        	mAppListener = appListener;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs,
                String key) {
            if (mIsEnable) {
            	key = XXTEANative.decrypt (key);
            }
            // Passing this wrapper lets the listener read values back through the decrypting
            // getters.
            mAppListener.onSharedPreferenceChanged( SharedPreferencesCrypt.this, key );
        }
    }
    
    @Override
    public Map<String, ?> getAll() {
    	Map<String, ?> datas = mPref.getAll();
    	if (datas == null) 
    		return null;
    	
    	if (mIsEnable) {
    		Map<String,Object> decryptDatas = new HashMap<String, Object>();
    		for (String key : datas.keySet()) {
    			Object o = datas.get(key);
    			// Strings and the elements of string sets are decrypted, as getString and
    			// getStringSet do. Numbers and booleans are already in clear.
    			if (o instanceof String) {
    				o = XXTEANative.decrypt((String)o);
    			} else if (o instanceof Set) {
    				Set<String> realValues = new HashSet<String>();
    				for (Object retVal : (Set<?>)o) {
    					realValues.add(XXTEANative.decrypt((String)retVal));
    				}
    				o = realValues;
    			}
    			
    			// Keys are decrypted too, so the map uses the names callers passed in.
    			decryptDatas.put(XXTEANative.decrypt(key), o);
    		}
    		datas = decryptDatas;
    	}
    	
        return datas;
    }

    @Override
    public String getString(String key, String value) {
    	String realKey = key;
    	String realValue = value;
    	
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}

    	if (mIsEnable) {
    		// The default is encrypted so that the single decrypt below applies to it as well as
    		// to a stored value.
    		realValue = XXTEANative.encrypt(value);
    	}
    	
    	String realRetValue = mPref.getString(realKey, realValue);
    	
    	if (mIsEnable) {
    		realRetValue = XXTEANative.decrypt(realRetValue);
    	}
        return realRetValue;
    }

    @Override
    public int getInt(String key, int value) {
    	String realKey = key;
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}
        // Numbers and booleans are stored unencrypted, so only the key is converted.
        return mPref.getInt(realKey, value);
    }

    @Override
    public long getLong(String key, long value) {
    	String realKey = key;
    	
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}
        return mPref.getLong(realKey, value);
    }

    @Override
    public float getFloat(String key, float value) {
    	String realKey = key;
    	
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}
        return mPref.getFloat(realKey, value);
    }

    @Override
    public boolean getBoolean(String key, boolean value) {
    	String realKey = key;
    	
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}
        return mPref.getBoolean(realKey, value);
    }

    @Override
    public boolean contains(String key) {
    	String realKey = key;
    	
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}
        return mPref.contains(realKey);
    }

    @Override
    public Editor edit() {
        // Each call wraps a fresh editor from the inner preferences.
        return new EditorCrypt(mPref.edit(), mIsEnable);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener listener) {
        OnSharedPreferenceChangeListener proxyListener = new SharedPreferenceChangeListener(listener);
        mProxys.put(listener, proxyListener);
        mPref.registerOnSharedPreferenceChangeListener(proxyListener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener listener) {
        // Removing the entry first means a listener that was never registered, or is removed
        // twice, causes no call to the inner preferences.
        OnSharedPreferenceChangeListener proxyListener = mProxys.remove(listener);
        if (proxyListener != null) {
        	mPref.unregisterOnSharedPreferenceChangeListener(proxyListener);
        }
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> values) {
    	String realKey = key;
    	
    	if (mIsEnable) {
    		realKey = XXTEANative.encrypt(key);
    	}
    	Set<String> realValues = null;
    	// contains is checked first because, unlike getString, the default set is not encrypted.
    	// An absent key returns the caller's set as given; a present key returns a new set of
    	// decrypted strings.
    	if(mPref.contains(realKey)){
    		Set<String> retVals = mPref.getStringSet(realKey, null);
    		if (mIsEnable) {
    			realValues = new HashSet<String>();
    			for (String retVal : retVals) {
    				realValues.add(XXTEANative.decrypt(retVal));
    			}
    		}else{
    			realValues = retVals;
    		}
    	}else{
    		realValues = values;
    	}
        return realValues;
    }

}
