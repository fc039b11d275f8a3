package com.DalvaDex.Obranor

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start command (see README): `bash start.sh [obranor://link]` runs this under Robolectric, the app's host here. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val link = System.getProperty("link")?.takeIf { it.isNotBlank() }
        val activity = AppDriver.settle(AppDriver.launch(link), (System.getProperty("settle") ?: "8000").toLong())
        println("SCREEN " + activity.javaClass.name)
        AppDriver.texts(activity).forEach { println("TEXT " + it) }
        val png = File(System.getProperty("png") ?: "target/screen.png").absoluteFile
        AppDriver.screenshot(activity, png)
        println("PNG " + png)
    }
}
