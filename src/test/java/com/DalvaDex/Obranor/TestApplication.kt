package com.DalvaDex.Obranor

/** The app's Application as the tests run it (robolectric.properties): when a test ends, the app ends as its process would ([AppDriver.finish]). */
class TestApplication : MyApplication() {
    override fun onTerminate() {
        AppDriver.finish()
        super.onTerminate()
    }
}
