package tv.zenvotor.smartclientandroid.app.demo

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import java.io.File

/**
 * Starts the demo app (see the README): -Dpage=<TopLevel.MenuItemType name> opens that page through the app's menu,
 * -Dseconds=<app time> lets it run, then the action bar title and the texts on screen are printed, and a PNG of the
 * window is written to target/launcher.png where NATIVE graphics load.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        val page = System.getProperty("page")?.let { TopLevel.MenuItemType.valueOf(it) }
        val app = AppRun(page)
        app.run(System.getProperty("seconds")?.toDouble() ?: 5.0)
        println("title: ${app.activity.title}")
        app.texts().forEach { println("text: $it") }
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val view = app.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/launcher.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("picture: target/launcher.png")
        }
    }
}
