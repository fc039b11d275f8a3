package app.services

/** The services a ContextServices holds for its context; no caller asks it for one yet. */
class ServiceStore
