/*
 * Robolectric tests for the launcher's paywall and the olen grid screen, run against the billing
 * stub's PlayStore. Helpers find and click views, read the next started activity and advance the
 * main looper. idleUntil keeps polling a condition, idling the looper between 10 ms sleeps.
 * Database calls run on a thread that is joined at once, since Room rejects main-thread queries by
 * default. close empties PlayStore.purchases so that one test's purchases don't reach the next.
 */
package best.anime.skins

import android.app.Activity
import android.os.Looper.getMainLooper
import android.text.Spanned
import android.text.style.*
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import best.anime.skins.di.YaApp
import best.anime.skins.filestorage.*
import best.anime.skins.userinterface.SkinFragmentDetails
import best.anime.skins.userinterface.screens.*
import com.android.billingclient.api.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class AppTest {
    val app get() = RuntimeEnvironment.getApplication() as YaApp
    lateinit var started: ActivityController<out Activity>
    val screen get() = started.get()!!
    fun view(id: Int): View = screen.findViewById(id)
    fun tap(id: Int) = view(id).performClick()
    fun opened() = shadowOf(screen).nextStartedActivity
    /**
     * Advances the paused looper's clock by this many seconds and runs the tasks due by then; zero
     * runs only what is already due.
     */
    fun idle(seconds: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun idleUntil(check: () -> Boolean) {
        // Gives up after 3001 rounds, about 30 seconds.
        for (wait in 0..3000) if (check()) return else Thread.sleep(10).also { idle() }
        fail()
    }

    // YaApp's LiveData is static: leave no post pending.
    @After
    fun close() {
        idle()
        started.close()
        PlayStore.purchases.clear()
    }

    fun launch() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        idle()
        // Starts whichever activity the manifest marks as launcher, found by its class name; setup
        // drives it through create, start and resume.
        started = Robolectric.buildActivity(Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher).setup()
    }

    @Test
    fun unpaidStartShowsPaywall() {
        launch()
        // The paywall is checked only once imageGif holds a drawable, which does not arrive
        // synchronously.
        idleUntil { (view(R.id.imageGif) as ImageView).drawable != null }
        assertTrue(view(R.id.constLoad).isShown)
        assertEquals("android.resource://best.anime.skins/${R.raw.open_screen}", shadowOf(view(R.id.uik) as VideoView).videoURIString)
    }

    @Test
    fun priceTextHasSizeSpanAndSupportLink() {
        launch()
        val text = (view(R.id.urlText) as TextView).text as Spanned
        val parts = listOf(R.string.plos1, R.string.plos2, R.string.plos3, R.string.plos4).map { screen.getString(it) }
        // The four strings are joined by the price; parts a, b, c and d give "a $1.99 b $1.99 c
        // $1.99 d".
        assertEquals(parts.joinToString(" \$1.99 "), text.toString())
        val size = text.getSpans(0, 1, RelativeSizeSpan::class.java).single()
        // The one size span starting at index 0 must end just after "per weekly subscription.", so
        // plos2 has to begin with that wording.
        assertEquals("${parts[0]} \$1.99 per weekly subscription.", text.substring(0, text.getSpanEnd(size)))
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        link.onClick(view(R.id.urlText))
        // The link runs to the end of the text, and that tail is the address it opens.
        assertEquals(text.substring(text.getSpanStart(link)), opened().dataString)
    }

    @Test
    fun subscribeTapToastsWithoutDetailsAndStaysUnpaidWithThem() {
        launch()
        tap(R.id.imageGif)
        // Pausing and resuming stands in for the store screen; with no purchase held, the stub
        // reports a cancel, so the paywall stays.
        started.pause().resume()
        idle(3)
        assertTrue(view(R.id.constLoad).isShown)
        // With no product details, tapping subscribe can only show the glkjhg toast.
        bambi.skuDetails = null
        tap(R.id.imageGif)
        assertEquals(screen.getString(R.string.glkjhg), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun termsAndPrivacyOpenTheirDocuments() {
        launch()
        tap(R.id.teet)
        assertEquals("https://docs.example/document/first/edit", opened().dataString)
        tap(R.id.privacy)
        assertEquals("https://docs.example/document/second/edit", opened().dataString)
    }

    @Test
    fun purchaseRunsProgressThenOpensGrid() {
        launch()
        // The stub completes the flow only with purchases that list this product.
        PlayStore.purchases += Purchase(listOf(YaApp.WEEKLY_SKU))
        tap(R.id.imageGif)
        // Plays the store's purchase screen.
        started.pause().resume()
        idle(3)
        // After three seconds the progress bar must be full and the grid activity started.
        assertEquals(100, (view(R.id.animSplashView) as ProgressBar).progress)
        assertEquals(olen::class.java.name, opened().component!!.className)
        assertTrue(screen.isFinishing)
    }

    val cells get() = view(R.id.gridactivityview) as RecyclerView
    fun box(cell: Int) = cells.getChildAt(cell).findViewById<CheckBox>(R.id.skinSaved)
    fun marks() = (0 until cells.childCount).map { box(it).isChecked }
    fun rows() = mutableListOf<SavedItem>().also { thread { it += app.database.loadDao().dataList() }.join() }
    fun details() = (screen as olen).supportFragmentManager.findFragmentById(R.id.fragmentplaceholder) as SkinFragmentDetails?

    fun startGridWithSaved(vararg ids: Int) {
        // Saved before the grid starts, so its first load already sees these ids.
        thread { ids.forEach { app.database.loadDao().put(SavedItem(it)) } }.join()
        started = Robolectric.buildActivity(olen::class.java).setup()
        // The test assets give three cells.
        idleUntil { cells.childCount == 3 }
    }

    @Test
    fun gridListsAssetPairsWithSavedMarks() {
        startGridWithSaved(1)
        // Cell positions match skin ids, so saving id 1 marks only the middle cell.
        assertEquals(listOf(false, true, false), marks())
    }

    @Test
    fun checkboxSavesAndUnsaves() {
        startGridWithSaved()
        // Undoes the box's own flip; the refresh sets the mark.
        box(0).run { performClick(); toggle() }
        idleUntil { marks() == listOf(true, false, false) }
        // Checking the first box stores exactly one row, id 0.
        assertEquals(listOf(SavedItem(0)), rows())
        box(0).run { performClick(); toggle() }
        idleUntil { marks() == listOf(false, false, false) }
        assertEquals(listOf<SavedItem>(), rows())
    }

    @Test
    fun tabsFilterSavedSkins() {
        startGridWithSaved(2)
        tap(R.id.btnshowfave)
        // The looper has not run, so the filtered list is not applied yet and the adapter still
        // holds all three.
        Thread.sleep(500)
        assertEquals(3, cells.adapter!!.itemCount)
        idleUntil { marks() == listOf(true) }
        // The saved tab hides btnskinsTitle, and the all tab below hides btnfavetitle.
        assertFalse(view(R.id.btnskinsTitle).isShown)
        tap(R.id.btnshowall)
        idleUntil { marks() == listOf(false, false, true) }
        assertFalse(view(R.id.btnfavetitle).isShown)
    }

    @Test
    fun cellTapOpensDetailsThatBackAndTabsClose() {
        startGridWithSaved()
        cells.getChildAt(1).performClick()
        idleUntil { details() != null }
        // Cell 1 pairs the second file listed in each asset folder.
        val files = listOf("archivate", "chaotic").map { app.assets.list(it)!![1] }
        assertEquals(SkinDescription(1, files[0], files[1], false), details()!!.dataItem)
        // Back removes the details fragment; the tab tap further down must close it too.
        screen.onBackPressed()
        idleUntil { details() == null }
        cells.getChildAt(2).performClick()
        idleUntil { details() != null }
        tap(R.id.btnshowall)
        idleUntil { details() == null }
    }
}
