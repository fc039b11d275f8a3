package app.base

/** Marks the attribution SDK's components (the core one and the referrer one). */
interface BaseComponent
