package com.DalvaDex.Obranor

import app.dealmap.ShadowMapView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start command (see README): `bash start.sh [obranor://link]` runs this under Robolectric, the app's host here. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowMapView::class])
class StartApp {
    @Test
    fun start() {
        val link = System.getProperty("link")?.takeIf { it.isNotBlank() }
        // a link reaches an app that was started before on the device, where a city (Tehran) was chosen
        val activity = AppDriver.settle(AppDriver.launch(link, cityId = if (link != null) 42546 else null), (System.getProperty("settle") ?: "8000").toLong())
        println("SCREEN " + activity.javaClass.name)
        AppDriver.texts(activity).forEach { println("TEXT " + it) }
        val png = File(System.getProperty("png") ?: "target/screen.png").absoluteFile
        AppDriver.screenshot(activity, png)
        println("PNG " + png)
    }
}
