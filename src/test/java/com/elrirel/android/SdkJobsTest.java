/*
 * Exercises the SDK's managers end to end inside Robolectric, against one local server that setUp
 * starts for the JVM and points the app's settings at. Each test calls an SDK job, records the
 * answer in a small listener class whose fields start empty, and blocks in Await.until until a
 * field is set. Results are checked both from the callback and from the server's side, through the
 * last headers, the stored cloud records and the device name. Tests that change shared server
 * state, such as the latest app or the token lifetime, set it back at the end, because later tests
 * reuse the same server.
 */
package com.elrirel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrirel.Await;
import com.elrirel.Servers;
import com.elrirel.android.Advertisement.Scene.AdManager;
import com.elrirel.android.Advertisement.Scene.SceneAdView;
import com.elrirel.android.Authentication.AuthenticationHelper;
import com.elrirel.android.Authentication.AuthenticationListener;
import com.elrirel.android.Authentication.LoginAuthenticationListener;
import com.elrirel.android.Content.ContentView;
import com.elrirel.android.Content.ElriRelContentProvider;
import com.elrirel.android.Data.DataManager;
import com.elrirel.android.Data.Files.DataUploader;
import com.elrirel.android.Exception.BaseCrashCatchActivity;
import com.elrirel.android.Exception.CrashHandler;
import com.elrirel.android.Exception.ExceptionActivity;
import com.elrirel.android.HealthCareServices.HealthCareServicesManager;
import com.elrirel.android.Ui.DotViewFlipper;
import com.elrirel.android.Upgrade.UpgradeApi;
import com.elrirel.android.Upgrade.UpgradeListener;
import com.elrirel.portal.Note;
import com.elrirel.portal.data.BaseData;
import com.elrirel.portal.data.Exception.DataException;
import com.elrirel.portal.data.app.RetrofitCallback;
import com.elrirel.portal.data.app.cloud.domain.CloudFiles;
import com.elrirel.portal.data.app.service.domain.ServiceContent;
import com.elrirel.portal.data.app.service.domain.ServiceContentPage;
import com.elrirel.portal.data.app.service.domain.ServicesPage;
import com.elrirel.portal.data.app.service.domain.ServicesParameterWrapper;
import com.elrirel.portal.data.app.service.domain.SubscribeParameterWrapper;
import com.elrirel.portal.data.app.wcm.domain.ContentService;
import com.elrirel.portal.data.app.wcm.domain.WcmDataListener;
import com.elrirel.portal.data.cache.DataMethod;
import com.elrirel.portal.data.cache.Exception.CloudDataException;
import com.elrirel.portal.data.cache.data.DataObserver;
import com.elrirel.tracker.pedometer.R;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.LocalServer;

