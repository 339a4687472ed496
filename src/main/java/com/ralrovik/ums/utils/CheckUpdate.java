/*
 * Checks a server for a newer build of the client, then downloads and installs it. start runs
 * checkNewVersion on a worker thread, which reads the installed version, POSTs an XML request to
 * the configured update address and parses the reply into a status code and the newest matching
 * component. Results, download progress and failures are posted as int codes to downloadHandler,
 * which runs on the Looper of the thread that built this object and owns the dialogs, toasts and
 * the install intent. downFile runs on its own thread and resumes a partial file whose name
 * carries the version and total size. It shares fileSize, downLoadFilePosition and the cancel flag
 * with the handler, and once mContext is cleared the dialog methods return without doing anything.
 */
package com.ralrovik.ums.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.ui.UpdateClientActivity;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Checks for client updates and downloads them.
 */
public class CheckUpdate {
    private static final String TAG = "CheckUpdate";

    /**
     * Folder name appended to the storage root by getFileDirPath; downFile deletes every file in
     * it whose name lacks the requested version.
     */
    private static final String DOWN_DIR = "/apkdown"; // apk download dir

    /**
     * Used both as the file name passed to downFile and as the last part of the download url,
     * after "full/".
     */
    public static final String SAVE_FILENAME = "AndroidClient" + ".apk"; // Name of the downloaded apk

    /**
     * Sent as the VersionType rule in the request and compared with each component's name; only
     * components with exactly this name can be chosen.
     */
    public static final String APK_NAME = "AndroidClient"; // Client component name
    /**
     * Static so it outlives the download thread; downFile sets it to the file on disk, in the form
     * base_version_size.apk, and INSTALL_APK builds the install path from it.
     */
    public static String installAPKName; // Downloaded software name

    /**
     * Element names read by parseUpdateInfo: status can end the check, component starts a new
     * entry, and name, versionID and url fill that entry.
     */
    public static final String XML_TAG_NAME = "name";
    public static final String XML_TAG_VERSIONID = "versionID";
    public static final String XML_TAG_URL = "url";
    public static final String XML_TAG_STATUS = "status";
    public static final String XML_TAG_COMPONENT = "component";

    /**
     * Failure codes are negative so they stay apart from the positive message and status codes; a
     * reply with no status element also ends as -1, which the handler treats as DOWN_ERROR.
     */
    public static final int DOWN_ERROR = -1; // Download errors
    public static final int TIME_OUT = -2; //The request timed out
    public static final int NETWORK_ERROR = -3; //network error

    public static final int ACTION_TYPE_CHECKVERSION = 9001; // check for updates
    public static final int ACTION_TYPE_UPLOADVERSION = 9002; // Download

    /**
     * Message codes for downloadHandler. They share one int space with the UPDATE_STATUS values,
     * because a parsed status is posted unchanged as the message code; each value from -3 to 9 is
     * used once.
     */
    public static final int INSTALL_APK = 7; // install
    public static final int DOWN_POSITION = 6; // Download Progress
    public static final int DOWN_COMPLETE = 5; //Download complete
    public static final int DOWN_START = 4; //Open Download Box
    public static final int DOWN_CREATE = 9; // Downloading

    public static final int NO_SDCARD = 8; // Returns a tip when SD card does not exist

    /**
     * Values the server may send in the status element; 0 and 3 go on to the update screens, while
     * 1 and 2 end the check at once.
     */
    public static final int UPDATE_STATUS_CAN = 0; // upgrade
    public static final int UPDATE_STATUS_NO = 1; // not upgraded
    public static final int UPDATE_STATUS_SERVER_BUSY = 2; //server busy
    public static final int UPDATE_STATUS_MUST = 3;
    /**
     * Currently shown dialog
     */
    private Dialog dialog;

    /**
     * Saved by start and handed to HandlerActionFailure when the user declines the update or the
     * install begins.
     */
    private ActionHandlerListener.ActionTypes actionType;

    /**
     * Set by the download dialog's cancel button and read by the download loop after each read;
     * startDownload clears it before each new download.
     */
    private boolean cancelDodnload = false;

