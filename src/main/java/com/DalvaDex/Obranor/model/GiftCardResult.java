/*
 * Holds a Status; getStatusfromJSON passes the JSON text and this class through a chain of calls
 * and returns the resulting object's status.
 */
package com.DalvaDex.Obranor.model;

import com.google.a.a.c;
import com.google.a.t;

public class GiftCardResult {

    @c(a = "status")
    private Status status;
    public static Status getStatusfromJSON(String jSON) {
        return new t().a().b().a(jSON, GiftCardResult.class).getStatus();
    }

    public Status getStatus() {
        return status;
    }
}
