package com.bravolin.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.contacts.manager.ContactsDaoManager;
import com.privelor.go7.host.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.device.ContactsProviderStandIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the contacts, call record and picker tests share: the host, seeding, and a user's taps. */
public final class ContactsTestSupport {
    private ContactsTestSupport() {
    }

    /** Stand-ins up (contacts provider included) and the permissions a user would grant. */
    public static Application start() {
        ContactsProviderStandIn.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        freshRouter(app);
        return app;
    }

    /**
     * BaseManager and ARouter keep the application, routes and providers in statics, which outlive a
     * test's application: starts both again on this one (old providers leave the EventBus).
     */
    static void freshRouter(Application app) {
        try {
            java.lang.reflect.Field base = com.bravolin.base.library.core.BaseManager.class.getDeclaredField("mApplication");
            base.setAccessible(true);
            if (base.get(null) != app) {
                base.set(null, null);
                com.bravolin.base.library.core.BaseManager.init(app);
            }
            Class<?> warehouse = Class.forName("com.alibaba.android.arouter.core.Warehouse");
            java.lang.reflect.Field providers = warehouse.getDeclaredField("providers");
            providers.setAccessible(true);
            for (Object p : ((java.util.Map<?, ?>) providers.get(null)).values()) {
                if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(p)) {
                    org.greenrobot.eventbus.EventBus.getDefault().unregister(p);
                }
            }
            java.lang.reflect.Method clear = warehouse.getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
            for (String c : new String[]{"com.alibaba.android.arouter.launcher.ARouter", "com.alibaba.android.arouter.launcher._ARouter"}) {
                java.lang.reflect.Field f = Class.forName(c).getDeclaredField("hasInit");
                f.setAccessible(true);
                f.set(null, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.alibaba.android.arouter.launcher.ARouter.init(app);
    }

    /** A contact added through the app's own insert; returns its contact id. */
    public static long seed(String name, String number) {
        ContactsEntity e = new ContactsEntity();
        e.setName(name);
        e.setNumber(number);
        return ContactsDaoManager.getInstance().insertConstacts(RuntimeEnvironment.getApplication(), e);
    }

    /** Lets the main looper and the io threads run until the condition holds (at most 5 s). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            pass();
        }
    }

    public static void settle() {
        for (int i = 0; i < 6; i++) pass();
    }

    /** The visible texts of a list's rows, top to bottom (each row's first TextView with an id tv_name). */
    public static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            out.add(name.getText().toString());
        }
        return out;
    }

    /** The row of a list whose name reads text. */
    public static View row(RecyclerView list, String text) {
        List<String> names = rows(list);
        int i = names.indexOf(text);
        assertTrue(text + " not in " + names, i >= 0);
        return list.getChildAt(i);
    }

    /** Taps the clickable view showing text (or holding a view that does) under root. */
    public static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    /** Taps text on the dialog shown last. */
    public static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        click(dialog.getWindow().getDecorView(), text);
    }

    public static View find(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** A finger down and up at (x, y) of a view. */
    public static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The next screen the app started, opened as the system would. */
    public static Activity next() {
        return open(AppHost.nextStarted(null));
    }

    public static Activity open(Intent intent) {
        return AppHost.open(intent);
    }

    /** The main looper runs what is due in the next 50 ms; the io threads get real time. */
    public static void pass() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** The device's gallery for the picker: MediaStore images, registered like the contacts stand-in. */
    public static class Gallery extends ContentProvider {
        public static final List<String[]> IMAGES = new ArrayList<>(); // path, folder

        public static void install(String... pathsAndFolders) {
            IMAGES.clear();
            for (int i = 0; i < pathsAndFolders.length; i += 2) {
                IMAGES.add(new String[]{pathsAndFolders[i], pathsAndFolders[i + 1]});
            }
            ProviderInfo info = new ProviderInfo();
            info.authority = "media";
            Robolectric.buildContentProvider(Gallery.class).create(info);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] image : IMAGES) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = "_data".equals(projection[i]) ? image[0] : "bucket_display_name".equals(projection[i]) ? image[1] : null;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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
}
