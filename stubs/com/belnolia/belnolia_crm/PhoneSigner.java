// Stands in for the phone's package parser and installer, which read and check the signer of installed and downloaded packages.
package com.belnolia.belnolia_crm;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import unnamed.AppUpdater;
import unnamed.BetaRequest;
import unnamed.BetaUpdateManager;
import unnamed.ReleaseServer;

/**
 * Plays the phone's part in signing: Robolectric's package manager knows no signer, neither of the
 * installed app nor of an APK file. The installed app is signed with the release signer
 * (ReleaseServer.signerCertificate), and for the paths where the app downloads the release and the
 * current beta candidate, the package parser answers what a phone's parser reads from the package
 * the release server publishes there: Robolectric's getPackageArchiveInfo(apk, 0) plus that signer.
 * The phone also has a package installer, and its owner let this app install packages.
 */
public final class PhoneSigner {
    private PhoneSigner() {
    }

    public static SigningInfo releaseSigner() {
        SigningInfo signingInfo = new SigningInfo();
        shadowOf(signingInfo).setSignatures(new Signature[] {new Signature(ReleaseServer.signerCertificate())});
        return signingInfo;
    }

    /**
     * Signs the installed app, gives it its install time, and answers for files/updates/update.apk and, once a beta review
     * exists (after prepareBetaUpdate), for its APK in files/updates/beta; adds the installer.
     * Safe to call again.
     */
    public static void install(Context context) throws Exception {
        installer(context);
        PackageInfo installed = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        installed.signingInfo = releaseSigner();
        installed.signatures = installed.signingInfo.getApkContentsSigners();
        // Installed now, at the first call.
        if (installed.firstInstallTime == 0) installed.firstInstallTime = installed.lastUpdateTime = System.currentTimeMillis();
        parses(context, new File(AppUpdater.updateDir(context), "update.apk"), ReleaseServer.RELEASE_APK);
        BetaRequest review = BetaUpdateManager.currentReview;
        if (review != null) {
            parses(context, BetaUpdateManager.getApkFile(context, review, "apk"), ReleaseServer.BETA_APK);
        }
    }

    /**
     * The phone's package installer, which opens for VIEW of an APK, and the owner's leave for this
     * app to install packages (canRequestPackageInstalls).
     */
    public static void installer(Context context) {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        packages.addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        try {
            filter.addDataType(ReleaseServer.APK_TYPE);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        packages.addIntentFilterForActivity(installer, filter);
        packages.setCanRequestPackageInstalls(true);
    }

    /** The package parser answers for path what a phone reads from the published package. */
    public static void parses(Context context, File path, File published) {
        PackageManager manager = context.getPackageManager();
        PackageInfo archive = manager.getPackageArchiveInfo(published.getAbsolutePath(), 0);
        archive.signingInfo = releaseSigner();
        archive.signatures = archive.signingInfo.getApkContentsSigners();
        shadowOf(manager).setPackageArchiveInfo(path.getPath(), archive);
    }
}
