/*
 * Drives the portal data layer end to end against a local stub server that is started fresh for
 * each test. S11 walks one DataChannel through POST, GET, PUT and DELETE on one resource,
 * multipart uploads of bytes and of a file, a call while the server is unreachable, WCM reads both
 * blocking and with a callback, and cancelling a pending call. Each step reads the server's JSON
 * reply through getConvert. S12 opens PortalActivity, checks that its WebView loaded the bundled
 * index page, and calls the JavaScript bridge directly, expecting the reply back as a javascript:
 * URL that names the given function.
 */
package com.elrirel.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.elrirel.Await;
import com.elrirel.Servers;
import com.elrirel.portal.data.DataChannel;
import com.elrirel.portal.data.app.wcm.WCMService;
import com.elrirel.portal.data.app.wcm.domain.WCMContent;
import com.elrirel.portal.data.utils.DataUtils;
import com.elrirel.portal.data.valueobject.DataParams;
import com.elrirel.portal.data.valueobject.DataResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.LocalServer;

/** The portal layer's jobs, as a caller uses them, against the server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {

    private LocalServer server;

    @Before
    public void setUp() {
        server = Servers.start();
    }

    @Test
    public void S11_dataChannel_verbsUploadAndWcmRead() throws Exception {
        DataChannel channel = DataUtils.getDataChannel();
        // The server echoes form fields back as JSON, so the posted title is read from the reply.
        DataResult posted = channel.process(new DataParams().url("/api/notes").post().parameterContent("title=walk&steps=10")).getResult();
        assertEquals("walk", posted.getConvert().getString("title"));

        DataResult read = channel.process(new DataParams().url("/api/notes").get().parameterContent("page=1")).getResult();
        assertEquals("10", read.getConvert().getString("steps"));
        // GET parameters come back under a nested query object, which is read through
        // getDataConvert.
        assertEquals("1", read.getConvert().getDataConvert("query").getString("page"));

        channel.process(new DataParams().url("/api/notes").put().parameterContent("title=run")).getResult();
        // Each step sees the previous step's change: the PUT replaced the title, and this later
        // GET must read the new one.
        assertEquals("run", channel.process(new DataParams().url("/api/notes").get()).getResult().getConvert().getString("title"));

        // multipart lines end in CRLF, so bytes that end in CR keep it; field values go as UTF-8
        DataResult upload = channel.process(new DataParams().url("/api/files").post().addParameter("owner", "Jürgen")
                .bytes("steps.bin", new byte[] { 4, 0, 13 })).getResult();
        assertEquals("Jürgen", upload.getConvert().getString("owner"));
        // The server answers each part with its size, so the three bytes give the text 3 bytes,
        // keyed by the part's name.
        assertEquals("3 bytes", upload.getConvert().getString("steps.bin"));
        File walk = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "walk.txt");
        Files.write(walk.toPath(), "10 km".getBytes());
        DataParams withFile = new DataParams().url("/api/files").post();
        withFile.getFileContent().add(walk);
        // The file holds the text 10 km, which is five bytes; the file's name is the key in the
        // reply.
        assertEquals("5 bytes", channel.process(withFile).getResult().getConvert().getString("walk.txt"));
        // While the server is unreachable, the result must report failure through getSucceed;
        // finally makes it reachable again so the steps below still reach it.
        server.setReachable(false);
        try {
            assertFalse(channel.process(withFile).getResult().getSucceed());
        } finally {
            server.setReachable(true);
        }

        // The status is read from the reply body, with 0 if it is absent; after the DELETE, a GET
        // of the same path must report 404.
        assertEquals(200, (int) channel.process(new DataParams().url("/api/notes").delete()).getResult().getConvert().getInt("status", 0));
        assertEquals(404, (int) channel.process(new DataParams().url("/api/notes").get()).getResult().getConvert().getInt("status", 0));

        JsonObject news = JsonParser.parseString("{\"id\":7,\"name\":\"news\",\"list\":[{\"title\":\"a\"},{\"title\":\"b\"}]}").getAsJsonObject();
        server.putWcm("/portal/api/wcm/news", news);
        WCMContent content = new WCMService().getContent("news");
        assertEquals("news", content.getName());
        assertEquals(2, content.getList().size());
        assertEquals("b", content.getList().get(1).getString("title"));

        // A slash in the content name becomes a deeper path under the WCM endpoint.
        server.putWcm("/portal/api/wcm/news/sport", JsonParser.parseString("{\"name\":\"sport\"}").getAsJsonObject());
        assertEquals("sport", new WCMService().getContent("news/sport").getName());

        // A one-slot array lets the anonymous callback hand its result out, since a local captured
        // by an inner class must be effectively final.
        WCMContent[] later = new WCMContent[1];
        // With a callback the call must return null at once and deliver the content later, so the
        // test polls the slot until it is filled.
        assertNull(new WCMService().getContent("news", new DataChannel.DataCallBack<WCMContent>() {
            @Override
            public void success(WCMContent data) {
                later[0] = data;
            }

            @Override
            public void error(DataResult dataResult) {
            }
        }));
        Await.until(() -> later[0] != null);
        assertEquals(2, later[0].getList().size());

        // Giving a callback leaves the call pending; cancelling its result must mark the worker
        // thread as cancelled.
        DataResult pending = channel.process(new DataParams().url("/api/notes").get()).callback(DataChannel.DataCallBack.EmptyCallBack).getResult();
        pending.cancel();
        assertTrue(pending.getThread().isCancel());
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
        // The bridge is the object registered on the WebView under the name portal, fetched
        // through the Robolectric shadow.
        PortalInterface bridge = (PortalInterface) shadowOf(webView).getJavascriptInterface("portal");
        bridge.process("/api/portal/message", "", "text=hi", "showResult");
        // Running the main looper lets the reply be posted to the WebView before the last loaded
        // URL is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:showResult('") && url.contains("hi"));
    }
}
