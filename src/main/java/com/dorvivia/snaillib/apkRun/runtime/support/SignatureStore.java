/*
 * Keeps package signatures as a properties file inside the directory given to the constructor.
 * putSignatures writes a count and one entry per signature into memory, save writes the set to
 * disk, load reads the file back, and getSignatures rebuilds the array from the count. Only load
 * and save touch the disk, so callers load before reading and put before saving.
 */
package com.dorvivia.snaillib.apkRun.runtime.support;

import android.content.pm.Signature;

import com.dorvivia.common.util.StringDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 *
 * 签名存储信息
 *
 */
public final class SignatureStore
{
    /**
     * In-memory copy shared by all methods; empty until load or putSignatures fills it.
     */
    private Properties properties;
    private String filePath;

    public SignatureStore(String filePath) {
        this.properties = new Properties();
        this.filePath = filePath;
    }

    public final void load() {
        InputStream bis = null;
        try {
            File file = new File(filePath, StringDecoder.decode("", ""));
            // A missing file is not an error; the properties stay as they were.
            if (!file.exists()) {
                return;
            }
            bis = new BufferedInputStream(new FileInputStream(file));
            properties.load(bis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    //nop
                }
            }
        }
    }

    public final void putSignatures(Signature[] signatures) {
        // Null leaves everything unchanged. Old per-index entries are not removed, so after
        // storing three signatures and then one, the count reads 1 and getSignatures returns only
        // the first.
        if (signatures != null) {
            int length = signatures.length;

            properties.setProperty(StringDecoder.decode("", ""), Integer.toString(length));
            for(int i = 0; i < length; i++) {
                String key = String.format(StringDecoder.decode("", ""), i);
                String value = signatures[i].toCharsString();
                properties.setProperty(key, value);
            }
        }
    }

    public final void save() {
        OutputStream bos = null;
        try {
            File file = new File(filePath, StringDecoder.decode("", ""));
            // Replaces any existing file with the full current set.
            bos = new BufferedOutputStream(new FileOutputStream(file));
            properties.store(bos, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    //nop
                }
            }
        }
    }

    public final Signature[] getSignatures() {
        String countStr = properties.getProperty(StringDecoder.decode("", ""));
        // No count entry yields an empty array; a non-numeric count throws.
        int count = countStr == null ? 0 : Integer.parseInt(countStr);
        List<Signature> sigs = new ArrayList<Signature>();
        // Reads exactly count entries from index 0 upward, matching the keys putSignatures wrote.
        for(int i = 0; i < count; i++) {
            String key = String.format(StringDecoder.decode("", ""), i);
            String value = properties.getProperty(key);
            sigs.add(new Signature(value));
        }
        return sigs.toArray(new Signature[sigs.size()]);
    }
}
