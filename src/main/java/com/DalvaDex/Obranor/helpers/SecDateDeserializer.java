/*
 * Turns a JSON string of the form yyyy-MM-dd HH:mm:ss, with a space where DateDeserializer expects
 * a literal T, into a java.util.Date for Gson through parseSecDate.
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

public class SecDateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return parseSecDate(json, type, context);
    }

    public Date parseSecDate(JsonElement json, Type type, JsonDeserializationContext context) {
        try {
            // Because the separator is a space, text that uses a T fails here. Parsing uses the
            // default time zone and ignores trailing characters.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .parse(json.getAsString());
        }
        catch(ParseException e) {
            throw new JsonParseException(
                    "Unparseable date: \"" + json.getAsString() + "\". Supported formats: yyyy-MM-dd HH:mm:ss"
            );
        }
    }
}
