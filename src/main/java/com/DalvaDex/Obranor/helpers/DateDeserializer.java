/*
 * Turns a JSON string of the form yyyy-MM-dd'T'HH:mm:ss into a java.util.Date for Gson;
 * deserialize simply delegates to parseDate.
 */
package com.DalvaDex.Obranor.helpers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return parseDate(json, type, context);
    }

    public Date parseDate(JsonElement json, Type type, JsonDeserializationContext context) {
        try {
            // A new formatter on each call shares no state; it reads the text in the JVM default
            // time zone and ignores any characters after the pattern.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    .parse(json.getAsString());
        }
        catch(ParseException e) {
            // The checked ParseException becomes Gson's unchecked JsonParseException, carrying the
            // bad input.
            throw new JsonParseException(
                    "Unparseable date: \"" + json.getAsString() + "\". Supported formats: yyyy-MM-dd'T'HH:mm:ss"
            );
        }
    }
}
