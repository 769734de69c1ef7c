/*
 * Wraps a commons-fileupload MultipartStream that is built through reflection from an input
 * stream, a boundary and a buffer size, and passes part-reading calls on to it. All methods share
 * that one instance, so each call moves the same underlying input forward. If the class, the
 * constructor or the construction cannot be resolved, the instance stays null and each reader
 * returns false, an empty string or nothing instead of failing.
 */
package com.huawei.hiai.tts.conn;

import com.huawei.hiai.tts.utils.ReflectUtil;
import com.huawei.hiai.tts.utils.TLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Optional;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.MultipartStream;

/**
 * 通过反射调用MultipartStream
 */
public class AsMultipartStream {
    private static final String TAG = "AsMultipartStream";

    private static final String CLASS_NAME_MULTI_PART_STREAM = "org.apache.commons.fileupload.MultipartStream";

    /**
     * The resolved MultipartStream class, or null when lookup failed; newInputStream uses it to
     * find its method.
     */
    private final Class<?> clazz;

    /**
     * The wrapped stream, or null after any construction failure; each reader checks its type
     * before use.
     */
    private Object newInstance;

    public AsMultipartStream(InputStream inputStream, byte[] boundary, int bufSize) {
        clazz = ReflectUtil.forName(CLASS_NAME_MULTI_PART_STREAM).orElse(null);
        if (clazz == null) {
            TLog.e(TAG, "MultipartStream clazz is null");
            return;
        }
        Optional<Constructor<?>> constructor = ReflectUtil.getDeclaredConstructor(
                clazz, InputStream.class, byte[].class, int.class);
        Constructor<?> targetConstructor = constructor.orElse(null);
        if (targetConstructor == null) {
            TLog.e(TAG, "MultipartStream constructor is null");
            return;
        }

        // An empty result leaves newInstance null, which has the same effect as a missing class.
        newInstance = ReflectUtil.newInstance(targetConstructor, inputStream, boundary, bufSize).orElse(null);
    }

    public Optional<InputStream> newInputStream() {
        Optional<Method> method = ReflectUtil.getDeclaredMethod(clazz, "newInputStream");
        Object stream = ReflectUtil.invoke(newInstance, method.orElse(null)).orElse(null);
        // Only an ItemInputStream result is returned; anything else, null included, gives empty.
        if (stream instanceof MultipartStream.ItemInputStream) {
            return Optional.of((MultipartStream.ItemInputStream) stream);
        } else {
            return Optional.empty();
        }
    }

    /**
     * readBodyData
     */
    public void readBodyData(OutputStream output) throws IOException {
        // Does nothing when no instance was created. On a malformed or failing stream the error is
        // logged and passed on, and output may already hold part of the body.
        if (newInstance instanceof MultipartStream) {
            try {
                ((MultipartStream) newInstance).readBodyData(output);
            } catch (MultipartStream.MalformedStreamException e) {
                TLog.e(TAG, "MultipartStream readBodyData MalformedStreamException: " + e.getMessage());
                throw e;
            } catch (IOException e) {
                TLog.e(TAG, "MultipartStream readBodyData IOException: " + e.getMessage());
                throw e;
            }
        }
    }

    /**
     * readBoundary
     *
     * @return readBoundary
     */
    public boolean readBoundary() {
        // True means another part follows; false covers the closing boundary, a malformed stream
        // and a missing instance, and all three look the same to the caller.
        if (newInstance instanceof MultipartStream) {
            try {
                return ((MultipartStream) newInstance).readBoundary();
            } catch (FileUploadBase.FileUploadIOException | MultipartStream.MalformedStreamException e) {
                TLog.e(TAG, "MultipartStream readBoundary Exception: " + e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * readHeaders
     *
     * @return readHeaders
     */
    public String readHeaders() {
        if (newInstance instanceof MultipartStream) {
            try {
                // Returns the raw header block of the current part; a caught error gives the same
                // empty string as a missing instance.
                return ((MultipartStream) newInstance).readHeaders();
            } catch (FileUploadBase.FileUploadIOException | MultipartStream.MalformedStreamException e) {
                TLog.e(TAG, "MultipartStream readBoundary Exception: " + e.getMessage());
                return "";
            }
        }
        return "";
    }

    /**
     * skipPreamble
     *
     * @return skipPreamble
     */
    public boolean skipPreamble() {
        if (newInstance instanceof MultipartStream) {
            try {
                // True once the first boundary is found; false if the input ends without one or
                // reading fails.
                return ((MultipartStream) newInstance).skipPreamble();
            } catch (IOException e) {
                TLog.e(TAG, "MultipartStream skipPreamble IOException: " + e.getMessage());
                return false;
            }
        }
        return false;
    }
}
