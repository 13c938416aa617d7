// Plain stand-in for the PDF engine (com.radaee), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.radaee.util;

import com.radaee.pdf.Document;

import java.io.RandomAccessFile;

/** A Document.PDFStream over a plain file. */
public class PDFFileStream implements Document.PDFStream {
    private RandomAccessFile file;

    public PDFFileStream() {
    }

    public boolean open(String path) {
        close();
        try {
            file = new RandomAccessFile(path, "r");
            return true;
        } catch (Exception e) {
            file = null;
            return false;
        }
    }

    public void close() {
        try {
            if (file != null) file.close();
        } catch (Exception ignored) {
        }
        file = null;
    }

    @Override
    public boolean writeable() {
        return false;
    }

    @Override
    public int get_size() {
        try {
            return file == null ? 0 : (int) file.length();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int read(byte[] data) {
        try {
            int n = file == null ? -1 : file.read(data);
            return Math.max(n, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int write(byte[] data) {
        return 0;
    }

    @Override
    public void seek(int position) {
        try {
            if (file != null) file.seek(position);
        } catch (Exception ignored) {
        }
    }

    @Override
    public int tell() {
        try {
            return file == null ? 0 : (int) file.getFilePointer();
        } catch (Exception e) {
            return 0;
        }
    }
}