    /**
     * Name of the file to download
     */
    private String fileName = "";
    /**
     * Download progress
     */
    private ProgressBar mprogressBar;
    /**
     * The size of the download file
     */
    private int fileSize = 0;

    /**
     * Download progress bar label
     */
    private TextView percentTxt;

    /**
     * Number of bytes downloaded so far
     */
    private int downLoadFilePosition;

    /**
     * Taken from the application-wide context when the object is built; removeContext and
     * HandlerActionFailure set it to null, after which the dialog methods return early.
     */
    private Context mContext = RalroVikDroid.getContext();

    /**
     * Current version number
     */
    private String currentVersionName;

    /**
     * Date of the update check response
     */
    private long responseTime;

    /**
     * Uses external storage plus /apkdown when it is mounted, otherwise /apkdown inside the app's
     * internal files folder. downFile and INSTALL_APK each call this, so they resolve the same
     * folder only while the mount state stays the same.
     */
    public static String getFileDirPath() {
        if (isSdCardExist()) {
            File file = Environment.getExternalStorageDirectory();
            return file.toString() + DOWN_DIR;
        }
        return RalroVikDroid.getContext().getFilesDir().getAbsolutePath() + DOWN_DIR;
    }

    /**
     * Only MEDIA_MOUNTED counts, so a read-only mount is treated as no card.
     */
    public static boolean isSdCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * cancel the running download
     */
    public void cancelDownload() {
        // Only sets the flag; the download loop sees it after its next read and then, being short
        // of fileSize, reports DOWN_ERROR.
        cancelDodnload = true;
    }

    /**
     * Check New Version
     */
    public void checkNewVersion() {
        LogUtil.d(TAG, "Update check");
        // The version must be read before post, because generateReqXml inserts currentVersionName
        // into the request body.
        getCurrentVersion();
        post();
    }

