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
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.activitys.ImageGirdActivity;
import com.altavio.activitys.PublishActivity;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.fragment.DycFragment;
import com.altavio.fragment.MainListFragment;
import com.altavio.models.BlogModel;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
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

    /** The home screen's list of the given tab (R.id.tv_hot: ranking, R.id.tv_people: news feed), loaded. */
    static MainListFragment tab(int tabId) {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        DycFragment[] dyc = new DycFragment[1];
        waitFor(() -> (dyc[0] = find(main.getSupportFragmentManager().getFragments(), DycFragment.class)) != null && dyc[0].getView() != null);
        dyc[0].getView().findViewById(tabId).performClick();
        MainListFragment[] list = new MainListFragment[1];
        waitFor(() -> (list[0] = find(dyc[0].getChildFragmentManager().getFragments(), MainListFragment.class)) != null && list[0].isVisible());
        waitFor(() -> false, 1500);
        return list[0];
    }

    static <T> T find(List<Fragment> fragments, Class<T> type) {
        if (fragments != null) for (Fragment f : fragments) if (type.isInstance(f) && !f.isHidden()) return type.cast(f);
        return null;
    }

    /** The feed row showing the post, laid out on screen. */
    static View row(MainListFragment feed, BlogApi.Post post) {
        ListView lv = feed.listView.getRefreshableView();
        waitFor(() -> feed.nearStateAdapter.items != null && indexOf(feed, post) >= 0);
        int i = indexOf(feed, post);
        lv.setSelection(i);
        waitFor(() -> false, 300);
        return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    static int indexOf(MainListFragment feed, BlogApi.Post post) {
        for (int i = 0; i < feed.nearStateAdapter.items.size(); i++) if (((BlogModel) feed.nearStateAdapter.items.get(i)).id.equals(post.id)) return i;
        return -1;
    }

    static void click(View v) {
        v.performClick();
        waitFor(() -> false, 1500);
    }

    @Test
    public void postWithPhotoIsSeenLikedAndCommentedByOthersThenDeletedByItsAuthor() throws Exception {
        Db.User a = user("作者"), b = user("读者");
        loginAs(a);
        publish(photos.get(0), "周末去爬山");
        assertEquals("发布新鲜事成功", ShadowToast.getTextOfLatestToast());
        BlogApi.Post post = BlogApi.posts.get(BlogApi.posts.size() - 1);
        assertEquals(a, post.author);
        assertEquals(1, post.images.size());

        loginAs(b);
        MainListFragment feed = tab(R.id.tv_people);
        View row = row(feed, post);
        assertTrue(texts(row).contains("周末去爬山"));
        click(row.findViewById(R.id.tv_header_praise_go));
        assertTrue(post.likers.containsKey(b.id));
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_header_praise_go)).getText().toString());

        click(row.findViewById(R.id.tv_header_comment_go));
        View pop = ShadowApplication.getInstance().getLatestPopupWindow().getContentView();
        ((TextView) pop.findViewById(R.id.et_sendmessage)).setText("好风景");
        click(pop.findViewById(R.id.tv_pop_send));
        assertEquals("好风景", post.comments.get(0).content);
        assertEquals(b, post.comments.get(0).user);

        loginAs(a);
        feed = tab(R.id.tv_people);
        row = row(feed, post);
        click(row.findViewById(R.id.tv_near_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        waitFor(() -> post.deleted);
        assertTrue(post.deleted);
    }
}
