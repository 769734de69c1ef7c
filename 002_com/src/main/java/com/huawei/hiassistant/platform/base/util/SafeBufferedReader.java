/*
 * Reads text line by line from a byte stream, decoded with a chosen charset (UTF-8 by default). It
 * goes through a commons-io LineIterator over a BufferedReader and turns the iterator's
 * IllegalStateException back into IOException, so callers get the usual BufferedReader contract.
 */
package com.huawei.hiassistant.platform.base.util;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.LineIterator;

/**
 * 包装Java的BufferedReader及相关类以便于保证将传入的数据流以指定的字符集编码形式解析为字符流并进行后续处理
 *
 */
public class SafeBufferedReader {
    private static final String TAG = "SafeBufferReader";
    /**
     * Null when either constructor argument was null, or after close. readLine and close both
     * treat null as an exhausted, already-closed reader.
     */
    private LineIterator mLineIterator;

    /**
     * 包装输入字节流以按行读取数据，使用UTF-8编码
     *
     * @param input 需要读取的字节流
     */
    @SuppressLint("NewApi")
    public SafeBufferedReader(InputStream input) {
        this(input, StandardCharsets.UTF_8);
    }

    /**
     * 包装输入字节流以按行读取数据
     *
     * @param input 需要读取的字节流
     * @param ecd 编码类型
     */
    public SafeBufferedReader(InputStream input, Charset ecd) {
        if (input == null || ecd == null) {
            return;
        }
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input, ecd));
        this.mLineIterator = new LineIterator(bufferedReader);
    }

    /**
     * 关闭文件流等资源
     *
     * @throws IOException 读写遭遇错误
     */
    public void close() throws IOException {
        if (this.mLineIterator == null) {
            return;
        }
        try {
            this.mLineIterator.close();
        } finally {
            // Cleared even if close throws, so a second close does nothing and later readLine
            // calls return null.
            this.mLineIterator = null;
        }
    }

    /**
     * 读取流中的一行文本
     *
     * @return 读取到的文本
     * @throws IOException 读写遭遇错误
     */
    public String readLine() throws IOException {
        try {
            if (this.mLineIterator != null && this.mLineIterator.hasNext()) {
                return this.mLineIterator.next();
            }
            return null;
        } catch (IllegalStateException e) {
            throw new IOException(e);
        }
    }
}