    /**
     * close dialog
     */
    public void dismisspAllDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Downloads url into the download folder, resuming when possible, and posts DOWN_CREATE,
     * DOWN_START and DOWN_POSITION, then DOWN_COMPLETE or DOWN_ERROR. It blocks on network I/O, so
     * it is only called from worker threads here. When pFileName is empty the last url segment is
     * used, so a url ending in full/AndroidClient.apk gives AndroidClient.apk.
     */
    public void downFile(final String url, String pFileName, final int VersionCode) {
        sendHandlerMessage(DOWN_CREATE);
        long downSize = 0;
        if (StringUtil.isNullOrEmpty(pFileName)) {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        } else {
            fileName = pFileName;
        }
        LogUtil.d(TAG, "url ==" + url);
        try {
            File apkFile = null;
            File fileDir = new File(getFileDirPath());
            if (!fileDir.exists()) {
                fileDir.mkdir();
            } else {
                // Only files from this version are kept: for version 12,
                // AndroidClient_12_1048576.apk is kept, its total size 1048576 is read from
                // between the last underscore and .apk, and downSize becomes its length on disk.
                // Every other file is deleted, and a size part that is not a number throws and
                // ends as DOWN_ERROR.
                File[] files = fileDir.listFiles();
                for (File file : files) {
                    String tempfilePath = file.getName();
                    if (-1 < tempfilePath.indexOf("_" + VersionCode + "_")) {
                        fileSize = Integer.parseInt(tempfilePath.substring(tempfilePath.lastIndexOf("_") + 1,
                                tempfilePath.indexOf(".apk")));
                        apkFile = file;
                        downSize = file.length();
                        installAPKName = file.getName();
                    } else {
                        file.delete();
                    }
                }
            }

            // Progress starts at the bytes already on disk, so the bar and the completion check
            // count the whole file, not only this session.
            downLoadFilePosition = (int) downSize;

            // A request is needed when there is no partial file or the one found is short; a file
            // already at its full size skips the network.
            if (null == apkFile || downLoadFilePosition < fileSize) {
                URL Url = new URL(url);
                URLConnection conn = Url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(10 * 1000);
                // Asks only for the bytes not yet saved; with no partial file this is bytes=0-,
                // the whole file.
                conn.setRequestProperty("RANGE", "bytes=" + downSize + "-");
                conn.connect();
                // For a new file the total size comes from this response and is written into the
                // file name, so a later call can resume without asking again. For example,
                // AndroidClient.apk, version 12 and 1048576 bytes give
                // AndroidClient_12_1048576.apk.
                if (null == apkFile) {
                    // Get network update file size
                    fileSize = conn.getContentLength();

                    String downLoadName = fileName.substring(0, fileName.lastIndexOf("."));
                    downLoadName = downLoadName + "_" + VersionCode + "_" + fileSize + ".apk";
                    installAPKName = downLoadName;
                    apkFile = new File(getFileDirPath() + '/' + downLoadName);
                    apkFile.createNewFile();
                }

                InputStream is = conn.getInputStream();
                if (null != is) {
                    // DOWN_START is posted before the first DOWN_POSITION so that the handler,
                    // which takes messages in order, builds the progress dialog before updating
                    // it.
                    sendHandlerMessage(DOWN_START);
                    sendHandlerMessage(DOWN_POSITION);
                    RandomAccessFile savedFile = null;
                    try {
                        savedFile = new RandomAccessFile(apkFile, "rw");
                        // Writing resumes at the end of the saved bytes, matching the Range offset
                        // sent above.
                        savedFile.seek(downSize);
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        // The read runs before the cancel check, so on cancel the last chunk read
                        // is dropped; the partial file keeps its version in its name and is
                        // resumed by the next call.
                        while ((len = is.read(buffer)) != -1 && !cancelDodnload) {
                            savedFile.write(buffer, 0, len);
                            downLoadFilePosition += len;
                            sendHandlerMessage(DOWN_POSITION);
                        }
                    } finally {
                        // Nested finally blocks close the input stream even when closing the file
                        // throws.
                        try {
                            if (savedFile != null) {
                                savedFile.close();
                            }
                        } finally {
                            is.close();
                        }
                    }
                    // Success requires the byte count to equal the expected size exactly; a
                    // cancelled or short transfer, or a size the server did not report (-1), ends
                    // as DOWN_ERROR.
                    if (fileSize == downLoadFilePosition) {
                        sendHandlerMessage(DOWN_COMPLETE);
                    } else {
                        sendHandlerMessage(DOWN_ERROR);
                    }
                } else {
                    sendHandlerMessage(DOWN_ERROR);
                    throw new RuntimeException("无法获取文件");
                }
            } else {
                // The saved file already reaches or passes the size in its name; only an exact
                // match counts as complete.
                if (downLoadFilePosition == fileSize) {
                    sendHandlerMessage(DOWN_COMPLETE);
                } else {
                    sendHandlerMessage(DOWN_ERROR);
                }
            }

        } catch (Exception e) {
            // Any exception during the download is reported as DOWN_ERROR.
            sendHandlerMessage(DOWN_ERROR);
            LogUtil.e(TAG, "checkupdate Exception: ", e);
        }
    }

