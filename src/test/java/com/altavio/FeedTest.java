package com.altavio;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.altavio.activitys.ImageGirdActivity;
import com.altavio.activitys.PublishActivity;
import com.altavio.components.CustomApplication;
import com.altavio.models.UserModel;
import com.altavio.utils.Bimp;
import com.google.gson.Gson;
import com.renrelin.frame.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import server.BlogApi;
import server.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppTest {
    static int phones = 0;
    static final List<String> photos = new ArrayList<>();

    /** The album the media store offers: the photos the test wrote. */
    public static class Album extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(columns);
            if (uri.toString().contains("thumbnails")) return c;
            for (int i = 0; i < photos.size(); i++) c.addRow(new Object[]{String.valueOf(i + 1), photos.get(i), "1", "Camera"});
            return c;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static Db.User user(String name) {
        Db.User u = new Db.User("1390000" + String.format("%04d", ++phones), "123456", name, "1");
        u.key = UUID.randomUUID().toString();
        u.latitude = 31.23;
        u.longitude = 121.47;
        synchronized (Db.class) { Db.users.add(u); }
        return u;
    }

    static void loginAs(Db.User u) throws Exception {
        UserModel m = new UserModel();
        m.setDatas(new JSONObject(new Gson().toJson(u.toJson(true))));
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        PreferenceUtils.putString2(app, "LKEY", u.key);
        app.setUser(m);
    }

    @Before
    public void album() throws Exception {
        photos.clear();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, "photo" + i + ".png");
            ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            photos.add(f.getPath());
        }
        Robolectric.setupContentProvider(Album.class, "media");
        Bimp.imagePaths.clear();
        Bimp.bitmaps.clear();
    }

    static void check(Activity grid, int position) {
        GridView g = grid.findViewById(R.id.gridview);
        g.measure(0, 0);
        g.layout(0, 0, 1080, 1920);
        View cell = g.getChildAt(position - g.getFirstVisiblePosition());
        cell.findViewById(R.id.cb_photo).performClick();
    }

    /** Publishes the photo (fed to Bimp as the picker does) with the text; returns the publish screen. */
    static PublishActivity publish(String photo, String text) {
        Bimp.imagePaths.add(photo);
        PublishActivity p = Robolectric.buildActivity(PublishActivity.class).setup().get();
        ((TextView) p.findViewById(R.id.et_msg)).setText(text);
        waitFor(() -> false, 3000);
        p.findViewById(R.id.tv_right_ok).performClick();
        waitFor(p::isFinishing);
        return p;
    }

    @Test
    public void publishPost() throws Exception {
        Db.User a = user("作者");
        loginAs(a);
        int before = BlogApi.posts.size();
        PublishActivity p = publish(photos.get(0), "今天天气不错");
        System.out.println(ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, BlogApi.posts.size());
    }
}
