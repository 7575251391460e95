// Stands in for the phone's storage as Android's documents UI offers it (its external storage documents provider).
package com.belnolia.belnolia_crm;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * A documents provider over the files below base: a document id is a path below base, a tree's
 * children are a folder's files. Each file has the MIME type that its name gives (MimeTypeMap)
 * and its own size; a document opens for reading, and for writing, as a document that the
 * documents UI created for CREATE_DOCUMENT does.
 */
public final class PhoneDocuments extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    public static File base;

    /**
     * Installs the provider over base, as the phone's storage app offers it: the resolver reaches
     * it by its authority, and Android knows it as a documents provider.
     */
    public static void install(Context context, File base) {
        PhoneDocuments.base = base;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.packageName = "com.android.externalstorage";
        info.name = PhoneDocuments.class.getName();
        PhoneDocuments provider = new PhoneDocuments();
        provider.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(AUTHORITY, provider);
        ResolveInfo resolve = new ResolveInfo();
        resolve.providerInfo = info;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), resolve);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The document id of a document, tree or children URI: the tree's own id when it names no document. */
    static String id(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int document = segments.indexOf("document");
        return segments.get(document >= 0 ? document + 1 : 1);
    }

    static File file(Uri uri) {
        return new File(base, id(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        File file = file(uri);
        String id = id(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        if (uri.getLastPathSegment().equals("children")) {
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) row(cursor, id + "/" + children[i].getName(), children[i]);
        } else if (file.exists()) {
            row(cursor, id, file);
        }
        return cursor;
    }

    static void row(MatrixCursor cursor, String id, File file) {
        Object[] row = new Object[cursor.getColumnCount()];
        for (int i = 0; i < row.length; i++) {
            switch (cursor.getColumnName(i)) {
                case DocumentsContract.Document.COLUMN_DOCUMENT_ID: row[i] = id; break;
                case DocumentsContract.Document.COLUMN_DISPLAY_NAME: row[i] = file.getName(); break;
                case DocumentsContract.Document.COLUMN_MIME_TYPE: row[i] = type(file); break;
                case DocumentsContract.Document.COLUMN_SIZE: row[i] = file.length(); break;
                case DocumentsContract.Document.COLUMN_LAST_MODIFIED: row[i] = file.lastModified(); break;
                default: break;
            }
        }
        cursor.addRow(row);
    }

    /** A folder's type is the documents directory type; a file's comes from its extension, else octet-stream. */
    static String type(File file) {
        if (file.isDirectory()) return DocumentsContract.Document.MIME_TYPE_DIR;
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public String getType(Uri uri) {
        return type(file(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
