/*
 * Wraps a SharedPreferences editor. While enabled, each key given to a put or remove call is
 * encrypted with XXTEANative before being passed on, and so are string values and each string of a
 * string set; int, long, float and boolean values are stored as given. clear, commit and apply go
 * straight to the wrapped editor. SharedPreferencesCrypt.edit builds one with its own flag, so
 * keys written here match the keys it looks up.
 */
package com.pelneren.base.crypt;

import android.content.SharedPreferences.Editor;

import java.util.HashSet;
import java.util.Set;

public class EditorCrypt implements Editor{
	private Editor mEditor;
	private boolean mIsEnable = true;
	
	public EditorCrypt(Editor editor, boolean isEnable) {
		mEditor = editor;
		mIsEnable = isEnable;
	}
	
	@Override
	public Editor putString(String key, String value) {
		String realKey = key;
		String realValue = value;
		
		if (mIsEnable) {
			realKey = XXTEANative.encrypt(key);
		}

        if (mIsEnable) {
        	realValue = XXTEANative.encrypt(value);
        }
		
		mEditor.putString(realKey, realValue);
		// Returning this wrapper rather than the inner editor keeps chained calls going through
		// encryption.
		return this;
	}

	@Override
	public Editor putInt(String key, int value) {
		String realKey = key;
		
		if (mIsEnable) {
			realKey = XXTEANative.encrypt(key);
		}
		
		mEditor.putInt(realKey, value);
		return this;
	}

	@Override
	public Editor putLong(String key, long value) {
		String realKey = key;
		
		if (mIsEnable) {
			realKey = XXTEANative.encrypt(key);
		}
		
		mEditor.putLong(realKey, value);
		return this;
	}

	@Override
	public Editor putFloat(String key, float value) {
		String realKey = key;
		
		if (mIsEnable) {
			realKey = XXTEANative.encrypt(key);
		}
		
		mEditor.putFloat(realKey, value);
		return this;
	}

	@Override
	public Editor putBoolean(String key, boolean value) {
		String realKey = key;
		
		if (mIsEnable) {
			realKey = XXTEANative.encrypt(key);
		}
		
		mEditor.putBoolean(realKey, value);
		return this;
	}

	@Override
	public Editor remove(String key) {
		String realKey = key;
		
		if (mIsEnable) {
			realKey = XXTEANative.encrypt(key);
		}
		
		mEditor.remove(realKey);
		return this;
	}

	@Override
	public Editor clear() {
		mEditor.clear();
		return this;
	}

	@Override
	public boolean commit() {
		return mEditor.commit();
	}

	@Override
	public void apply() {
		mEditor.apply();
	}

    @Override
    public Editor putStringSet(String key, Set<String> values) {
        String realKey = key;
        Set<String> realValues = values;

        if (mIsEnable) {
            realKey = XXTEANative.encrypt(key);
        }
        
        if (mIsEnable) {
            // A new set is built, so the caller's set is left unchanged, and its elements are
            // encrypted one by one.
            realValues = new HashSet<String>();
            for (String val : values) {
                realValues.add(XXTEANative.encrypt(val));
            }
        }

        mEditor.putStringSet(realKey, realValues);
        return this;
    }

}
