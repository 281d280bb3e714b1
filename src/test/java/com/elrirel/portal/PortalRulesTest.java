/*
 * Pins down small rules the portal layer relies on, each tested on its own. It covers how
 * RetrofitCallback sorts a reply body by its status field, and that PortalDataConverter leaves out
 * NoSerialize fields when writing and reading JSON. It also covers how DataConvert builds
 * parameter strings and reads arrays and nested objects, that BaseData equality follows the ETag,
 * and that DataUtils.escape and unescape round-trip text.
 */
package com.elrirel.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrirel.portal.data.BaseData;
import com.elrirel.portal.data.PortalDataConverter;
import com.elrirel.portal.data.app.RetrofitCallback;
import com.elrirel.portal.data.convert.DataConvert;
import com.elrirel.portal.data.utils.DataUtils;
import com.elrirel.portal.data.valueobject.DataParams;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedOutput;

/** The rules the portal jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PortalRulesTest {

    /**
     * Records which of the three hooks RetrofitCallback chose; the value nothing means none of
     * them ran.
     */
    static class Outcome extends RetrofitCallback<BaseData> {
        String seen = "nothing";

        @Override
        public void error(BaseData t) {
            seen = "error";
        }

        @Override
        public void exception(String msg) {
            seen = "exception";
        }

        @Override
        public void success(BaseData t) {
            seen = "success";
        }
    }

    /**
     * Builds a body whose private status field is set by reflection, or uses a null body when
     * status is null. It feeds that body to the two-argument success and reports which hook fired.
     */
    private static String outcome(Integer status) throws Exception {
        BaseData data = null;
        if (status != null) {
            data = new BaseData();
            Field field = BaseData.class.getDeclaredField("status");
            field.setAccessible(true);
            field.setInt(data, status);
        }
        Outcome callback = new Outcome();
        callback.success(data, null);
        return callback.seen;
    }

    @Test
    public void retrofitCallback_judgesByTheBodyStatus() throws Exception {
        // The expected sorting is: 200, 0 and -1 count as success, 304 calls no hook, and 404 or a
        // missing body count as error.
        assertEquals("success", outcome(200));
        assertEquals("success", outcome(0));
        assertEquals("success", outcome(-1));
        assertEquals("nothing", outcome(304));
        assertEquals("error", outcome(404));
        assertEquals("error", outcome(null));
    }

    @Test
    public void portalDataConverter_skipsNoSerializeBothWays() throws Exception {
        PortalDataConverter converter = new PortalDataConverter(null);
        Note note = new Note("walk", 10);
        note.setId("hidden");
        TypedOutput body = converter.toBody(note);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);
        JSONObject sent = new JSONObject(out.toString("UTF-8"));
        assertEquals("walk", sent.getString("title"));
        // serverId was set on the note but must not reach the JSON that is written.
        assertFalse(sent.has("serverId"));

        Note read = (Note) converter.fromBody(new TypedByteArray("application/json",
                "{\"title\":\"run\",\"serverId\":\"x\"}".getBytes("UTF-8")), Note.class);
        assertEquals("run", read.title);
        // Reading ignores serverId as well, even though the JSON carries it.
        assertNull(read.serverId);

        // A String body is sent as given: the seven characters of {'a':1} give length 7, with a
        // JSON mime type.
        TypedOutput raw = converter.toBody("{'a':1}");
        assertTrue(raw.mimeType().startsWith("application/json"));
        assertEquals(7, raw.length());
    }

    @Test
    public void dataConvert_parametersArraysAndObjects() {
        DataConvert convert = new DataConvert();
        // Public fields become name=value pairs joined by &, with a null value written as the word
        // null; an object with no fields gives an empty string.
        assertEquals("title=null&steps=10&serverId=null", convert.getStringParameter(new Note(null, 10)));
        assertEquals("", convert.getStringParameter(new Object()));
        assertEquals(2, new DataConvert("[{\"a\":1},{\"a\":2}]").getArray().size());
        // getArray on a JSON object gives an empty list rather than failing, and an array of plain
        // numbers still counts its elements.
        assertTrue(new DataConvert("{\"a\":1}").getArray().isEmpty());
        assertFalse(new DataConvert("{\"a\":1}").isArray());
        assertEquals(3, (int) new DataConvert("{\"a\":{\"b\":3}}").getDataConvert("a").getInt("b", 0));
        // A missing key still yields a DataConvert, and its getObject then returns null.
        assertNull(new DataConvert("{\"a\":1}").getDataConvert("b").getObject(Note.class));
        assertEquals(2, new DataConvert("[1,2]").getArray().size());
        assertEquals("title=run&steps=1", new DataParams().parameterContent("title=run&steps=1").getParameterContentString());
    }

    @Test
    public void baseData_equalWhenTheirETagsAre() {
        BaseData first = new BaseData();
        first.setETag("v1");
        BaseData second = new BaseData();
        second.setETag("v1");
        // Two separate instances with the same ETag are equal, and an instance with no ETag still
        // equals itself.
        assertEquals(first, second);
        BaseData fresh = new BaseData();
        assertEquals(fresh, fresh);
        assertFalse(first.equals(null));
    }

    @Test
    public void escape_roundTripsThroughUnescape() {
        // The input keeps the letter e and a separate combining accent, so the round trip must not
        // merge them into one character.
        assertEquals("e\u0301 10 km", DataUtils.unescape(DataUtils.escape("e\u0301 10 km")));
    }
}
