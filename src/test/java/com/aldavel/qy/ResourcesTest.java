/*
 * Robolectric tests check the app's packed resources: every generated R constant must resolve to
 * its own name, and all layouts inflated together must declare exactly the R.id names. Sample
 * strings, colours and drawables must load as expected, themes must set their window flags, and
 * two styleables must read their attributes. The manifest must supply the package, icon and label.
 * Each test reads through the shared application and its Resources, with collectIds serving the
 * layout test and flag serving the theme test.
 */
package com.aldavel.qy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Test
    public void everyConstantNamesItsPackedResource() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            // Styleable fields are attribute arrays and indexes rather than resource ids, so they
            // cannot be checked by name lookup.
            if (type == R.styleable.class) continue;
            for (Field f : type.getFields()) {
                // For example, R.string.qs_login must resolve to "com.aldavel.qy:string/qs_login".
                assertEquals("com.aldavel.qy:" + type.getSimpleName() + "/" + f.getName(),
                        res.getResourceName(f.getInt(null)));
            }
        }
    }

    @Test
    public void everyLayoutInflatesWithAllIds() throws Exception {
        Set<String> found = new TreeSet<>();
        for (Field f : R.layout.class.getFields()) {
            // Ids from all layouts merge into one set, so an id used in several layouts counts
            // once.
            collectIds(LayoutInflater.from(app).inflate(f.getInt(null), null), found);
        }
        Set<String> expected = new TreeSet<>();
        for (Field f : R.id.class.getFields()) expected.add(f.getName());
        // Equality fails both when an R.id name appears in no layout and when a layout holds an id
        // that R.id lacks.
        assertEquals(expected, found);
    }

    private void collectIds(View view, Set<String> ids) {
        // The entry name omits package and type, so it compares directly with R.id field names.
        if (view.getId() != View.NO_ID) ids.add(res.getResourceEntryName(view.getId()));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first recursion reaches ids nested at any level.
            for (int i = 0; i < group.getChildCount(); i++) collectIds(group.getChildAt(i), ids);
        }
    }

    @Test
    public void stringsColoursAndImagesResolve() {
        assertEquals("登录", res.getString(R.string.qs_login));
        // The argument 60 fills the format placeholder in the string.
        assertEquals("60秒后重新获取", res.getString(R.string.qs_get_code_second, 60));
        assertEquals(0xff666666, res.getColor(R.color.qs_gray_6, null));
        assertEquals(0, res.getColor(R.color.qs_transparent, null));
        assertTrue(res.getDrawable(R.drawable.qs_loading, null) instanceof BitmapDrawable);
        assertTrue(res.getDrawable(R.mipmap.ic_launcher, null) instanceof BitmapDrawable);
    }

    private boolean flag(int style, int attr) {
        // A fresh theme per call keeps styles from earlier checks from leaking into this one.
        Resources.Theme theme = res.newTheme();
        theme.applyStyle(style, true);
        TypedArray a = theme.obtainStyledAttributes(new int[] {attr});
        try {
            // A default of false makes an attribute the style never sets read as false, which the
            // assertFalse check depends on.
            return a.getBoolean(0, false);
        } finally {
            // Recycling in finally returns the array even if reading fails.
            a.recycle();
        }
    }

    @Test
    public void themesAndStyleablesApply() {
        for (int dialog : new int[] {R.style.QSGame_Dialog, R.style.QSGame_AgeTips_Dialog}) {
            assertTrue(flag(dialog, android.R.attr.windowIsFloating));
            assertTrue(flag(dialog, android.R.attr.windowNoTitle));
        }
        assertTrue(flag(R.style.QSGame_Theme_FullScreen, android.R.attr.windowFullscreen));
        assertTrue(flag(R.style.QSGame_Theme_FullScreen, android.R.attr.windowNoTitle));
        assertFalse(flag(R.style.QSGame_Theme_FullScreen, android.R.attr.windowIsTranslucent));
        assertTrue(flag(R.style.QSGame_Theme_Translucent_FullScreen, android.R.attr.windowIsTranslucent));
        assertTrue(flag(R.style.QSGame_Theme_Translucent_FullScreen, android.R.attr.windowFullscreen));

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dotColor, "@color/qs_gold")
                .addAttribute(R.attr.delSrc, "@drawable/qs_delete")
                .build();
        TypedArray dotted = app.obtainStyledAttributes(attrs, R.styleable.DottedLine);
        assertEquals(0xffffd700, dotted.getColor(R.styleable.DottedLine_dotColor, 0));
        TypedArray withDelete = app.obtainStyledAttributes(attrs, R.styleable.ETWithDelete);
        // getResourceId yields the referenced drawable's id rather than loading the drawable.
        assertEquals(R.drawable.qs_delete, withDelete.getResourceId(R.styleable.ETWithDelete_delSrc, 0));
    }

    @Test
    public void manifestNamesTheApplication() {
        assertEquals("com.aldavel.qy", app.getPackageName());
        // The label is compared with app_name through the package manager, as a launcher would
        // read it.
        assertEquals(R.mipmap.ic_launcher, app.getApplicationInfo().icon);
        assertEquals(res.getString(R.string.app_name),
                app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
    }
}
