/*
 * Wraps a ServerConfig in a plain holder that can be stored and passed around.
 */
package app.di

import ir.metrix.internal.ServerConfig

class ServerConfigHolder(val serverConfig: ServerConfig)
