/*
 * Turns a JSON string of the form HH:mm:ss into a java.sql.Time for Gson through parseTime, which
 * throws JsonParseException on text that does not match.
 */
package com.DalvaDex.Obranor.helpers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeDeserializer implements JsonDeserializer<Time> {
    @Override
    public Time deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return parseTime(json, type, context);
    }

    public Time parseTime(JsonElement json, Type type, JsonDeserializationContext context) {
        try {
            String timeString = json.getAsString();
            // With no date fields in the pattern, the parsed value falls on the epoch day in the
            // JVM default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            dateFormat.parse(timeString);
            // getTime returns milliseconds since the epoch, so with a UTC default zone "01:30:00"
            // yields 5,400,000, and other zones shift that value by their offset.
            long time = dateFormat.parse(timeString).getTime();
            return new Time(time);
        }
        catch(ParseException e) {
            throw new JsonParseException(
                    "Unparseable time: \"" + json.getAsString() + "\". Supported formats: HH:mm:ss"
            );
        }
    }
}
