package app.component

import app.internal.InternalComponent

object ComponentHolder {

    /**
     * Must be assigned before its first read; an earlier read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var metrixInternalComponent: InternalComponent
}