    public int getDownLoadFilePosition() {
        return downLoadFilePosition;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * @return the size of the download file
     */
    public int getFileSize() {
        return fileSize;
    }

    /**
     * remove the Context Object
     */
    public void removeContext() {
        mContext = null;
    }

    public void setDownLoadFilePosition(int downLoadFilePosition) {
        this.downLoadFilePosition = downLoadFilePosition;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @param fileSize
     *            the size of the download file
     */
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Asks the user whether to update to apk; a null apk is posted as DOWN_ERROR instead. For
     * either isMustUpdate value the positive button starts the same download thread; the flag only
     * changes the message text.
     */
    public void showDialog(final boolean isMustUpdate, final ApkComponent apk) {
        if (mContext == null) {
            return;
        }
        dismisspAllDialog();
        if (apk == null) {
            sendHandlerMessage(DOWN_ERROR);
        } else {
            String title = mContext.getString(R.string.update_title);
            String info = "";
            if (isMustUpdate) {
                info = mContext.getString(R.string.new_version_force_update);
            } else {
                info = mContext.getString(R.string.new_version_for_update);
            }
            dialog = new AlertDialog.Builder(mContext).setTitle(title).setMessage(info)
                    .setPositiveButton(mContext.getString(R.string.update_title), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface pDialog, int which) {
                            if (isMustUpdate) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isSdCardExist()) {
                                            // startDownload clears an earlier cancel before
                                            // downFile runs. The component url is used as a
                                            // prefix, with full/AndroidClient.apk appended.
                                            startDownload();
                                            downFile(apk.getUrl() + "full/" + SAVE_FILENAME, SAVE_FILENAME,
                                                    apk.versionID);
                                        } else {
                                            // Without mounted external storage nothing is
                                            // downloaded; the handler shows a toast and clears the
                                            // context.
                                            sendHandlerMessage(NO_SDCARD);
                                        }
                                    }
                                }).start();
                            } else {
                                try {
                                    // Open Progress Box, prepare and download
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isSdCardExist()) {
                                                startDownload();
                                                downFile(apk.getUrl() + "full/" + SAVE_FILENAME, SAVE_FILENAME,
                                                        apk.versionID);
                                            } else {
                                                sendHandlerMessage(NO_SDCARD);
                                            }
                                        }
                                    }).start();
                                } catch (Exception e) {
                                    LogUtil.e(TAG, "download Exception: ", e);
                                    sendHandlerMessage(DOWN_ERROR);
                                }
                            }
                        }
                    }).setNegativeButton(mContext.getString(R.string.cacel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface pdialog, int which) {
                            // Cancel the update and release the context
                            HandlerActionFailure(actionType, ActionHandlerListener.ErrorTypes.ERROR_UPLOAD_VERSION);
                        }

                    }).create();

            // onKey runs for both key down and key up, so this may run twice, which only sets
            // mContext to null again. It returns false, so the key's own handling still runs.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                        // The search key or the back key is pressed
                        HandlerActionFailure(actionType, ActionHandlerListener.ErrorTypes.ERROR_UPLOAD_VERSION);
                    }
                    return false;
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds the progress dialog and stores its bar and label in the fields that DOWN_START and
     * DOWN_POSITION update. The back key cannot close it; its cancel button sets the cancel flag
     * and closes it.
     */
    public void showDownDialg() {
        if (mContext == null) {
            return;
        }
        dismisspAllDialog();
        View view = View.inflate(mContext, R.layout.view_down_item, null);
        mprogressBar = (ProgressBar) view.findViewById(R.id.down_progress);
        percentTxt = ((TextView) view.findViewById(R.id.file_percent));
        dialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.update_tip)).setView(view)
                .setNegativeButton(mContext.getString(R.string.onebox_cancel_file), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface pDialog, final int which) {
                        cancelDownload();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Runs the whole check on a new thread because post blocks on the network; actionType is saved
     * first for the later failure handling.
     */
    public void start(ActionHandlerListener.ActionTypes action) {
        actionType = action;
        Thread checkThread = new CheckVersionThread();
        checkThread.start();
    }

    /**
     * Must run before each downFile, or a cancel left over from an earlier download would stop the
     * new one after its first read.
     */
    public void startDownload() {
        cancelDodnload = false;
    }

    /**
     * Reads the whole reply into memory, drops newline characters, logs it and parses it. The
     * bytes are decoded with the platform's default charset. Any failure, including a parse error,
     * is only printed, so no message reaches the handler in that case.
     */
    private void checkUpdateInfoWithLog(InputStream in) {
        BufferedInputStream bis = new BufferedInputStream(in);
        try {
            byte[] buffer = new byte[1024];
            int len = -1;
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            while ((len = bis.read(buffer)) != -1) {
                result.write(buffer, 0, len);
            }

            String resultStr = result.toString().replace("\n", "");

            LogUtil.d(TAG, "check update info is " + resultStr);
            parseUpdateInfo(resultStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bis.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Builds the request body: * wildcards for device name, hardware, IMEI and language, plus the
     * component name and the current version. currentVersionName is inserted as is; if it was
     * never read, StringBuilder writes the text "null".
     */
    private StringBuilder generateReqXml() {
        StringBuilder sendStr = new StringBuilder();
        sendStr.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<root>")
                .append("<rule name=\"Devicename\">*</rule>")
                .append("<rule name=\"Hardware\">*</rule>")
                .append("<rule name=\"VersionType\">")
                .append(APK_NAME)
                .append("</rule>")
                .append("<rule name=\"IMEI\">*</rule>")
                .append("<rule name=\"Language\">*</rule>")
                .append("<rule name=\"Version\">")
                .append(currentVersionName)
                .append("</rule>")
                .append("</root>");
        return sendStr;
    }

    /**
     * Cuts the installed versionName at "beta" and trims it, so "3.2.1 beta5" becomes "3.2.1". If
     * the lookup fails, currentVersionName keeps its previous value.
     */
    private void getCurrentVersion() {
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            if (packageInfo.versionName.indexOf("beta") != -1) {
                currentVersionName = packageInfo.versionName
                        .substring(0, packageInfo.versionName.indexOf("beta")).trim();
            } else {
                currentVersionName = packageInfo.versionName;
            }
            LogUtil.d(TAG, "Current versionName: " + currentVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts the archive only if it parses, declares this app's package name and carries
     * signatures equal to the installed ones. Arrays.equals compares element by element, so both
     * the count and the order must match. Any missing information returns false.
     */
    private boolean hasSameSignature(File apkFile) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !mContext.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null && installedInfo.signatures.length > 0
                    && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Ignores both arguments and only clears mContext; from then on showDialog, showDownDialg and
     * showTipDialog do nothing.
     */
    private void HandlerActionFailure(ActionHandlerListener.ActionTypes action,
            ActionHandlerListener.ErrorTypes errorType) {

        mContext = null;
    }

    /**
     * Walks the XML with a pull parser. A status of 1, 2 or -1 is posted at once and parsing
     * stops. Otherwise each component is filled from its child elements and, at its end tag,
     * becomes the best so far if its name is AndroidClient and its versionID is higher. At the end
     * the status is posted with the best component as the message object.
     */
    private void parseUpdateInfo(String xml) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        int eventType = parser.getEventType();

        // Stays -1 when the reply has no status element, and the handler receives that as
        // DOWN_ERROR.
        int status = -1;

        ApkComponent apk = null;
        // Starts at versionID 0, so only a component with a positive versionID can be chosen, and
        // the posted object is never null. For example, versions 5 and 7 leave 7, and of two equal
        // versions the first is kept.
        ApkComponent newapk = new ApkComponent();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    if (XML_TAG_STATUS.equals(tag)) {
                        status = Integer.parseInt(parser.nextText());
                        if (UPDATE_STATUS_NO == status || UPDATE_STATUS_SERVER_BUSY == status || DOWN_ERROR == status) {
                            sendHandlerMessage(status);
                            return;
                        }

                    }
                    if (XML_TAG_COMPONENT.equals(tag)) {
                        apk = new ApkComponent();
                    }
                    if (XML_TAG_NAME.equals(tag)) {
                        apk.setName(parser.nextText());
                        LogUtil.d(TAG, "pull parse name is " + apk.getName());
                    }
                    if (XML_TAG_VERSIONID.equals(tag)) {
                        apk.setVersionID(Integer.parseInt(parser.nextText()));
                        LogUtil.d(TAG, "pull parse versionID is " + apk.getVersionID());
                    }
                    if (XML_TAG_URL.equals(tag)) {
                        apk.setUrl(parser.nextText());
                        LogUtil.d(TAG, "pull parse url is " + apk.getUrl());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (XML_TAG_COMPONENT.equals(parser.getName())) {
                        LogUtil.i(TAG, "pull parse apk is " + apk.toString());
                        if (APK_NAME.equals(apk.getName()) && newapk.getVersionID() < apk.getVersionID()) {
                            newapk.init(apk);
                            apk = null;
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        // Statuses 0 and 3, and any other value not stopped above, reach this line; the value
        // itself becomes the message code.
        sendHandlerMessage(status, newapk);
    }

    /**
     * POSTs the request XML to the address from SettingManager and passes a 200 reply to
     * checkUpdateInfoWithLog; any other response code is posted as DOWN_ERROR. The reply's Date
     * header is kept in responseTime and is 0 when the header is absent.
     */
    private void post() {
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        try {
            String sendStr = generateReqXml().toString();
            LogUtil.d(TAG, "check update url is " + SettingManager.getInstance().getAppUpdateUri());
            LogUtil.d(TAG, "check update request xml is " + sendStr);
            // The body is encoded once, so Content-Length matches the bytes written.
            byte[] buffer = sendStr.getBytes("UTF-8");
            sendStr = null;
            URL url = new URL(SettingManager.getInstance().getAppUpdateUri());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoOutput(true);// user output
            conn.setUseCaches(false);// no cache
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(buffer.length));
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");

            dos = new DataOutputStream(conn.getOutputStream());
            dos.write(buffer);
            dos.flush();

            // The output stream is closed before the response is read, and setting it to null
            // stops the finally block from closing it again.
            if (dos != null) {
                dos.close();
                dos = null;
            }

            // read the response
            if (conn.getResponseCode() == 200) {
                responseTime = conn.getDate();
                checkUpdateInfoWithLog(conn.getInputStream());
            } else {
                LogUtil.d(TAG, "check update failed. Response code is " + conn.getResponseCode());
                sendHandlerMessage(DOWN_ERROR);
            }

        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so this catch must stay before the
            // IOException one to report TIME_OUT rather than NETWORK_ERROR.
            sendHandlerMessage(TIME_OUT);
        } catch (IOException e) {
            sendHandlerMessage(NETWORK_ERROR);
        } catch (Exception e) {
            sendHandlerMessage(DOWN_ERROR);
        } finally {

            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    /**
     * Both overloads only queue a message; the work runs later on downloadHandler's thread, which
     * is how background threads drive the UI.
     */
    private void sendHandlerMessage(final int msg, final ApkComponent apk) {
        downloadHandler.sendMessage(downloadHandler.obtainMessage(msg, apk));
    }

    private void sendHandlerMessage(final int msg) {
        downloadHandler.sendEmptyMessage(msg);
    }

    /**
     * Toasts use the application context rather than mContext, so they still work after mContext
     * is cleared.
     */
    private void showLongToast(final String msg) {
        Toast.makeText(RalroVikDroid.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    private void showShortToast(final String msg) {
        Toast.makeText(RalroVikDroid.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * show tips
     */
    private void showTipDialog(int title, int message) {
        // Shows a cancelable message built from two string resources; closing it with its button,
        // back or search releases mContext.
        if (mContext == null) {
            return;
        }
        dismisspAllDialog();
        dialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(title))
                .setMessage(mContext.getString(message))
                .setNegativeButton(mContext.getString(R.string.signatureButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface pDialog, int which) {
                        pDialog.cancel();
                        // Cancel the dialog and release the context
                        HandlerActionFailure(ActionHandlerListener.ActionTypes.UPLOAD_VERSION,
                                ActionHandlerListener.ErrorTypes.ERROR_UPLOAD_VERSION);
                    }

                }).create();

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                    // The search key or the back key is pressed
                    dialog.cancel();
                    HandlerActionFailure(ActionHandlerListener.ActionTypes.UPLOAD_VERSION,
                            ActionHandlerListener.ErrorTypes.ERROR_UPLOAD_VERSION);
                }
                return false;
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    private class CheckVersionThread extends Thread {

        public void run() {
            checkNewVersion();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that builds this object. That thread must have a Looper, and the dialogs, toasts and
     * activity start below run on it.
     */
    private Handler downloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages are skipped while the handling thread is flagged as interrupted.
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    // msg.obj is the chosen component; status 0 opens the optional-update screen
                    // with the reply time, and status 3 opens the forced-update screen.
                    case UPDATE_STATUS_CAN: {
                        if (null != msg.obj) {
                            UpdateClientActivity.actionOptionalToUpdate(mContext, responseTime);
                        }
                    }
                        break;
                    case UPDATE_STATUS_MUST: {
                        if (null != msg.obj) {
                            UpdateClientActivity.actionForceToUpdate(mContext);
                        }
                    }
                        break;
                    case DOWN_COMPLETE: {
                        showShortToast(mContext.getString(R.string.update_success));
                        // The install is queued as a separate message, so the dismissal below runs
                        // before it.
                        sendHandlerMessage(INSTALL_APK);
                        dismisspAllDialog();
                    }
                        break;
                    case INSTALL_APK: {
                        // The path is rebuilt from installAPKName and the current download folder.
                        // A file that fails the signature check is deleted and reported as
                        // DOWN_ERROR.
                        String temp = "/" + installAPKName;
                        String fileDirPath = getFileDirPath();
                        File file = new File(fileDirPath + temp);
                        if (!hasSameSignature(file)) {
                            file.delete();
                            sendHandlerMessage(DOWN_ERROR);
                            break;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        // Hands the file to the system installer, then clears mContext, ending
                        // this update run.
                        mContext.startActivity(intent);
                        if (mprogressBar != null) {
                            mprogressBar.setVisibility(View.GONE);
                        }
                        HandlerActionFailure(actionType, ActionHandlerListener.ErrorTypes.ERROR_UPLOAD_VERSION);
                    }
                        break;
                    case DOWN_POSITION:
                        mprogressBar.setProgress(getDownLoadFilePosition());
                        if (getFileSize() != 0) {
                            // Integer percentage, for example 524288 * 100 / 1048576 = 50. The
                            // product is computed as a long, so it does not overflow for large
                            // files. The zero check avoids division by
                            // zero when the size is unknown.
                            percentTxt.setText((long) getDownLoadFilePosition() * 100 / getFileSize() + "%");
                        }
                        break;
                    case DOWN_START: {
                        showDownDialg();
                        // The maximum is the full file size, so a resumed download starts
                        // part-filled, for example at 50% when 524288 of 1048576 bytes are already
                        // on disk.
                        mprogressBar.setMax(getFileSize());
                        mprogressBar.setVisibility(View.VISIBLE);
                        mprogressBar.setProgress(getDownLoadFilePosition());
                        if (getFileSize() != 0) {
                            percentTxt.setText((long) getDownLoadFilePosition() * 100 / getFileSize() + "%");
                        }
                    }
                        break;
                    // Failures posted as DOWN_ERROR end here: a toast, any dialog closed and
                    // mContext cleared, so this object shows no more dialogs.
                    case DOWN_ERROR: {
                        String errorMsg = mContext.getString(R.string.unable_to_down_new_version);
                        showLongToast(errorMsg);
                        dismisspAllDialog();
                        HandlerActionFailure(ActionHandlerListener.ActionTypes.UPLOAD_VERSION,
                                ActionHandlerListener.ErrorTypes.ERROR_UPLOAD_VERSION);
                    }
                        break;
                    // Statuses 1 and 2 and the timeout and network failures are only logged; the
                    // user sees nothing.
                    case UPDATE_STATUS_NO: {
                        LogUtil.d(TAG, "check update " + mContext.getString(R.string.update_tip_contace));
                    }
                        break;
                    case UPDATE_STATUS_SERVER_BUSY:
                    case TIME_OUT: {
                        LogUtil.d(TAG, "check update " + mContext.getString(R.string.update_timeout));
                    }
                        break;
                    case NETWORK_ERROR: {
                        LogUtil.d(TAG, "check update " + mContext.getString(R.string.update_network));
                    }
                        break;
                    case DOWN_CREATE: {
                        LogUtil.d(TAG, "check update " + mContext.getString(R.string.operate_wait));
                    }
                        break;
                    case NO_SDCARD: {// not have sdCard
                        String errorMsg = "No SDCard, please insert SDCard!";
                        showShortToast(errorMsg);
                        HandlerActionFailure(ActionHandlerListener.ActionTypes.UPLOAD_VERSION,
                                ActionHandlerListener.ErrorTypes.ERROR_UPLOAD_VERSION);
                    }
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Holds one component from the reply; as an inner class, each instance is tied to a
     * CheckUpdate object.
     */
    class ApkComponent {

        /**
         * Is 0 until set, so the comparison in parseUpdateInfo ranks it below any positive
         * version.
         */
        private int versionID = 0;
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public int getVersionID() {
            return versionID;
        }

        /**
         * Copies all three fields, so newapk keeps its values after apk is replaced by the next
         * component.
         */
        public void init(ApkComponent apk) {
            name = apk.getName();
            versionID = apk.getVersionID();
            url = apk.getUrl();
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVersionID(int versionID) {
            this.versionID = versionID;
        }

        @Override
        public String toString() {
            return "name :" + name + " versionid :" + versionID + "  url: " + url;
        }
    }
}
