/*
 * Retrofit converter built on Gson whose fixed target type overrides the one Retrofit asks for.
 * String returns the raw body text, JSONObject parses the body with org.json, null lets Gson use
 * the requested type, and any other type is decoded by Gson as that type. Outgoing String or
 * JSONObject bodies are sent as their own bytes labelled application/json. Other objects are
 * serialized by Gson, which skips fields and classes marked NoSerialize.
 */
package com.elrirel.portal.data;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.elrirel.portal.data.utils.DataConnectionUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class PortalDataConverter extends GsonConverter {
    private String mEncoding;
    private Type mType;

    /**
     * Defaults to JSONObject bodies in UTF-8.
     */
    public PortalDataConverter() {
        this(JSONObject.class);
    }

    public PortalDataConverter(Type mType) {
        this(mType, "UTF-8");
    }

    /**
     * The charset goes both to the Gson superclass and to mEncoding. setEncoding later changes
     * only mEncoding, which the String and JSONObject paths use.
     */
    public PortalDataConverter(Type mType, String charset) {
        super(new GsonBuilder().setExclusionStrategies(new NoSerializeAnnotationExclusionStrategy()).create(), charset);
        this.mType = mType;
        this.mEncoding = charset;
    }

    @Override
    public Object fromBody(TypedInput typedInput, Type type)
            throws ConversionException {
        Object result;
        if(this.mType==null)
            result = super.fromBody(typedInput, type);
        else if(this.mType.equals(String.class)){
            try {
                result =  new String(DataConnectionUtils.readStream(typedInput.in()), mEncoding);
            } catch (IOException e) {
                throw new ConversionException(e.getCause());
            }
        }else if(this.mType.equals(JSONObject.class)) {
            try {
                result = new JSONObject(new String(DataConnectionUtils.readStream(typedInput.in()), mEncoding));
            } catch (JSONException e) {
                throw new ConversionException(e.getCause());
            } catch (IOException e) {
                throw new ConversionException(e.getCause());
            }
        }
        else{
            // Decodes as mType rather than the type Retrofit passes in.
            result = super.fromBody(typedInput, this.mType);
        }
        return result;
    }

    public void setEncoding(String encoding) {
        this.mEncoding = encoding;
    }

    public void setType(Type type) {
        this.mType = type;
    }

    @Override
    public TypedOutput toBody(Object o){
        // Matches the exact class, so a JSONObject subclass falls through to Gson. If mEncoding is
        // not supported, the exception is printed and Gson serializes the object instead.
        if(o.getClass().equals(String.class)){
            try {
                String json = (String) o;
                return new JsonTypedOutput(json.getBytes(mEncoding), mEncoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else if(o.getClass().equals(JSONObject.class)) {
            try {
                return new JsonTypedOutput(((JSONObject) o).toString().getBytes(mEncoding), mEncoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return super.toBody(o);
    }

    /**
     * Wraps bytes that are already encoded. length reports the byte count, not the character
     * count, and no file name is given.
     */
    private class JsonTypedOutput implements TypedOutput {

        private final byte[] jsonBytes;
        private final String mimeType;

        JsonTypedOutput(byte[] jsonBytes, String encode) {
            this.jsonBytes = jsonBytes;
            // For example, application/json; charset=UTF-8.
            this.mimeType = "application/json; charset=" + encode;
        }

        @Override
        public String fileName() {
            return null;
        }

        @Override
        public String mimeType() {
            return mimeType;
        }

        @Override
        public long length() {
            return jsonBytes.length;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            out.write(jsonBytes);
        }
    }

    /**
     * Applies to the Gson instance built in the constructor, for both reading and writing.
     */
    private static class NoSerializeAnnotationExclusionStrategy implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(NoSerialize.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return clazz.getAnnotation(NoSerialize.class) != null;
        }
    }
}
