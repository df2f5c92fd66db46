/*
 * Builds the device state that a test needs before MainActivity starts. It registers fake apps in
 * Robolectric's package manager, sets the maker, and makes unresolved starts fail as on a device.
 * It then drives the activity: start, list taps and dialog answers. It also rebuilds the content
 * Uri and bytes that the app should hand out, so tests can compare them. Call the constructor
 * first, then start(), before tap().
 */
package com.mivorio.dev250129.app275301;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Plays the device and its user under Robolectric: the apps installed beside this one, the maker,
 * the start of MainActivity and taps on its list and on the dialog.
 */
final class Device {

    /**
     * Package that the "adobe" app answers to.
     */
    static final String ADOBE = "com.adobe.reader";

    final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());
    /**
     * Null until start() runs. tap() depends on it.
     */
    MainActivity activity;

    /**
     * apps: any of viewer (takes any PDF view), adobe (takes the PDF view pinned to its package),
     * store (market, amzn and samsungapps links) and browser (http and https links).
     */
    Device(String maker, String... apps) {
        // FileProvider keeps the roots of the previous test's files folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // An empty maker leaves Robolectric's default manufacturer in place.
        if (!maker.isEmpty()) {
            ShadowBuild.setManufacturer(maker);
        }
        // With activity checking on, startActivity throws ActivityNotFoundException when no
        // registered activity matches. This is what lets the fallback and dialog paths run.
        shadowOf(app).checkActivities(true);
        for (String name : apps) {
            switch (name) {
                case "viewer":
                    install("com.example.viewer", filter("application/pdf"));
                    break;
                case "adobe":
                    // Adobe gets no intent filter. It resolves only the exact intents registered
                    // here, one per document, each with that document's content Uri, the PDF type,
                    // the default category and Adobe's package.
                    for (String document : documents()) {
                        Intent pinned = new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(uri(document), "application/pdf")
                                .addCategory(Intent.CATEGORY_DEFAULT)
                                .setPackage(ADOBE);
                        packages.addResolveInfoForIntent(pinned, resolveInfo(ADOBE));
                    }
                    break;
                case "store":
                    // A filter with schemes and no MIME type matches store links that carry no
                    // type.
                    install("com.example.store", filter(null, "market", "amzn", "samsungapps"));
                    break;
                case "browser":
                    install("com.example.browser", filter(null, "http", "https"));
                    break;
                default:
                    // An unknown name fails at once, so a typo in -Dapps is never silently
                    // ignored.
                    throw new IllegalArgumentException("no such app: " + name);
            }
        }
    }

    /**
     * A null type gives a filter on action and schemes only. Every filter gets CATEGORY_DEFAULT
     * because implicit intents started through startActivity resolve only to filters with that
     * category.
     */
    private static IntentFilter filter(String type, String... schemes) {
        IntentFilter filter = type == null
                ? new IntentFilter(Intent.ACTION_VIEW) : IntentFilter.create(Intent.ACTION_VIEW, type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    private void install(String packageName, IntentFilter filter) {
        // Uses the same "<package>.Main" naming as resolveInfo, so both describe one activity per
        // package.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    private static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    /**
     * Reads the same array MainActivity lists, so index i here is row i of the list.
     */
    String[] documents() {
        return app.getResources().getStringArray(R.array.documents);
    }

    /** The asset that the document's string resource names. */
    String asset(String document) {
        // Document "Foo" reads the string resource Foo_pdf. If that resource is missing,
        // getIdentifier returns 0 and getString throws.
        return app.getString(app.getResources().getIdentifier(document + "_pdf", "string", app.getPackageName()));
    }

    /** The content Uri under which FileProvider serves the document's copy in getFilesDir(). */
    Uri uri(String document) {
        return new Uri.Builder().scheme("content").authority(app.getPackageName())
                .appendPath("files").appendPath(asset(document)).build();
    }

    MainActivity start() {
        // setup() runs the activity through create, start and resume, so the list adapter is set
        // before any tap.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    void tap(int position) {
        ListView list = activity.getListView();
        // Builds the row view from the adapter so that performItemClick reaches onListItemClick
        // with the right position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
    }

    Intent nextStarted() {
        // Pops the queue of started intents, so each intent is returned once, and null comes back
        // when none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses yes or no on the dialog; the click arrives through the main looper. */
    void answer(AlertDialog dialog, boolean yes) {
        dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        // The button's click is queued on the main looper. Idling runs it, so any start it
        // triggers is queued before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    byte[] read(Uri uri) throws IOException {
        // Reading through the ContentResolver goes through whatever provider serves the Uri, as an
        // external viewer would.
        return readAll(app.getContentResolver().openInputStream(uri));
    }

    byte[] assetBytes(String document) throws IOException {
        return readAll(app.getAssets().open(asset(document)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // The stream passed in is closed even when reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        }
    }
}
