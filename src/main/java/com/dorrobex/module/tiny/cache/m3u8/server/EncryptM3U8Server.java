package com.dorrobex.module.tiny.cache.m3u8.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/** Serves downloaded playlists, with the segments and keys beside them, over http on 127.0.0.1. */
public class EncryptM3U8Server extends NanoHTTPD {

    public EncryptM3U8Server() {
        super("127.0.0.1", 0);
    }

    public void execute() {
        try {
            start(SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The http url that serves the file at path (and its neighbours, relatively). */
    public String createLocalHttpUrl(String path) {
        return "http://127.0.0.1:" + getListeningPort() + path;
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = new File(session.getUri());
        try {
            String mime = file.getName().endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "application/octet-stream";
            return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
    }
}
