/*
 * Declares reading one int from a Gson JsonReader, passing I/O failures on as IOException.
 */
package app.keystore;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public interface JsonIntReader {
    int readInt(JsonReader jsonReader) throws IOException;
}
