package com.obvaza.dada.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.obvaza.dada.DadaApplication;
import com.obvaza.dada.R;
import com.obvaza.dada.api.UrlMaker;
import com.obvaza.dada.bean.DataHull;
import com.obvaza.dada.bean.VersionBean;
import com.obvaza.dada.parser.VersionParser;
import com.obvaza.dada.volley.HttpRequest;
import com.obvaza.dada.volley.VolleyRequest;
import com.obvaza.dada.volley.VolleyResponse;
import com.obvaza.dada.volley.toolbox.SimpleResponse;

import java.io.File;

/**
 * Asks the server for the latest version. When it is newer than the installed one a dialog
 * offers the update; accepting downloads the apk with the system DownloadManager and hands it to
 * the package installer when the download completes.
 */
public class UpdateManager {
    private static final String APK_MIME = "application/vnd.android.package-archive";
    private static final String APK_NAME = "dada_update.apk";

    private Context mContext;

    public UpdateManager(Context context) {
        mContext = context;
    }

    public void checkVersion() {
        new HttpRequest<VersionBean>()
                .setUrl(UrlMaker.getVersion())
                .setParser(new VersionParser())
                .setCallback(new SimpleResponse<VersionBean>() {

                    @Override
                    public void onNetworkResponse(VolleyRequest<VersionBean> request,
                            VersionBean result, DataHull hull,
                            VolleyResponse.NetworkResponseState state) {
                        if (state != VolleyResponse.NetworkResponseState.SUCCESS) {
                            ToastUtils.showToast(hull, R.string.check_version_fail);
                        } else if (result.version_code > Utils.getClientVersionCode()) {
                            showUpdateDialog(result);
                        } else {
                            ToastUtils.showToast(R.string.version_is_newest);
                        }
                    }
                }).add();
    }

    private void showUpdateDialog(final VersionBean version) {
        // The answer may arrive after the screen was closed; a dialog cannot be shown then.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.find_new_version, version.version_name))
                .setMessage(version.update_note)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(version.download_url);
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }

    /**
     * Queues the download into the app's external files folder. The receiver is registered on
     * the application, so the installer still starts after the settings screen is closed.
     */
    private void download(String url) {
        final Context app = DadaApplication.getInstance();
        final DownloadManager manager = (DownloadManager) app
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // An older apk under the same name would make DownloadManager pick another file name.
        File old = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
        if (old.exists()) {
            old.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(app.getString(R.string.app_name));
        request.setMimeType(APK_MIME);
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, APK_NAME);
        final long downloadId = manager.enqueue(request);
        ToastUtils.showToast(R.string.update_downloading);

        app.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                app.unregisterReceiver(this);
                install(manager, downloadId);
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Opens the installer on a successful download. From Android 7 on a file Uri may not leave the
     * app, so the download provider's content Uri is used there.
     */
    private void install(DownloadManager manager, long downloadId) {
        Uri uri = null;
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(
                        DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = manager.getUriForDownloadedFile(downloadId);
                    } else {
                        String local = cursor.getString(cursor.getColumnIndex(
                                DownloadManager.COLUMN_LOCAL_URI));
                        if (local != null) {
                            uri = Uri.parse(local);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        if (uri == null) {
            ToastUtils.showToast(R.string.update_download_fail);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        DadaApplication.getInstance().startActivity(intent);
    }
}
