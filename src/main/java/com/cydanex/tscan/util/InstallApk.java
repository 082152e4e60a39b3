package com.cydanex.tscan.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class InstallApk {

    public static void installApk(Context context, String path) {
        // Only a whole APK of this app is handed on: Android then installs it over this app only
        // when it carries the same signature.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null || !context.getPackageName().equals(info.packageName)) {
            ToastUtil.show(context, "安装包无效，请重新下载");
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
