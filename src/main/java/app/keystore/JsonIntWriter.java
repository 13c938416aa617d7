/*
 * Declares writing one int to a Gson JsonWriter, passing I/O failures on as IOException.
 */
package app.keystore;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public interface JsonIntWriter {
    void writeInt(JsonWriter jsonWriter, int i) throws IOException;
}
