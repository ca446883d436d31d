package com.belbeza.lucid.mobile.app.io;

import com.belbeza.lucid.mobile.app.model.Keys;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the keys an app offers.
 */
public interface KeysParser {

    Keys parseKeys(InputStream is) throws IOException;
}
