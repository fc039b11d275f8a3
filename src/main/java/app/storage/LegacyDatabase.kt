package app.storage

/** The session data of older SDK versions, kept beside the session id provider; no caller reads it yet. */
class LegacyDatabase
