/*
 * SettingFile whose string hooks encrypt values going in and decrypt values coming out with
 * XXTEANative when isCrypt is set; otherwise both hooks pass values through unchanged.
 */
package com.pelneren.base.crypt;

import android.content.Context;

import com.pelneren.base.io.SettingFile;

public class SettingFileCrypt extends SettingFile {
    private boolean mIsCrypt = true;

    public SettingFileCrypt(Context context, String file, int dirMode, boolean isCrypt, boolean isForceFlush) {
        super(context, file, dirMode, isForceFlush);
        mIsCrypt = isCrypt;
    }

    @Override
    protected String inStrHook(String val) {
        return mIsCrypt ? XXTEANative.encrypt(val) : val;
    }

    @Override
    protected String outStrHook(String val) {
        return mIsCrypt ? XXTEANative.decrypt(val) : val;
    }
}
