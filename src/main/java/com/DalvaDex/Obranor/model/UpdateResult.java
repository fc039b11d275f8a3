/*
 * Holds forced and ordinary UpdateInfo values; fromJSON passes the JSON text and this class
 * through a chain of calls and returns the result.
 */
package com.DalvaDex.Obranor.model;

import com.google.a.a.c;
import com.google.a.t;

public class UpdateResult {

    @c(a = "force_update")
    private UpdateInfo force_update;
    @c(a = "update")
    private UpdateInfo update;

    public static UpdateResult fromJSON(String jSON) {
        return new t().a().b().a(jSON, UpdateResult.class);
    }

    public UpdateInfo getUpdate() {
        return update;
    }

    public UpdateInfo getForceUpdate() {
        return force_update;
    }

}
