package com.elrirel.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.elrirel.Await;
import com.elrirel.portal.data.BaseData;
import com.elrirel.portal.data.DataChannel;
import com.elrirel.portal.data.NoSerialize;
import com.elrirel.portal.data.app.authentication.domain.Authentication;
import com.elrirel.portal.data.app.authentication.service.AuthenticationService;
import com.elrirel.portal.data.cache.CloudDataManager;
import com.elrirel.portal.data.cache.DataMethod;
import com.elrirel.portal.data.cache.Exception.CloudDataException;
import com.elrirel.portal.data.cache.data.CloudData;
import com.elrirel.portal.data.cache.data.DataObserver;
import com.elrirel.portal.data.app.RetrofitCallback;
import com.elrirel.portal.data.app.cloud.domain.CloudFiles;
import com.elrirel.portal.data.app.cloud.service.files.CloudFilesService;
import com.elrirel.portal.data.app.service.domain.ServiceContent;
import com.elrirel.portal.data.app.service.domain.ServiceContentPage;
import com.elrirel.portal.data.app.service.domain.ServicesPage;
import com.elrirel.portal.data.app.service.domain.ServicesParameterWrapper;
import com.elrirel.portal.data.app.service.domain.SubscribeParameterWrapper;
import com.elrirel.portal.data.app.service.retrofitService.HealthCareService;
import com.elrirel.portal.data.app.wcm.WCMService;
import com.elrirel.portal.data.app.wcm.domain.WCMContent;
import com.elrirel.portal.data.utils.DataUtils;
import com.elrirel.portal.data.valueobject.DataParams;
import com.elrirel.portal.data.valueobject.DataResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.LocalServer;