/** The SDK's jobs, as the app or a short caller uses them, against the server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    /**
     * The shared server, the same instance in every test, since Servers.start creates it only
     * once.
     */
    private LocalServer server;
    private Application app;

    /** Records what a RetrofitCallback was told. */
    static class Reply<T extends BaseData> extends RetrofitCallback<T> {
        T success;
        T error;
        String exception;
        /**
         * Each of the three handlers sets done, so await ends on whichever kind of answer comes,
         * and the test then reads the field it expects to be filled.
         */
        boolean done;

        @Override
        public void success(T t) {
            success = t;
            done = true;
        }

        @Override
        public void error(T t) {
            error = t;
            done = true;
        }

        @Override
        public void exception(String msg) {
            exception = msg;
            done = true;
        }

        /**
         * Returns this so a call and a field read can be chained, as in services.await().success.
         */
        Reply<T> await() {
            Await.until(() -> done);
            return this;
        }
    }

    /** Records what an authentication listener was told. */
    static class Auth implements AuthenticationListener, LoginAuthenticationListener {
        /**
         * Boxed so that null means no answer yet; await polls for it.
         */
        Integer status;
        String userId;

        @Override
        public void succeed(int status) {
            this.status = status;
        }

        @Override
        public void succeed(String userId) {
            this.userId = userId;
            // The login callback carries a user id rather than a status, so 200 is recorded to end
            // the wait in the same way as the other callbacks.
            status = 200;
        }

        @Override
        public void failure(int errorCode, String exception) {
            // The failure message is dropped; the tests compare only the code, e.g.
            // LocalServer.BAD_PASSWORD for a wrong password.
            status = errorCode;
        }

        Auth await() {
            Await.until(() -> status != null);
            return this;
        }
    }

    /** Records what a DataObserver was told. */
    static class Observer implements DataObserver<Note> {
        List<Note> got;
        Note posted;
        /**
         * -1 marks no answer yet; an exception is recorded as 0, so await still ends and the
         * status check then reports it.
         */
        int status = -1;

        @Override
        public void onGet(int status, List<Note> objects) {
            this.status = status;
            got = objects;
        }

        @Override
        public void onPost(int status, Note object) {
            this.status = status;
            posted = object;
        }

        @Override
        public void onPatch(int status) {
            this.status = status;
        }

        @Override
        public void onDelete(int status) {
            this.status = status;
        }

        @Override
        public void onException(CloudDataException e) {
            status = 0;
        }

        Observer await() {
            Await.until(() -> status != -1);
            return this;
        }
    }

    /** Records what an upgrade listener was told. */
    static class Upgrade implements UpgradeListener {
        /**
         * Each callback appends a word, so a test can check both which answers came and in what
         * order.
         */
        List<String> told = new ArrayList<String>();

        @Override
        public void noNeedToUpgrade() {
            told.add("none");
        }

        @Override
        public void onSilentUpgrade() {
            told.add("silent");
        }

        @Override
        public void onUpgradeCancel() {
            told.add("cancel");
        }

        @Override
        public void onUpgradeFailure() {
            told.add("failure");
        }
    }

    @Before
    public void setUp() {
        // Runs before each test: the one server is reused, but the app's settings are pointed at
        // it again. The storage permission is granted for jobs that write files, such as the
        // package download.
        server = Servers.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static View child(View dialogView, int id) {
        return dialogView.findViewById(id);
    }

    @Test
    public void S02_upgrade_noneThenNoticeLaterThenDownloadAndInstall() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = screen.get();
        UpgradeApi upgradeApi = new UpgradeApi(activity);
        Upgrade listener = new Upgrade();
        upgradeApi.setUpgradeListener(listener);
        upgradeApi.setDeviceName("android_phone");

        // With the server offering version 1, the listener is expected to hear only none and no
        // notice is shown.
        server.setLatestApp(1, "1.0", "Current", new byte[] { 1 });
        upgradeApi.upgrade();
        Await.until(() -> !listener.told.isEmpty());
        assertEquals(Arrays.asList("none"), listener.told);

        // A newer version with a six-byte package; the downloaded file's length is checked against
        // these bytes below.
        server.setLatestApp(2, "1.1", "Faster sync", new byte[] { 'a', 'p', 'k', 0, 1, 2 });
        upgradeApi.upgrade();
        // The notice appears as a fragment tagged DialogFragment, and its texts must carry the
        // version name and the release note given to the server.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("DialogFragment") != null);
        View notice = activity.getSupportFragmentManager().findFragmentByTag("DialogFragment").getView();
        assertTrue(((TextView) child(notice, R.id.textView_upgradeMessage)).getText().toString().contains("1.1"));
        assertEquals("Faster sync", ((TextView) child(notice, R.id.textView_upgradeInstruction)).getText().toString());
        // The left button declines, so cancel is appended after none.
        child(notice, R.id.button_upgradeLeft).performClick();
        assertEquals(Arrays.asList("none", "cancel"), listener.told);
        // Idling lets the dismissal finish; otherwise the next wait could find the old fragment
        // still tagged and pass at once.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        upgradeApi.upgrade();
        // The wait also requires the view, because a fragment can be attached before its view
        // exists and the click needs that view.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("DialogFragment") != null
                && activity.getSupportFragmentManager().findFragmentByTag("DialogFragment").getView() != null);
        // The right button accepts: the package is downloaded, and an ACTION_VIEW intent with the
        // package MIME type is started on the application.
        child(activity.getSupportFragmentManager().findFragmentByTag("DialogFragment").getView(), R.id.button_upgradeRight).performClick();
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("elrirel.apk", apk.getName());
        // 6 is the byte count of the package that was passed to setLatestApp above.
        assertEquals(6, apk.length());

        // a notice restored with its recreated screen has no caller to answer its buttons, so it goes
        upgradeApi.upgrade();
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("DialogFragment") != null
                && activity.getSupportFragmentManager().findFragmentByTag("DialogFragment").getView() != null);
        // recreate destroys the screen and restores its fragments; the restored notice is expected
        // to remove itself once the looper runs.
        FragmentActivity recreated = screen.recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(recreated.getSupportFragmentManager().findFragmentByTag("DialogFragment"));
        // Puts the server back to version 1, because later tests use the same server.
        server.setLatestApp(1, "1.0", "Current", new byte[] { 1 });
    }

    @Test
    public void S03_sceneAds_downloadedShownAndTapOpensLink() throws Exception {
        // A real drawable from the app's resources, read from the project path, gives valid image
        // bytes for both ads.
        byte[] png = java.nio.file.Files.readAllBytes(new File("src/main/res/drawable/slider_tag.png").toPath());
        server.addSceneAd("home", 2, png, "example.test/walk");
        server.addSceneAd("home", 2, png, "https://example.org/run-club");
        AdManager.init(app);
        // The view reads its scene, location and device name from attributes, built here rather
        // than taken from a layout file.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.ad_location, "2")
                .addAttribute(R.attr.ad_scene, "home").addAttribute(R.attr.elrirel_device_name, "android_phone").build();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SceneAdView adView = new SceneAdView(activity, attrs);
        activity.setContentView(adView);
        // Advances the main looper by two seconds, so tasks the view posted with a delay get their
        // turn.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        DotViewFlipper flipper = (DotViewFlipper) adView.findViewById(R.id.viewFlipper_sceneAd);
        // Each downloaded ad becomes one child of the flipper, so two children mean both ads
        // arrived.
        Await.until(() -> flipper.getChildCount() == 2);
        assertEquals("android_phone", server.lastDeviceName());
        assertNotNull(((ImageView) flipper.getChildAt(0)).getDrawable());
        java.util.Set<String> opened = new java.util.HashSet<String>();
        // The tap order is not checked: comparing sets accepts the two links in either child
        // order.
        for (int i = 0; i < 2; i++) {
            flipper.getChildAt(i).performClick();
            opened.add(shadowOf(activity).getNextStartedActivity().getDataString());
        }
        assertEquals(new java.util.HashSet<String>(Arrays.asList("http://example.test/walk", "https://example.org/run-club")), opened);

        // a flipper made in code draws its dots too
        DotViewFlipper made = new DotViewFlipper(activity);
        made.addView(new ImageView(activity));
        made.addView(new ImageView(activity));
        // The flipper is laid out and drawn by hand, with no attributes, and the test passes as
        // long as drawing its dots does not throw.
        made.layout(0, 0, 480, 200);
        made.draw(new Canvas(Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void S04_authentication_registerLoginResetRefresh() {
        AuthenticationHelper auth = AuthenticationHelper.getInstance(app);
        // Registering alone must not leave a usable token.
        assertEquals(200, (int) register(auth, "s04@mail.example", "secret1"));
        assertFalse(auth.checkTokenIsAvailable());

        Auth wrong = new Auth();
        auth.login("s04@mail.example", "nope", "key", "s", wrong);
        assertEquals(LocalServer.BAD_PASSWORD, (int) wrong.await().status);

        Auth code = new Auth();
        auth.getRestPasswordAuthCode("s04@mail.example", "key", "s", code);
        assertEquals(200, (int) code.await().status);
        Auth reset = new Auth();
        // The reset uses the code that the server issued for this account.
        auth.resetPassword("s04@mail.example", "secret2", "key", "s", server.authCode("s04@mail.example"), reset);
        assertEquals(200, (int) reset.await().status);

        final String[] observed = new String[1];
        // The observer must be told the token that the login below stores; the one-element array
        // lets the lambda write it.
        auth.registerTokenObserver(token -> observed[0] = token);
        Auth login = new Auth();
        auth.login("s04@mail.example", "secret2", "key", "s", login);
        assertNotNull(login.await().userId);
        assertTrue(auth.checkTokenIsAvailable());
        assertEquals(auth.getAccessToken(), observed[0]);
        assertFalse(auth.needToRefresh());

        String refreshToken = auth.getRefreshToken();
        Auth refresh = new Auth();
        auth.refreshToken(refresh);
        assertEquals(200, (int) refresh.await().status);
        // A refresh must replace the refresh token as well as the access token.
        assertFalse(refreshToken.equals(auth.getRefreshToken()));
        assertFalse(auth.needToRefresh());
        // a token that expired an hour ago is within the day's margin; two days ago it needs a refresh
        server.setTokenLifetime(-60 * 60 * 1000L);
        try {
            Auth recent = new Auth();
            auth.refreshToken(recent);
            recent.await();
            assertFalse(auth.needToRefresh());
            server.setTokenLifetime(-2 * 24 * 60 * 60 * 1000L);
            Auth expired = new Auth();
            auth.refreshToken(expired);
            expired.await();
            assertTrue(auth.needToRefresh());
        } finally {
            // finally restores the one-hour lifetime, so later tests on the shared server get
            // usable tokens even if an assertion here fails.
            server.setTokenLifetime(3600 * 1000L);
        }
    }

    /**
     * Registers an account and returns the answered status, waiting until it arrives.
     */
    private static Integer register(AuthenticationHelper auth, String account, String password) {
        Auth register = new Auth();
        auth.register(account, password, "key", "s", register);
        return register.await().status;
    }

    @Test
    public void S05_cloudData_postGetPatchDeleteWithTheStoredToken() throws Exception {
        AuthenticationHelper auth = AuthenticationHelper.getInstance(app);
        register(auth, "s05@mail.example", "secret1");
        Auth login = new Auth();
        auth.login("s05@mail.example", "secret1", "key", "s", login);
        login.await();
        DataManager cloud = new DataManager(app);
        // With authentication on, this manager must send the stored token, which the Accesstoken
        // header checks below confirm.
        cloud.setHasAuthentication(true);

        Observer first = new Observer();
        // The first post passes ONE_TO_MANY explicitly, and the later post omits it; both notes
        // end up in the note/acc1/note collection on the server.
        cloud.postSubData(Note.class, "acc1", new Note("walk", 10), DataMethod.Relation.ONE_TO_MANY).execute(first);
        first.await();
        // lastHeaders maps each header name to its list of values, so get(0) is the first value
        // sent.
        assertEquals(auth.getAccessToken(), server.lastHeaders().get("Accesstoken").get(0));
        assertEquals("elrirel_pedometer", server.lastHeaders().get("Application").get(0));
        // the shared manager, first asked for while signed in, sends the token too
        Observer shared = new Observer();
        DataManager.getCloudDataManager(app).getSubData(Note.class, "acc1", Note.class, new JSONObject("{\"title\":\"walk\"}")).execute(shared);
        shared.await();
        assertEquals(auth.getAccessToken(), server.lastHeaders().get("Accesstoken").get(0));
        Observer post = new Observer();
        cloud.postSubData(Note.class, "acc1", new Note("run", 20)).execute(post);
        // The server is expected to return a 24-character id for a new record.
        String id = post.await().posted.serverId;
        assertEquals(24, id.length());
        // Index 1 is the second stored note, and its stored body must not contain the id.
        assertFalse(server.cloud("note/acc1/note").get(1).has("serverId"));

        Observer get = new Observer();
        cloud.getSubData(Note.class, "acc1", Note.class, new JSONObject("{\"title\":\"run\"}")).execute(get);
        // The query matches the title run, so only the second note comes back, with its steps and
        // id.
        assertEquals(1, get.await().got.size());
        assertEquals(20, get.got.get(0).steps);
        assertEquals(id, get.got.get(0).serverId);

        Observer patch = new Observer();
        // patch and delete name the parent class and account first, then the child class and id,
        // to address one record.
        cloud.patch(Note.class, "acc1").patch(Note.class, id).update(new JSONObject("{\"steps\":25}")).execute(patch);
        assertEquals(200, patch.await().status);
        assertEquals(25, server.cloud("note/acc1/note").get(1).get("steps").getAsInt());

        Observer delete = new Observer();
        cloud.delete(Note.class, "acc1").delete(Note.class, id).execute(delete);
        assertEquals(200, delete.await().status);
        Observer gone = new Observer();
        cloud.getSubData(Note.class, "acc1", Note.class, new JSONObject("{\"title\":\"run\"}")).execute(gone);
        // Once the record is deleted, a get for that title yields 404 and an empty list.
        assertEquals(404, gone.await().status);
        assertTrue(gone.got.isEmpty());
    }

    /** Records what an upload listener was told. */
    static class Files implements DataUploader.OnUploadFilesListener {
        String url;
        CloudFiles list;
        boolean deleted;
        /**
         * Holds the status of a server error, or 0 when an exception was reported.
         */
        Integer error;

        @Override
        public void onDeleteSucceed() {
            deleted = true;
        }

        @Override
        public void onError(int status) {
            error = status;
        }

        @Override
        public void onException(Exception exception) {
            error = 0;
        }

        @Override
        public void onGetSucceed(CloudFiles files) {
            list = files;
        }

        @Override
        public void onUploadFinish(String uploadedFilesUrl) {
            url = uploadedFilesUrl;
        }
    }

    @Test
    public void S06_cloudFiles_uploadListDownloadDelete() throws Exception {
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] { 1, 2, 3, 4 });
        }
        DataUploader uploader = DataUploader.newInstance(app);
        Files upload = new Files();
        // Uploads under folder s06; the listener receives the URL of the stored file.
        uploader.uploadFiles(file, "s06", upload);
        Await.until(() -> upload.url != null);

        Files list = new Files();
        // The page pair is sent as a Page header; after two requests the header must hold the last
        // value, 3.
        uploader.getFiles("s06", Collections.singletonList(new BasicNameValuePair("page", "2")), list);
        Await.until(() -> list.list != null);
        Files next = new Files();
        uploader.getFiles("s06", Collections.singletonList(new BasicNameValuePair("page", "3")), next);
        Await.until(() -> next.list != null);
        assertEquals(Arrays.asList("3"), server.lastHeaders().get("Page"));
        CloudFiles uploaded = list.list.getList().get(0);
        assertEquals("photo.png", uploaded.getFileName());
        // getFileUrl must rebuild the same URL that the upload reported.
        assertEquals(upload.url, uploader.getFileUrl(uploaded));

        // Reads directly from the server URL, which must return the four bytes written, the third
        // being 3.
        try (InputStream in = new URL(upload.url).openStream()) {
            byte[] bytes = new byte[8];
            assertEquals(4, in.read(bytes));
            assertEquals(3, bytes[2]);
        }

        Files delete = new Files();
        uploader.deleteFiles("s06", upload.url, delete);
        Await.until(() -> delete.deleted);
        // A delete sends no Page header, and getFiles with null pairs must still work, returning
        // an empty list once the file is gone.
        assertEquals(null, server.lastHeaders().get("Page"));
        Files empty = new Files();
        uploader.getFiles("s06", null, empty);
        Await.until(() -> empty.list != null);
        assertTrue(empty.list.getList().isEmpty());
    }

    @Test
    public void S07_healthCare_subscribeThenReadContent() {
        // addService returns the new service's id, which is used to attach content and to
        // subscribe.
        String news = server.addService("news");
        String contentId = server.addServiceContent(news, "Walk more", "/content/walk");
        HealthCareServicesManager service = new HealthCareServicesManager(app);

        Reply<ServicesPage> services = new Reply<ServicesPage>();
        service.getServiceList("s07", services);
        // The last listed service is the one just added, and it must start unsubscribed.
        assertFalse(services.await().success.list.get(services.success.list.size() - 1).hasSubscribe);

        Reply<BaseData> subscribe = new Reply<BaseData>();
        // Subscribes to the news service with an empty unsubscribe list.
        service.subscribeService("s07", new ServicesParameterWrapper.Builder().setAccount("a@b.c")
                .setSubscribeServiceList(Arrays.asList(news)).setUnSubscribeServiceList(Collections.<String>emptyList()).create(), subscribe);
        assertEquals(200, subscribe.await().success.getStatus());

        Reply<ServiceContentPage> contents = new Reply<ServiceContentPage>();
        service.getSubscribeContentList("s07", new SubscribeParameterWrapper(0, 10, false), contents);
        ServiceContent content = contents.await().success.list.get(0);
        assertEquals("Walk more", content.title);
        // The content's relative path must come back prefixed with the server URL.
        assertEquals(server.url() + "/content/walk", content.url);

        Reply<ServiceContent> read = new Reply<ServiceContent>();
        service.markContentIsRead("s07", contentId, new SubscribeParameterWrapper(0, 10, false), read);
        // Marking content read must return that content with hasRead set.
        assertTrue(read.await().success.hasRead);
    }

    @Test
    public void S08_contentView_showsContentOrTheMissingError() throws Exception {
        // Serves the tips JSON at the path that a view asks for when showing customized content as
        // html.
        server.putWcm("/portal/api/wcm/v1/seecare/tips/html.json",
                JsonParser.parseString("{\"name\":\"Tips\",\"content\":\"<p>Walk after meals</p>\"}").getAsJsonObject());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContentView shown = contentView(activity, "tips");
        // The view hands its HTML to loadDataWithBaseURL, which the shadow records.
        Await.until(() -> shadowOf(shown).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(shown).getLastLoadDataWithBaseURL().data.contains("Walk after meals"));
        // after following two links, one press of Back goes back one page
        for (String page : new String[] { "tips", "tips#walk", "tips#run" }) {
            // Three history entries: the page itself and two followed links.
            shadowOf(shown).pushEntryToHistory(page);
        }
        // A key down and a key up together make one Back press.
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(shown).getGoBackInvocations());

        // strings in a nested object come decoded, as at the top level
        server.putWcm("/portal/api/wcm/v1/seecare/coach/html.json",
                JsonParser.parseString("{\"author\":{\"name\":\"QW5u\"}}").getAsJsonObject());
        // A provider used on its own, without a view, so its answer can be read directly.
        ElriRelContentProvider provider = new ElriRelContentProvider(app);
        JSONObject[] got = new JSONObject[1];
        provider.setWcmDataListener(new WcmDataListener() {
            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onException(DataException exception) {
            }

            @Override
            public void onSuccess(JSONObject data) {
                got[0] = data;
            }
        });
        // Asks for the coach content in html form; the answer arrives through the listener set
        // above.
        provider.getCustomizeContent("coach", "html", null, null);
        Await.until(() -> got[0] != null);
        assertEquals("Ann", got[0].getJSONObject("author").getString("name"));
        // set to another decoding mode, the provider still hands its answers on
        got[0] = null;
        provider.setDecodingMode(ContentService.DecodingMode.NONE);
        provider.getCustomizeContent("tips", "html", null, null);
        Await.until(() -> got[0] != null);
        assertEquals("Tips", got[0].optString("name"));

        // Content that the server does not serve must produce an error page whose HTML contains
        // 404.
        ContentView missing = contentView(activity, "nothing");
        Await.until(() -> shadowOf(missing).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(missing).getLastLoadDataWithBaseURL().data.contains("404"));

        // the local assets load through the provider
        try (InputStream asset = app.getContentResolver().openInputStream(
                Uri.parse("content://" + app.getPackageName() + "/www/index.html"))) {
            // The asset must come back as readable HTML text.
            assertTrue(new String(asset.readAllBytes(), "UTF-8").contains("<html>"));
        }
    }

    /**
     * Builds a ContentView from attributes and adds it to the activity's content frame, so the
     * view is attached and can load.
     */
    private static ContentView contentView(FragmentActivity activity, String content) {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.content_type, "customize")
                .addAttribute(R.attr.content, content).addAttribute(R.attr.show_type, "html").build();
        ContentView view = new ContentView(activity, attrs);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        return view;
    }

    @Test
    public void S09_crash_opensTheExceptionScreenThatMailsTheDetails() {
        // The first catching screen stays open for the whole test and is torn down at the end.
        ActivityController<BaseCrashCatchActivity> first = Robolectric.buildActivity(BaseCrashCatchActivity.class).setup();
        // a second catching screen opened and closed leaves the first one catching
        Robolectric.buildActivity(BaseCrashCatchActivity.class).setup().pause().stop().destroy();
        // Saved so that finally can restore it whatever the handler throws.
        SecurityManager before = System.getSecurityManager();
        // The handler ends the process after opening the screen; the test keeps its JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Every other check is allowed, so only the exit is blocked.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // Calls the default handler directly with a test exception; the SecurityException
            // raised by the refused exit is what ends the call.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("steps lost"));
        } catch (SecurityException expected) {
            // System.exit was refused
        } finally {
            System.setSecurityManager(before);
        }
        // The handler must have started ExceptionActivity on the application, with the stack trace
        // in the STACK_TRACE extra.
        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(ExceptionActivity.class.getName(), crash.getComponent().getClassName());
        String details = crash.getStringExtra(CrashHandler.STACK_TRACE);
        assertTrue(details.contains("steps lost"));

        // The screen is built from the crash intent, so it must show exactly those details.
        ExceptionActivity screen = Robolectric.buildActivity(ExceptionActivity.class, crash).setup().get();
        assertEquals(details, ((TextView) screen.findViewById(R.id.textView_exception_details)).getText().toString());
        screen.findViewById(R.id.button_send_email).performClick();
        // The send button starts a chooser, and the mail intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(details, mail.getStringExtra(Intent.EXTRA_TEXT));
        // Closes the first screen, which was left open for the whole test.
        first.pause().stop().destroy();
    }
}
