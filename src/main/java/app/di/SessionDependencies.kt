/*
 * Bundles the legacy database and the session id provider into one value that can be stored
 * together.
 */
package app.di

import app.metrix.session.SessionIdProvider
import app.storage.LegacyDatabase

class SessionDependencies(val legacyDatabase: LegacyDatabase, val sessionIdProvider: SessionIdProvider)
