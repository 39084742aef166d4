/*
 * Copies local files to a share on the player over SMB and counts the bytes sent. A single shared
 * instance keeps a running byte total, which initialize resets and transferToAnap grows buffer by
 * buffer, plus a pause flag that another thread sets. The share name comes from the stored
 * transfer destination, and the player IP comes from preferences.
 */
package jp.co.draratro.lfx.anap.network;

import android.content.Context;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;
import jp.co.draratro.lfx.anap.entity.Common;

/**
 * 機器の共有フォルダへ楽曲を転送するSamba通信処理のクラス（ゲストアクセス）
 */
public class CommonSamba {
    private static final String TAG = "CommonSamba";

    // 転送先の共有名
    private static final String SHARE_INTERNAL_HDD = "HDD";
    private static final String SHARE_EXTERNAL_HDD = "ExternalHDD";

    /**
     * Each read moves at most 64 KiB. A 150000-byte file read in full buffers goes as 65536, 65536
     * and 18928 bytes.
     */
    private static final int BUFFER_SIZE = 64 * 1024;
    /**
     * Milliseconds slept per check while paused, so a resume takes effect within about this long.
     */
    private static final int PAUSE_WAIT = 100;

    private static final CommonSamba instance = new CommonSamba();
    public static CommonSamba getInstance() {
        return instance;
    }

    /**
     * Bytes sent in the current run; the monitoring thread reads it while the worker adds to it.
     */
    private long mTransferdFileSize = 0;
    /**
     * 0: run, 1: paused. transferToAnap waits between buffers while it is 1.
     */
    private volatile int mTransferState = 0;

    /**
     * Resets only the byte total; without this call before a new batch, earlier transfers stay in
     * the count.
     */
    public synchronized void initialize() {
        mTransferdFileSize = 0;
    }

    /**
     * Any value other than 1 lets the copy loop run; the field is volatile so the worker thread
     * sees the change.
     */
    public void changeTransferState(int state) {
        mTransferState = state;
    }

    public synchronized long getTransferdFileSize() {
        return mTransferdFileSize;
    }

    public synchronized void addTransferdFileSize(long size) {
        mTransferdFileSize += size;
    }

    /**
     * Share of the destination (KeyTransferDestination: 0 internal, 1 external), ending in "/".
     */
    public String getDestinationHdd(Context context) {
        return getShareName(context) + "/";
    }

    /**
     * Returns the same string as getDestinationHdd.
     */
    public String getDestinationFilePath(Context context) {
        return getDestinationHdd(context);
    }

    /**
     * "smb://ip/share" without a trailing "/"; the caller appends a path starting with "/".
     */
    public String getSambaDestinationPath(Context context) {
        return "smb://" + CommonPreference.getInstance().getAnapIp(context) + "/" + getShareName(context);
    }

    private String getShareName(Context context) {
        if (CommonPreference.getInstance().getTransferDestination(context) == 1) {
            return SHARE_EXTERNAL_HDD;
        }
        return SHARE_INTERNAL_HDD;
    }

    /**
     * Returns 1 when a file of that name exists at the destination, otherwise 0.
     */
    public int checkSameFile(SmbFile file) {
        // An SmbException from exists is logged and read as 0, so a failed check looks the same as
        // no file.
        int ret = 0;
        try {
            if (file.exists()) {
                ret = 1;
            }
        } catch (SmbException e) {
            DevLog.d(TAG, e.toString());
        }
        return ret;
    }

    /**
     * Copies the local file to the destination, creating its folders. The running byte count
     * grows with each buffer. The result size is -1 on any failure, including an interrupt.
     */
    public FileSystemUtilInfo transferToAnap(Context context, String localPath, SmbFile to) {
        FileSystemUtilInfo info = new FileSystemUtilInfo();
        InputStream input = null;
        OutputStream output = null;
        try {
            // The parent of to is created first, with every missing level, so that the output
            // stream can open.
            SmbFile folder = new SmbFile(to.getParent());
            if (!folder.exists()) {
                folder.mkdirs();
            }
            input = new FileInputStream(localPath);
            output = new SmbFileOutputStream(to);
            byte[] buffer = new byte[BUFFER_SIZE];
            long size = 0;
            int len;
            while ((len = input.read(buffer)) != -1) {
                // Pause is checked after a buffer is read and before it is written, so a paused
                // transfer holds one unsent buffer.
                while (mTransferState == 1) {
                    Thread.sleep(PAUSE_WAIT);
                }
                output.write(buffer, 0, len);
                size += len;
                addTransferdFileSize(len);
            }
            // Set only when the loop ends without an exception; otherwise it stays -1, while the
            // running total keeps what was already sent.
            info.mFileSize = size;
        } catch (Exception e) {
            DevLog.d(TAG, e.toString());
        } finally {
            Common.close(input);
            Common.close(output);
        }
        return info;
    }

    public static class FileSystemUtilInfo {
        private long mFileSize = -1;

        public long getFileSize() {
            return mFileSize;
        }
    }
}
