package com.briraren.videomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.h.a;
import com.bumptech.glide.h.c;
import com.bumptech.glide.h.d;
import com.bumptech.glide.load.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class GlideKeyTest {

    private static byte[] digest(Key key) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(md);
        return md.digest();
    }

    @Test
    public void packageKeyIsCachedAndMadeFromTheVersionCode() {
        Key key = a.a(RuntimeEnvironment.getApplication());
        assertSame(key, a.a(RuntimeEnvironment.getApplication()));
        assertEquals(new d("1"), key);
    }

    @Test
    public void keysAreEqualOnEqualValuesOnly() throws Exception {
        assertEquals(new c("image/jpeg", 10L, 90), new c("image/jpeg", 10L, 90));
        assertEquals(new c("image/jpeg", 10L, 90).hashCode(), new c("image/jpeg", 10L, 90).hashCode());
        assertArrayEquals(digest(new c("image/jpeg", 10L, 90)), digest(new c("image/jpeg", 10L, 90)));
        assertNotEquals(new c("image/jpeg", 10L, 90), new c("image/jpeg", 10L, 0));
        assertNotEquals(new c("image/jpeg", 10L, 90), new c("image/png", 10L, 90));
        assertFalse(java.util.Arrays.equals(digest(new c("image/jpeg", 10L, 90)), digest(new c("image/jpeg", 11L, 90))));
        assertEquals(new d("7"), new d("7"));
        assertArrayEquals(digest(new d("7")), digest(new d("7")));
        assertNotEquals(new d("7"), new d("8"));
    }

    @Test
    public void keyWorksAsARequestSignature() throws Exception {
        TestSupport.registerMediaStore();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File image = TestSupport.writeImage(new File(activity.getCacheDir(), "a.png"), 8, 8, Color.RED);
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        Glide.with(activity).load(image).signature(new c("image/png", image.lastModified(), 0)).into(view);
        assertTrue(TestSupport.waitFor(() -> view.getDrawable() != null));
    }
}
