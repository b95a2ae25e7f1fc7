/*
 * Runs the news-feed and ranking screens end to end under Robolectric against the server package's
 * Db and BlogApi. Users are added straight to Db and signed in by setting the application's user
 * and key. Posts are published through the real PublishActivity, so they land in BlogApi.posts. A
 * ContentProvider registered under the media authority serves the test's photos to the picker. The
 * @Before step resets static state that would otherwise carry between tests. Helpers open a home
 * tab, find a post's row, slide row actions open and wait with a local await that keeps the main
 * looper running.
 */
package com.altavio;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavio.activitys.ImageGirdActivity;
import com.baidu.location.BDLocation;
import com.altavio.activitys.MyNewStateActivity;
import com.altavio.activitys.MyXxsActivity;
import com.altavio.activitys.PhotoActivity;
import com.altavio.activitys.PublishActivity;
import com.altavio.activitys.SearchPointActivity;
import com.altavio.activitys.XxsDetailActivity;
import com.altavio.activitys.XxsDetailNewActivity;
import com.altavio.activitys.XxsNewActivity;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.fragment.DycFragment;
import com.altavio.fragment.MainListFragment;
import com.altavio.models.BlogModel;
import com.altavio.models.LookModel;
import com.altavio.components.CustomApplication;
import com.altavio.components.dialog.ShowImgDialog;
import com.altavio.components.myview.NewStateHeaderView;
import com.altavio.models.UserModel;
import com.altavio.utils.Bimp;
import com.google.gson.Gson;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.BlogApi;
import server.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppTest {
    /**
     * Counter for generated phone numbers. user() increments it before use, so the first number
     * ends in 0001. It is static and is never reset, so numbers keep growing across tests in one
     * JVM.
     */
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

    /** Lets the main looper's clock run (delayed work included) while background requests finish, until the condition holds or 15 s pass. */
    static boolean await(BooleanSupplier condition) {
        // The 15 s budget is wall-clock time. An interrupt ends the wait with false, and once the
        // deadline passes the condition gets one last check.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            runFor(50);
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(10); } catch (InterruptedException e) { return false; }
        }
        return condition.getAsBoolean();
    }

    /**
     * Waits the given wall-clock time while still letting the looper run, by awaiting a condition
     * that only turns true once the time is up. The 15 s cap of await bounds it.
     */
    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    static Db.User user(String name) {
        // Each call takes the next number: "1340000" plus the counter padded to four digits, so
        // the third call gives 13400000003. The password is "123456" and the key is random.
        Db.User u = new Db.User("1340000" + String.format("%04d", ++phones), "123456", name, "1");
        u.key = UUID.randomUUID().toString();
        u.latitude = 39.915; // where the device stand-in puts everyone
        u.longitude = 116.404;
        // Adds under the Db.class lock, the same lock the ranking test takes when it writes
        // praises.
        synchronized (Db.class) { Db.users.add(u); }
        return u;
    }

    /**
     * Signs in without the login screen. The user's JSON with the true flag is round-tripped
     * through Gson into a JSONObject for UserModel. The key is stored under LKEY and the
     * application's user is replaced, so switching users needs only another call.
     */
    static void loginAs(Db.User u) throws Exception {
        UserModel m = new UserModel();
        m.setDatas(new JSONObject(new Gson().toJson(u.toJson(true))));
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        PreferenceUtils.putString2(app, "LKEY", u.key);
        app.setUser(m);
    }

    @Before
    public void album() throws Exception {
        // Before every test, rewrites three PNGs of widths 40, 41 and 42 in the cache directory,
        // refills photos and registers Album under the media authority.
        photos.clear();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, "photo" + i + ".png");
            ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            photos.add(f.getPath());
        }
        Robolectric.setupContentProvider(Album.class, "media");
        java.lang.reflect.Field toast = T.class.getDeclaredField("toast"); // the app's one shared toast belongs to the previous test's app
        toast.setAccessible(true);
        toast.set(null, null);
        // Clears the comment popup, pins the app's location to the coordinates every generated
        // user gets, and empties Bimp's paths and bitmaps, so no earlier selection gets published.
        NewStateHeaderView.clearCommentPop();
        BDLocation here = new BDLocation();
        here.setLatitude(39.915);
        here.setLongitude(116.404);
        ((CustomApplication) RuntimeEnvironment.getApplication()).setLocation(here);
        Bimp.imagePaths.clear();
        Bimp.bitmaps.clear();
    }

    /**
     * Ticks the picker cell at an adapter position. The grid is measured and laid out at 1080x1920
     * first, because it has no child views until laid out. The position becomes a child index by
     * subtracting the first visible position.
     */
    static void check(Activity grid, int position) {
        GridView g = grid.findViewById(R.id.gridview);
        g.measure(0, 0);
        g.layout(0, 0, 1080, 1920);
        View cell = g.getChildAt(position - g.getFirstVisiblePosition());
        cell.findViewById(R.id.cb_photo).performClick();
    }

    /** Publishes the photo (fed to Bimp as the picker does) with the text once its upload is done; returns the publish screen. */
    static PublishActivity publish(String photo, String text) {
        // The photo goes into Bimp.imagePaths before the screen is built, the way the picker
        // leaves it.
        Bimp.imagePaths.add(photo);
        PublishActivity p = Robolectric.buildActivity(PublishActivity.class).setup().get();
        ((TextView) p.findViewById(R.id.et_msg)).setText(text);
        ViewGroup images = p.findViewById(R.id.ll_img);
        // Waits until the second child of the first image cell is hidden, which these tests take
        // as the upload having finished. Publishing earlier gives the upload-not-finished toast,
        // as publishingNeedsFinishedUploadsAndAPhoto shows.
        await(() -> ((ViewGroup) images.getChildAt(0)).getChildAt(1).getVisibility() != View.VISIBLE);
        p.findViewById(R.id.tv_right_ok).performClick();
        // The screen finishes after a successful publish. Callers then read the new post from the
        // end of BlogApi.posts.
        await(p::isFinishing);
        return p;
    }

    /**
     * Publishes the first photo as the author, clears Bimp so that photo is not carried into the
     * next publish, and returns the newest post after checking its text. The author stays signed
     * in afterwards.
     */
    static BlogApi.Post post(Db.User author, String text) throws Exception {
        loginAs(author);
        publish(photos.get(0), text);
        Bimp.imagePaths.clear();
        BlogApi.Post p = BlogApi.posts.get(BlogApi.posts.size() - 1);
        assertEquals(text, p.content);
        return p;
    }

    /** The home screen's list of the given tab (R.id.tv_hot: ranking, R.id.tv_people: news feed), loaded. */
    static MainListFragment tab(int tabId) {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        DycFragment[] dyc = new DycFragment[1];
        // The fragments may not be attached yet, so the lookup runs inside await. The one-element
        // array lets the lambda hand out the fragment it found.
        await(() -> (dyc[0] = find(main.getSupportFragmentManager().getFragments(), DycFragment.class)) != null && dyc[0].getView() != null);
        dyc[0].getView().findViewById(tabId).performClick();
        MainListFragment[] list = new MainListFragment[1];
        await(() -> (list[0] = find(dyc[0].getChildFragmentManager().getFragments(), MainListFragment.class)) != null && list[0].isVisible());
        // The extra 800 ms lets the list's first load settle before callers read rows.
        pause(800);
        return list[0];
    }

    /**
     * Returns the first fragment of the type that is not hidden, or null for a null or unmatched
     * list. The hidden check skips tabs that are added but not shown.
     */
    static <T> T find(List<Fragment> fragments, Class<T> type) {
        if (fragments != null) for (Fragment f : fragments) if (type.isInstance(f) && !f.isHidden()) return type.cast(f);
        return null;
    }

    /** The feed row showing the post, laid out on screen. */
    static View row(MainListFragment feed, BlogApi.Post post) {
        // Waits until the adapter holds the post, scrolls to it and gives the list 300 ms to lay
        // out. It then turns the adapter index into a child index by adding the header count and
        // subtracting the first visible position. For example, index 4 with one header and first
        // visible 3 gives child 2.
        ListView lv = feed.listView.getRefreshableView();
        await(() -> feed.nearStateAdapter.items != null && indexOf(feed, post) >= 0);
        int i = indexOf(feed, post);
        lv.setSelection(i);
        pause(300);
        return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    /**
     * Linear search of the adapter by post id, returning -1 when the post is not listed. Every
     * item is cast to BlogModel, so this works only on the news-feed adapter.
     */
    static int indexOf(MainListFragment feed, BlogApi.Post post) {
        for (int i = 0; i < feed.nearStateAdapter.items.size(); i++) if (((BlogModel) feed.nearStateAdapter.items.get(i)).id.equals(post.id)) return i;
        return -1;
    }

    /**
     * Clicks, then lets 800 ms of looper time run so the request it starts and the resulting UI
     * update can finish.
     */
    static void click(View v) {
        v.performClick();
        pause(800);
    }

    /** Slides the row open with its header's more button and returns the action, shown beside the moved header. */
    static View slideOpen(View row, int header, int action) {
        click(row.findViewById(R.id.btn_header_more_action));
        View a = row.findViewById(action);
        assertTrue(uncovered(row.findViewById(header), a));
        return a;
    }

    @Test
    public void postWithPhotoIsSeenLikedAndCommentedByOthersThenDeletedByItsAuthor() throws Exception {
        // Publishing as a must show the success toast and store one post by a with one image.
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
        // The row's model must carry the post's stored latitude to within 1e-6.
        assertEquals(post.latitude, ((BlogModel) feed.nearStateAdapter.items.get(indexOf(feed, post))).latitude, 1e-6);
        // Liking as b adds b to the post's likers, and the row's like count must read 1.
        click(row.findViewById(R.id.tv_header_praise_go));
        assertTrue(post.likers.containsKey(b.id));
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_header_praise_go)).getText().toString());

        click(row.findViewById(R.id.tv_header_comment_go));
        // The comment button opens a popup window whose content holds the input box and the send
        // button.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) pop.findViewById(R.id.et_sendmessage)).setText("好风景");
        click(pop.findViewById(R.id.tv_pop_send));
        assertEquals("好风景", post.comments.get(0).content);
        assertEquals(b, post.comments.get(0).user);

        loginAs(a);
        feed = tab(R.id.tv_people);
        row = row(feed, post);
        // Signed in as the author again, the row's slide-out delete action opens a confirm dialog.
        // Its right button confirms, after which the row leaves the adapter and the post is
        // flagged deleted.
        tap(slideOpen(row, R.id.near_new_state_view, R.id.tv_near_delete));
        pause(800);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        MainListFragment mine = feed;
        assertTrue(await(() -> indexOf(mine, post) < 0));
        assertTrue(post.deleted);
    }

    @Test
    public void publishingNeedsFinishedUploadsAndAPhoto() throws Exception {
        loginAs(user("发布者"));
        int before = BlogApi.posts.size();
        Bimp.imagePaths.add(photos.get(1));
        ActivityController<PublishActivity> c = Robolectric.buildActivity(PublishActivity.class).create().start(); // the upload has just begun
        PublishActivity p = c.get();
        // Only create and start have run, so pressing publish now must be refused with the upload
        // toast and no post.
        p.findViewById(R.id.tv_right_ok).performClick();
        assertEquals("图片没有上传完成，请稍候", ShadowToast.getTextOfLatestToast());

        c.resume().visible();
        ViewGroup images = p.findViewById(R.id.ll_img);
        await(() -> ((ViewGroup) images.getChildAt(0)).getChildAt(1).getVisibility() != View.VISIBLE);
        // Tapping the uploaded image opens PhotoActivity, and deleting there finishes it.
        images.getChildAt(0).performClick();
        Activity preview = next(p);
        assertTrue(preview instanceof PhotoActivity);
        preview.findViewById(R.id.photo_bt_del).performClick();
        assertTrue(preview.isFinishing());
        // The publish screen is cycled through stop, restart and resume after the deletion.
        // Publishing must then ask for a photo, and the post count must not change.
        c.pause().stop().restart().start().resume();
        p.findViewById(R.id.tv_right_ok).performClick();
        assertEquals("请添加照片", ShadowToast.getTextOfLatestToast());
        assertEquals(before, BlogApi.posts.size());
    }

    @Test
    public void pickerTakesOnePhotoPerPost() throws Exception {
        loginAs(user("挑图者"));
        // Opens the picker in publish mode as a first visit. Ticking positions 1 and 2 must leave
        // the second refused with the one-photo limit toast.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageGirdActivity.class).putExtra("isFirst", true).putExtra("type", "publish");
        Activity grid = Robolectric.buildActivity(ImageGirdActivity.class, i).setup().get();
        check(grid, 1);
        check(grid, 2);
        pause(300);
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        grid.findViewById(R.id.tv_all_photos).performClick();  // one album: the grid's first cell is a photo, with its box
        ListView albums = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_photos);
        // Chooses the album at index 1 by building its row through the popup list's adapter and
        // clicking it.
        albums.getAdapter().getView(1, null, albums).performClick();
        pause(300);
        GridView g = grid.findViewById(R.id.gridview);
        // After a new layout, the first cell must show its check box. Finishing must leave exactly
        // one path in Bimp and start PublishActivity.
        g.layout(0, 0, 1080, 1920);
        assertTrue(g.getChildAt(0).findViewById(R.id.cb_photo).isShown());
        grid.findViewById(R.id.tv_finish).performClick();
        assertEquals(1, Bimp.imagePaths.size());
        assertTrue(next(grid) instanceof PublishActivity);
    }

    @Test
    public void emptyCommentIsRefusedPhotoZoomsShareAndReport() throws Exception {
        Db.User a = user("被举报者"), b = user("举报者");
        BlogApi.Post post = post(a, "广告内容");
        loginAs(b);
        MainListFragment feed = tab(R.id.tv_people);
        View row = row(feed, post);
        click(row.findViewById(R.id.tv_header_comment_go));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Sending with the input left empty is refused with a toast and stores no comment.
        click(pop.findViewById(R.id.tv_pop_send));
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
        assertTrue(post.comments.isEmpty());

        // The photo area opens a ShowImgDialog, which is dismissed before the row's slide actions
        // are used.
        click(row.findViewById(R.id.ll_header_comment_pic));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowImgDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Share must start an activity whose class name ends in WXEntryActivity.
        tap(slideOpen(row, R.id.near_new_state_view, R.id.tv_near_share));
        pause(800);
        assertTrue(shadowOf(feed.getActivity()).getNextStartedActivity().getComponent().getClassName().endsWith("WXEntryActivity"));

        tap(slideOpen(row, R.id.near_new_state_view, R.id.tv_near_report));
        pause(800);
        // The report dialog's reason list is found by walking its decor view. Choosing the reason
        // at position 2 must end in the success toast.
        ListView reasons = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followedFeedShowsOnlyPostsOfPeopleIFollow() throws Exception {
        Db.User a = user("被关注者"), d = user("陌生人"), c = user("关注者");
        // c follows a, stored as a's id mapped to a timestamp; d is not followed.
        c.follows.put(a.id, System.currentTimeMillis());
        BlogApi.Post followed = post(a, "关注的人发的"), other = post(d, "陌生人发的");
        loginAs(c);
        MainListFragment feed = tab(R.id.tv_people);
        // Before it is opened, the title shows one option. Opening it lists two, and choosing the
        // second must reload the feed with a's post first and d's post absent.
        assertEquals("最新\n", texts(feed.getView().findViewById(R.id.rl_hot_title)));
        click(feed.getView().findViewById(R.id.rl_hot_title));
        View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("最新\n关注TA\n", texts(options));
        click(options.findViewById(R.id.rl_choose_2));
        await(() -> feed.nearStateAdapter.items != null && indexOf(feed, followed) >= 0);
        assertEquals(0, indexOf(feed, followed));
        assertEquals(-1, indexOf(feed, other));
    }

    @Test
    public void placePickGoesToTheSearchScreenAndSetsThePostsPlace() throws Exception {
        loginAs(user("定位者"));
        Bimp.imagePaths.add(photos.get(2));
        PublishActivity p = Robolectric.buildActivity(PublishActivity.class).setup().get();
        // The location button starts SearchPointActivity for a result. Answering with code 5, an
        // address and "lat,lng" text sets the label. The published post must then store that
        // address and the part before the comma, 31.2317, as its latitude.
        p.findViewById(R.id.my_location).performClick();
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(SearchPointActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(p).receiveResult(pick, 5, new Intent().putExtra("address", "人民广场").putExtra("lat", "31.2317,121.4726"));
        assertEquals("人民广场", ((TextView) p.findViewById(R.id.tv_mylocation)).getText().toString());
        ViewGroup images = p.findViewById(R.id.ll_img);
        await(() -> ((ViewGroup) images.getChildAt(0)).getChildAt(1).getVisibility() != View.VISIBLE);
        p.findViewById(R.id.tv_right_ok).performClick();
        assertTrue(await(p::isFinishing));
        BlogApi.Post post = BlogApi.posts.get(BlogApi.posts.size() - 1);
        assertEquals("人民广场", post.location);
        assertEquals(31.2317, post.latitude, 1e-6);
    }

    @Test
    public void placePickBackedOutKeepsThePostScreen() throws Exception {
        loginAs(user("返回者"));
        PublishActivity p = Robolectric.buildActivity(PublishActivity.class).setup().get();
        p.findViewById(R.id.my_location).performClick();
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        // A cancelled pick with no data must leave the publish screen open.
        shadowOf(p).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse(p.isFinishing());
    }

    @Test
    public void aTimeSixDaysOrMoreAgoShowsItsDate() {
        // Seven days back must format as a date in MM-dd HH:mm form, with an optional yyyy-
        // prefix, rather than as a relative time.
        assertTrue(StringUtil.formatTimeAgo(System.currentTimeMillis() - 7 * 24 * 3600 * 1000L).matches("(\\d{4}-)?\\d{2}-\\d{2} \\d{2}:\\d{2}"));
    }

    /**
     * Depth-first search for the first ListView in the tree, the root included; returns null when
     * there is none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    @Test
    public void rankingListsPeopleByLikesAndLikesAPerson() throws Exception {
        Db.User top = user("第一名"), a = user("人气王"), b = user("粉丝"), c = user("路人");
        synchronized (Db.class) {
            // Writes c's likes straight into BlogApi.praises as {liker, liked, 0, 0}: two for top
            // and one for a. The test then expects a below first place.
            for (Db.User u : new Db.User[]{top, top, a}) BlogApi.praises.add(new long[]{Long.parseLong(c.id), Long.parseLong(u.id), 0, 0});
        }
        loginAs(b);
        MainListFragment hot = tab(R.id.tv_hot);
        ListView lv = hot.listView.getRefreshableView();
        await(() -> hot.lookListAdapter.getCount() > 0);
        int i = -1;
        // Finds a's position in the ranking by owner id; if several rows match, the last one wins.
        for (int k = 0; k < hot.lookListAdapter.getCount(); k++) if (((LookModel) hot.lookListAdapter.getItem(k)).getOwner().getId().equals(a.id)) i = k;
        assertTrue(i > 0);
        lv.setSelection(i);
        pause(300);
        View row = lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
        LookModel liked = (LookModel) hot.lookListAdapter.getItem(i);
        // Liking a must record exactly one praise from b to a and raise the shown count from 1 to
        // 2.
        click(row.findViewById(R.id.ll_praise));
        assertTrue(await(() -> liked.ifFaceValue));
        assertEquals(1, BlogApi.praises.stream().filter(p -> String.valueOf(p[0]).equals(b.id) && String.valueOf(p[1]).equals(a.id)).count());
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_praise)).getText().toString());
        // A second click undoes the like: the count goes back to 1 and every praise by b is
        // removed.
        click(row.findViewById(R.id.ll_praise));
        assertTrue(await(() -> !liked.ifFaceValue));
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_praise)).getText().toString());
        assertEquals(0, BlogApi.praises.stream().filter(p -> String.valueOf(p[0]).equals(b.id)).count());
    }

    @Test
    public void readingAPostShowsCommentsTakesACommentAndListsLikers() throws Exception {
        Db.User a = user("博主"), b = user("访客");
        BlogApi.Post post = post(a, "新店开业");
        loginAs(b);
        // Opens the newer detail screen, which takes the post id under the blogId extra.
        Activity d = Robolectric.buildActivity(XxsDetailNewActivity.class,
                new Intent().putExtra("blogId", post.id)).setup().get();
        await(() -> texts(d.getWindow().getDecorView()).contains("新店开业"));
        ((TextView) d.findViewById(R.id.et_sendmessage)).setText("");
        click(d.findViewById(R.id.tv_pop_send));
        assertTrue(post.comments.isEmpty());
        ((TextView) d.findViewById(R.id.et_sendmessage)).setText("恭喜");
        click(d.findViewById(R.id.tv_pop_send));
        assertEquals("恭喜", post.comments.get(0).content);
        await(() -> texts(d.findViewById(R.id.lv_comment)).contains("恭喜"));
        assertTrue(texts(d.findViewById(R.id.lv_comment)).contains("恭喜"));

        // After b likes the post, the more link opens the likers list. That screen is started with
        // type 3 and must list b's name.
        click(d.findViewById(R.id.tv_header_praise_go));
        assertTrue(post.likers.containsKey(b.id));
        d.findViewById(R.id.tv_more).performClick();
        Activity people = next(d);
        assertEquals(3, people.getIntent().getIntExtra("type", 0));
        await(() -> texts(people.getWindow().getDecorView()).contains("访客"));
        assertTrue(texts(people.getWindow().getDecorView()).contains("访客"));
    }

    @Test
    public void authorDeletesFromTheDetailAndAWithdrawnPostClosesWithItsMessage() throws Exception {
        Db.User a = user("删帖人");
        BlogApi.Post post = post(a, "写错了");
        Activity d = Robolectric.buildActivity(XxsDetailNewActivity.class, new Intent().putExtra("blogId", post.id)).setup().get();
        await(() -> texts(d.getWindow().getDecorView()).contains("写错了"));
        // The author's more menu offers delete. Confirming must flag the post deleted and close
        // the detail screen.
        click(d.findViewById(R.id.layout_iv_more));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(texts(menu).contains("删除"));
        click(findText(menu, "删除"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        await(() -> post.deleted && d.isFinishing());
        assertTrue(post.deleted);
        assertTrue(d.isFinishing());

        // Opening the deleted post again must show the deleted toast and close at once.
        Activity gone = Robolectric.buildActivity(XxsDetailNewActivity.class, new Intent().putExtra("blogId", post.id)).setup().get();
        await(gone::isFinishing);
        assertEquals("新鲜事已删除", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search for the first TextView whose text contains the string, the root included;
     * returns null when there is none.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = findText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void myPostsAndAnotherUsersPosts() throws Exception {
        Db.User a = user("甲"), b = user("乙");
        // a posts first, then b, and b stays signed in. MyNewStateActivity without extras must
        // therefore list b's post and not a's.
        post(a, "甲去跑步");
        BlogApi.Post swim = post(b, "乙去游泳");
        Activity mine = Robolectric.buildActivity(MyNewStateActivity.class).setup().get();
        await(() -> texts(mine.findViewById(R.id.listView)).contains("乙去游泳"));
        assertTrue(texts(mine.findViewById(R.id.listView)).contains("乙去游泳"));
        assertTrue(!texts(mine.findViewById(R.id.listView)).contains("甲去跑步"));
        View row = findText(mine.findViewById(R.id.listView), "乙去游泳");
        while (row.findViewById(R.id.ll_xxs_more) == null) row = (View) row.getParent();
        tap(slideOpen(row, R.id.near_new_state_view, R.id.tv_near_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        assertTrue(await(() -> swim.deleted));

        UserModel other = new UserModel();
        // Passing a's JSON built with the false flag as other_user must turn the screen into a's
        // posts, titled with a's name.
        other.setDatas(new JSONObject(new Gson().toJson(a.toJson(false))));
        Activity his = Robolectric.buildActivity(MyNewStateActivity.class, new Intent().putExtra("other_user", other)).setup().get();
        await(() -> texts(his.findViewById(R.id.listView)).contains("甲去跑步"));
        assertEquals("甲的动态", ((TextView) his.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(texts(his.findViewById(R.id.listView)).contains("甲去跑步"));
    }

    @Test
    public void olderFeedScreensShowPostsAndDetail() throws Exception {
        Db.User a = user("老用户");
        BlogApi.Post post = post(a, "旧版新鲜事");
        Activity old = Robolectric.buildActivity(XxsNewActivity.class).setup().get();
        await(() -> texts(old.getWindow().getDecorView()).contains("旧版新鲜事"));
        assertTrue(texts(old.getWindow().getDecorView()).contains("旧版新鲜事"));
        // The older detail screen takes the post id under the id extra rather than blogId.
        Activity detail = Robolectric.buildActivity(XxsDetailActivity.class, new Intent().putExtra("id", post.id)).setup().get();
        await(() -> texts(detail.getWindow().getDecorView()).contains("旧版新鲜事"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("旧版新鲜事"));
        ((TextView) detail.findViewById(R.id.et_sendmessage)).setText("老评论");
        click(detail.findViewById(R.id.tv_pop_send));
        assertEquals("老评论", post.comments.get(0).content);
        await(() -> texts(detail.findViewById(R.id.lv_comment)).contains("老评论"));
        assertTrue(texts(detail.findViewById(R.id.lv_comment)).contains("老评论"));
        Activity mine = Robolectric.buildActivity(MyXxsActivity.class).setup().get();
        await(() -> texts(mine.getWindow().getDecorView()).contains("旧版新鲜事"));
        assertTrue(texts(mine.getWindow().getDecorView()).contains("旧版新鲜事"));
        View row = findText(mine.getWindow().getDecorView(), "旧版新鲜事");
        while (row.findViewById(R.id.ll_message) == null) row = (View) row.getParent();
        // Tapping the message button starts the share activity. Show more reveals the delete
        // button, and confirming must remove the post from the list.
        tap(row.findViewById(R.id.ll_message));
        assertTrue(shadowOf(mine).getNextStartedActivity().getComponent().getClassName().endsWith("WXEntryActivity"));
        click(row.findViewById(R.id.ll_show_more));
        tap(row.findViewById(R.id.ll_delete_xxs));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        await(() -> post.deleted && !texts(mine.getWindow().getDecorView()).contains("旧版新鲜事"));
        assertTrue(post.deleted);
        assertFalse(texts(mine.getWindow().getDecorView()).contains("旧版新鲜事"));
    }
}