/** The portal layer's jobs, as a caller uses them, against the server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {

    private LocalServer server;

    /** Records what a RetrofitCallback was told. */
    static class Reply<T extends BaseData> extends RetrofitCallback<T> {
        T success;
        T error;
        String exception;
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

        Reply<T> await() {
            Await.until(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        DataUtils.getConfig().server(server.url() + "/portal");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A cloud record, as the app's models are: its server id is not sent. */
    public static class Note implements CloudData<Note> {
        String title;
        int steps;
        @NoSerialize
        String serverId;

        Note(String title, int steps) {
            this.title = title;
            this.steps = steps;
        }

        @Override
        public Class<Note> getClassType() {
            return Note.class;
        }

        @Override
        public void setData(Note data) {
        }

        @Override
        public void setId(String id) {
            serverId = id;
        }
    }

    /** Records what a DataObserver was told. */
    static class Observer implements DataObserver<Note> {
        List<Note> got;
        Note posted;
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

    @Test
    public void S04_authentication_registerLoginResetRefresh() {
        AuthenticationService auth = new AuthenticationService(server.url());
        Reply<Authentication> register = new Reply<Authentication>();
        auth.register(new Authentication.Builder().setAccount("a@b.c").setPassword("secret1").setAppKey("key").setAppSecret("s").build(), register);
        assertEquals(200, register.await().success.getStatus());

        Reply<Authentication> wrong = new Reply<Authentication>();
        auth.login(new Authentication.Builder().setAccount("a@b.c").setPassword("nope").build(), wrong);
        assertEquals(LocalServer.BAD_PASSWORD, wrong.await().error.getStatus());

        Reply<Authentication> code = new Reply<Authentication>();
        auth.resetPasswordAuthentication(new Authentication.Builder().setAccount("a@b.c").setAppKey("key").build(), code);
        assertEquals(200, code.await().success.getStatus());
        Reply<Authentication> reset = new Reply<Authentication>();
        auth.resetPassword(new Authentication.Builder().setAccount("a@b.c").setPassword("secret2")
                .setAuthCode(server.authCode("a@b.c")).build(), reset);
        assertEquals(200, reset.await().success.getStatus());

        Reply<Authentication> login = new Reply<Authentication>();
        auth.login(new Authentication.Builder().setAccount("a@b.c").setPassword("secret2").build(), login);
        Authentication tokens = login.await().success;
        assertNotNull(tokens.getAccessToken());
        assertEquals(3600L, tokens.getExpiresIn());

        Reply<Authentication> refresh = new Reply<Authentication>();
        auth.refreshToken(new Authentication.Builder().setAccessToken(tokens.getAccessToken())
                .setRefreshToken(tokens.getRefreshToken()).build(), refresh);
        assertFalse(tokens.getRefreshToken().equals(refresh.await().success.getRefreshToken()));
    }

    @Test
    public void S05_cloudData_postGetPatchDeleteOnSubResource() throws Exception {
        CloudDataManager cloud = new CloudDataManager("key", server.url());
        Observer first = new Observer();
        cloud.postSubData(Account.class, "acc1", new Note("walk", 10), DataMethod.Relation.ONE_TO_MANY).execute(first);
        first.await();
        Observer post = new Observer();
        cloud.postSubData(Account.class, "acc1", new Note("run", 20)).execute(post);
        String id = post.await().posted.serverId;
        assertEquals(24, id.length());
        assertEquals(2, server.cloud("account/acc1/note").size());
        assertFalse(server.cloud("account/acc1/note").get(0).has("serverId"));
        assertEquals("key", server.lastHeaders().get("Application").get(0));

        Observer get = new Observer();
        cloud.getSubData(Account.class, "acc1", Note.class, new JSONObject("{\"title\":\"run\"}")).execute(get);
        assertEquals(1, get.await().got.size());
        assertEquals(20, get.got.get(0).steps);
        assertEquals(id, get.got.get(0).serverId);

        Observer patch = new Observer();
        cloud.patch(Account.class, "acc1").patch(Note.class, id).update(new JSONObject("{\"steps\":25}")).execute(patch);
        assertEquals(200, patch.await().status);
        assertEquals(25, server.cloud("account/acc1/note").get(1).get("steps").getAsInt());

        Observer delete = new Observer();
        cloud.delete(Account.class, "acc1").delete(Note.class, id).execute(delete);
        assertEquals(200, delete.await().status);
        Observer gone = new Observer();
        cloud.getSubData(Account.class, "acc1", Note.class, new JSONObject("{\"title\":\"run\"}")).execute(gone);
        assertEquals(404, gone.await().status);
        assertTrue(gone.got.isEmpty());
    }

    /** Stands for the account resource that the notes hang under. */
    static class Account {
    }

    @Test
    public void S06_cloudFiles_uploadListDownloadDelete() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] { 1, 2, 3, 4 });
        }
        CloudFilesService files = new CloudFilesService(server.url());
        files.setHeader(Collections.<NameValuePair>singletonList(new BasicNameValuePair("application", "key")));

        Reply<CloudFiles> upload = new Reply<CloudFiles>();
        files.uploadFile("img", file, upload);
        CloudFiles uploaded = upload.await().success;
        assertEquals("photo.png", uploaded.getFileName());
        assertEquals("img", uploaded.getMetadata().getCatalog());

        Reply<CloudFiles> list = new Reply<CloudFiles>();
        files.getFileList("img", Collections.<NameValuePair>singletonList(new BasicNameValuePair("application", "key")), list);
        assertEquals(uploaded.getId(), list.await().success.getList().get(0).getId());

        try (InputStream in = new URL(files.getDownLoadUrl(uploaded, "img")).openStream()) {
            byte[] bytes = new byte[8];
            assertEquals(4, in.read(bytes));
            assertEquals(3, bytes[2]);
        }

        Reply<CloudFiles> delete = new Reply<CloudFiles>();
        files.deleteFile("img", uploaded.getId(), delete);
        assertEquals(200, delete.await().success.getStatus());
        Reply<CloudFiles> empty = new Reply<CloudFiles>();
        files.getFileList("img", null, empty);
        assertTrue(empty.await().success.getList().isEmpty());
    }

    @Test
    public void S07_healthCare_subscribeThenReadContent() {
        String news = server.addService("news");
        server.addService("sleep");
        String contentId = server.addServiceContent(news, "Walk more", "/content/walk");
        HealthCareService service = new HealthCareService(server.url(), "key", "token");

        Reply<ServicesPage> services = new Reply<ServicesPage>();
        service.getServiceList("person1", services);
        assertEquals(2, services.await().success.list.size());
        assertFalse(services.success.list.get(0).hasSubscribe);

        Reply<BaseData> subscribe = new Reply<BaseData>();
        service.subscribeService("person1", new ServicesParameterWrapper.Builder().setAccount("a@b.c")
                .setSubscribeServiceList(Arrays.asList(news)).setUnSubscribeServiceList(Collections.<String>emptyList()).create(), subscribe);
        assertEquals(200, subscribe.await().success.getStatus());

        Reply<ServiceContentPage> contents = new Reply<ServiceContentPage>();
        service.getSubscribeContentList("person1", new SubscribeParameterWrapper(0, 10, false), contents);
        ServiceContent content = contents.await().success.list.get(0);
        assertEquals("Walk more", content.title);
        assertEquals(server.url() + "/content/walk", content.url);

        Reply<ServiceContent> read = new Reply<ServiceContent>();
        service.markContentIsRead("person1", contentId, new SubscribeParameterWrapper(0, 10, false), read);
        assertTrue(read.await().success.hasRead);
    }

    @Test
    public void S11_dataChannel_verbsUploadAndWcmRead() {
        DataChannel channel = DataUtils.getDataChannel();
        DataResult posted = channel.process(new DataParams().url("/api/notes").post().parameterContent("title=walk&steps=10")).getResult();
        assertEquals("walk", posted.getConvert().getString("title"));

        DataResult read = channel.process(new DataParams().url("/api/notes").get().parameterContent("page=1")).getResult();
        assertEquals("10", read.getConvert().getString("steps"));
        assertEquals("1", read.getConvert().getDataConvert("query").getString("page"));

        channel.process(new DataParams().url("/api/notes").put().parameterContent("title=run")).getResult();
        assertEquals("run", channel.process(new DataParams().url("/api/notes").get()).getResult().getConvert().getString("title"));

        DataResult upload = channel.process(new DataParams().url("/api/files").post().addParameter("owner", "me")
                .bytes("note.txt", "hello".getBytes())).getResult();
        assertEquals("me", upload.getConvert().getString("owner"));
        assertEquals("5 bytes", upload.getConvert().getString("note.txt"));

        assertEquals(200, (int) channel.process(new DataParams().url("/api/notes").delete()).getResult().getConvert().getInt("status", 0));
        assertEquals(404, (int) channel.process(new DataParams().url("/api/notes").get()).getResult().getConvert().getInt("status", 0));

        JsonObject news = JsonParser.parseString("{\"id\":7,\"name\":\"news\",\"list\":[{\"title\":\"a\"},{\"title\":\"b\"}]}").getAsJsonObject();
        server.putWcm("/portal/api/wcm/news", news);
        WCMContent content = new WCMService().getContent("news");
        assertEquals("news", content.getName());
        assertEquals(2, content.getList().size());
        assertEquals("b", content.getList().get(1).getString("title"));
    }

    @Test
    public void S12_portalPage_loadsIndexAndAnswersThroughItsBridge() {
        PortalActivity activity;
        WebView webView;
        // The server answers nothing while its lock is held, so the page's own request waits.
        synchronized (server) {
            activity = Robolectric.buildActivity(PortalActivity.class).setup().get();
            webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        }
        PortalInterface bridge = (PortalInterface) shadowOf(webView).getJavascriptInterface("portal");
        bridge.process("/api/portal/message", "", "text=hi", "showResult");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:showResult('") && url.contains("hi"));
    }
}
